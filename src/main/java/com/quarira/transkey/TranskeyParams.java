/*
 * Holds keypad launch settings and moves them through an Android Parcel, with both methods using
 * the same fields in the same order. The initial field values apply only to objects built
 * directly. Objects from createFromParcel take every value from the parcel.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyParams implements Parcelable {
	public int keyboardType = 5;
	public int layoutMode = 0;
	public String title;
	public int length = 16;
	public int style = 0;
	public boolean shuffle = false;
	public boolean vibrate = false;
	public String okLabel;
	public String cancelLabel;
	public String hint;
	public String message;
	public int scope = 0;
	public int mode = 0;
	public String tag;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(keyboardType);
		dest.writeInt(layoutMode);
		dest.writeString(title);
		dest.writeInt(length);
		dest.writeInt(style);
		// Booleans are sent as one-element arrays to match the readBooleanArray calls into a
		// length-1 array.
		dest.writeBooleanArray(new boolean[] { shuffle });
		dest.writeBooleanArray(new boolean[] { vibrate });
		dest.writeString(okLabel);
		dest.writeString(cancelLabel);
		dest.writeString(hint);
		dest.writeString(message);
		dest.writeInt(scope);
		dest.writeInt(mode);
		dest.writeString(tag);
	}

	public static final Parcelable.Creator<TranskeyParams> CREATOR = new Parcelable.Creator<TranskeyParams>() {

		@Override
		public TranskeyParams[] newArray(int size) {
			return new TranskeyParams[size];
		}

		@Override
		public TranskeyParams createFromParcel(Parcel source) {
			TranskeyParams data = new TranskeyParams();
			data.keyboardType = source.readInt();
			data.layoutMode = source.readInt();
			data.title = source.readString();
			data.length = source.readInt();
			data.style = source.readInt();
			// ar is reused for both booleans; shuffle is copied out before vibrate overwrites it.
			boolean ar[] = new boolean[1];
			source.readBooleanArray(ar);
			data.shuffle = ar[0];
			source.readBooleanArray(ar);
			data.vibrate = ar[0];
			data.okLabel = source.readString();
			data.cancelLabel = source.readString();
			data.hint = source.readString();
			data.message = source.readString();
			data.scope = source.readInt();
			data.mode = source.readInt();
			data.tag = source.readString();

			return data;
		}
	};
}
