/*
 * Static pass-through to SafeParcelReader for reading a SafeParcel object field by field. A reader
 * calls readObjectHeader to get the end position. While the parcel position is before that end, it
 * calls readHeader, switches on getFieldId, and either reads the field with that header or skips
 * it with skipUnknownField. ensureAtEnd then checks that reading stopped exactly at the end.
 */
package parcel;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/** Reads the SafeParcel format (field headers with ids and sizes) through play-services' reader. */
public final class ParcelReader {
    private ParcelReader() {
    }

    /** Checks the object header and returns the parcel position where the object ends. */
    public static int readObjectHeader(Parcel parcel) {
        return SafeParcelReader.validateObjectHeader(parcel);
    }

    public static int readHeader(Parcel parcel) {
        return SafeParcelReader.readHeader(parcel);
    }

    public static int getFieldId(int header) {
        return SafeParcelReader.getFieldId(header);
    }

    /**
     * Each typed reader takes the field header so it can use the size recorded there.
     */
    public static String createString(Parcel parcel, int header) {
        return SafeParcelReader.createString(parcel, header);
    }

    public static int readInt(Parcel parcel, int header) {
        return SafeParcelReader.readInt(parcel, header);
    }

    public static long readLong(Parcel parcel, int header) {
        return SafeParcelReader.readLong(parcel, header);
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        SafeParcelReader.skipUnknownField(parcel, header);
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        SafeParcelReader.ensureAtEnd(parcel, end);
    }
}
