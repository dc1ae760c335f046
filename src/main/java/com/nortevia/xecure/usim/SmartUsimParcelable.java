/*
 * Hands a SmartUsimHandle to another activity through an Intent extra without serializing it. The
 * constructor stores itself in a static field, writeToParcel writes nothing, and
 * CREATOR.createFromParcel returns that stored instance. A receiver therefore gets back whichever
 * wrapper was constructed last in this process, not data read from the parcel.
 */
package com.nortevia.xecure.usim;

import android.os.Parcel;
import android.os.Parcelable;

import lannotix.SmartUsimHandle;

public class SmartUsimParcelable implements Parcelable {
	private static SmartUsimParcelable mSmartUsimParcelable;
	public SmartUsimParcelable(SmartUsimHandle smartUsim) {
		this.mSmartUsimParcelable = this;
		this.mSmartUsim = smartUsim;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	public SmartUsimHandle getSmartUsim(){
		return mSmartUsim;
	}
	
	// you must have a CREATOR field for a class implementing Parcelable
	public static final Parcelable.Creator<SmartUsimParcelable> CREATOR 
			= new Parcelable.Creator<SmartUsimParcelable>() {
		@Override
		public SmartUsimParcelable createFromParcel(Parcel in) {
			return mSmartUsimParcelable;
		}
		@Override
		public SmartUsimParcelable[] newArray(int size) {
			return new SmartUsimParcelable[size];
		}
	};
	
	private SmartUsimHandle mSmartUsim;
}
