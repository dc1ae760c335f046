/*
 * Carries a keypad view's settings and state through an Android Parcel. writeToParcel writes each
 * field in a fixed order, and CREATOR.createFromParcel reads them back in that same order into a
 * new instance. Any field added, removed or moved must therefore change the same way in both
 * methods. Booleans travel as one-element boolean arrays, and string fields may be null.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable{
	int keyType;
	int keyCount;
	int width;
	int padding;
	String title;
	/**
	 * Must stay two elements long: createFromParcel reads into this existing array, and
	 * Parcel.readStringArray throws when the written length differs.
	 */
	String values[] = new String[2];
	String inputText = "";
	/**
	 * May be null; writeByteArray and createByteArray carry null through as null.
	 */
	byte[] encryptedData;

	int inputType;
	int maxLength;
	/**
	 * Shares its name with the writeToParcel parameter, which is why the write uses this.flags.
	 */
	int flags;
	boolean useShuffle;
	boolean useVibration;
	boolean useSecure;
	String hintText;
	String labelText = "";
	String cancelText = "";

	int timeout = 0;
	int columns = 0;
	int rows = 0;
	int margin = 0;
	int delay = 0;

	boolean enableEcho;
	boolean showKeyboardLayout;

	String language = "";
	int theme = 0;
	boolean allowClear = false;

	int spacing = 0;
	int fontSize = 0;
	boolean isLandscape = false;
	boolean showHint = false;
	boolean autoClose = false;

	boolean enabled = false;

	int counter = 0;

	String resultToken;

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(keyType);
		dest.writeInt(keyCount);
		dest.writeInt(width);
		dest.writeInt(padding);
		dest.writeString(title);
		dest.writeStringArray(values);
		dest.writeString(inputText);
		dest.writeByteArray(encryptedData);
		dest.writeInt(inputType);
		dest.writeInt(maxLength);
		dest.writeInt(this.flags);
		// Each boolean is wrapped in a new one-element array, because the reader fills an array of
		// exactly length 1.
		dest.writeBooleanArray(new boolean [] {useShuffle});
		dest.writeBooleanArray(new boolean [] {useVibration});
		dest.writeBooleanArray(new boolean [] {useSecure});
		dest.writeString(hintText);
		dest.writeString(labelText);
		dest.writeString(cancelText);

		dest.writeInt(timeout);
		dest.writeInt(columns);
		dest.writeInt(rows);
		dest.writeInt(margin);
		dest.writeInt(delay);
		dest.writeBooleanArray(new boolean [] {enableEcho});
		dest.writeBooleanArray(new boolean [] {showKeyboardLayout});
		dest.writeString(language);
		dest.writeInt(theme);
		dest.writeBooleanArray(new boolean [] {allowClear});

		dest.writeInt(spacing);
		dest.writeInt(fontSize);
		dest.writeBooleanArray(new boolean [] {isLandscape});
		dest.writeBooleanArray(new boolean [] {showHint});
		dest.writeBooleanArray(new boolean [] {autoClose});
		
		// counter is written before enabled, and the reader keeps the same order.
		dest.writeInt(counter);
		dest.writeBooleanArray(new boolean [] {enabled});
		
		dest.writeString(resultToken);
	}

	public static final Parcelable.Creator<TransKeyViewDataParcel> CREATOR = new Parcelable.Creator<TransKeyViewDataParcel>() {

		@Override
		public TransKeyViewDataParcel[] newArray(int size) {
			return new TransKeyViewDataParcel[size];
		}

		@Override
		public TransKeyViewDataParcel createFromParcel(Parcel source) {
			// The initial field values are replaced by the reads below, except that values is
			// filled in place.
			TransKeyViewDataParcel data = new TransKeyViewDataParcel();
			data.keyType = source.readInt();
			data.keyCount = source.readInt();
			data.width = source.readInt();
			data.padding = source.readInt();
			data.title = source.readString();
			source.readStringArray(data.values);
			data.inputText = source.readString();
			data.encryptedData = source.createByteArray();
			data.inputType = source.readInt();
			data.maxLength = source.readInt();
			data.flags = source.readInt();
			// One array is reused for every boolean; each read overwrites ar[0], so it is copied
			// out before the next read.
			boolean ar[] = new boolean[1];
			source.readBooleanArray(ar);
			data.useShuffle = ar[0];
			source.readBooleanArray(ar);
			data.useVibration = ar[0];
			source.readBooleanArray(ar);
			data.useSecure = ar[0];
			data.hintText = source.readString();
			data.labelText = source.readString();
			data.cancelText = source.readString();

			data.timeout = source.readInt();
			data.columns = source.readInt();
			data.rows = source.readInt();
			data.margin = source.readInt();
			data.delay = source.readInt();
			source.readBooleanArray(ar);
			data.enableEcho = ar[0];
			source.readBooleanArray(ar);
			data.showKeyboardLayout = ar[0];
			data.language = source.readString();
			data.theme = source.readInt();
			source.readBooleanArray(ar);
			data.allowClear = ar[0];
			
			data.spacing = source.readInt();
			data.fontSize = source.readInt();
			source.readBooleanArray(ar);
			data.isLandscape = ar[0];
			source.readBooleanArray(ar);
			data.showHint = ar[0];
			source.readBooleanArray(ar);
			data.autoClose = ar[0];
			
			data.counter = source.readInt();
			source.readBooleanArray(ar);
			data.enabled = ar[0];
			
			// Read last, matching the write order.
			data.resultToken = source.readString();

			return data;
		}
	};
}
