/*
 * Holds a keypad result and moves it through an Android Parcel. The strings, signature bytes and
 * int codes are written and read in one fixed order, so a change to either method needs the same
 * change in the other.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyResultData implements Parcelable{
	public String encryptedPin;	
	public String sessionKey;
	public String hash;
	public String iv;
	public String cipherText;
	public byte [] signature;
	public int resultCode;

	public String deviceId;
	public String userId;
	public String transactionId;
	public int status;
	public int errorCode;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(encryptedPin);
		dest.writeString(sessionKey);
		dest.writeString(hash);
		dest.writeString(iv);
		dest.writeString(cipherText);
		// A null signature is written as a null array, and createByteArray gives back null.
		dest.writeByteArray(signature);
		
		// resultCode sits between the signature and the id strings in both methods.
		dest.writeInt(resultCode);
		
		dest.writeString(deviceId);
		dest.writeString(userId);
		dest.writeString(transactionId);

		dest.writeInt(status);
		dest.writeInt(errorCode);
	}

	public static final Parcelable.Creator<TranskeyResultData> CREATOR = new Parcelable.Creator<TranskeyResultData>() {

		@Override
		public TranskeyResultData[] newArray(int size) {
			return new TranskeyResultData[size];
		}

		@Override
		public TranskeyResultData createFromParcel(Parcel source) {
			TranskeyResultData data = new TranskeyResultData();
			
			data.encryptedPin = source.readString();			
			data.sessionKey = source.readString();
			data.hash = source.readString();
			data.iv = source.readString();
			data.cipherText = source.readString();
			data.signature = source.createByteArray();
			data.resultCode = source.readInt();
			data.deviceId = source.readString();
			data.userId = source.readString();
			data.transactionId = source.readString();
	

			// status and errorCode are the last two values in both write and read order.
			data.status = source.readInt();
			data.errorCode = source.readInt();
			
			return data;
		}
	};
}
