/*
 * Rebuilds a Feature from a parcel in the tagged-field layout that ParcelReader reads: a header
 * that gives the end position, then fields that each carry an id. Ids 1 to 3 fill the name, the
 * int version code and the long version, and any other id is skipped.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;

import parcel.ParcelReader;

public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int t = ParcelReader.readObjectHeader(parcel);
        String name = null;
        int versionCode = 0;
        // Stays -1 when field 3 is absent, just as name stays null without field 1 and versionCode
        // stays 0 without field 2.
        long version = -1;
        while (parcel.dataPosition() < t) {
            int v = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(v)) {
                case 1:
                    name = ParcelReader.createString(parcel, v);
                    break;
                case 2:
                    versionCode = ParcelReader.readInt(parcel, v);
                    break;
                case 3:
                    version = ParcelReader.readLong(parcel, v);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, v);
                    break;
            }
        }
        // Checks that reading stopped exactly at the end position from the header.
        ParcelReader.ensureAtEnd(parcel, t);
        return new Feature(name, versionCode, version);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Feature[size];
    }
}
