package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands the live field, core and caller to the keypad activity. They cannot be parcelled, so the
 * parcel holds a token and the object stays in a process-wide table until it is read back.
 */
public class XKParcelableParams implements Parcelable {
	private static final Map<Integer, XKParcelableParams> sLive = new ConcurrentHashMap<>();
	private static final AtomicInteger sNext = new AtomicInteger();

	private final XKCoreWrapper mCore;
	private final XKEditText mEdit;
	private final Activity mActivity;
	private final Drawable mBlankLogo;
	private final float mDimAmount;
	private final int mBackgroundColor;

	public XKParcelableParams(XKCoreWrapper core, XKEditText edit, Activity caller, Drawable blankLogo,
			float dimAlpha, int bgColor) {
		mCore = core;
		mEdit = edit;
		mActivity = caller;
		mBlankLogo = blankLogo;
		mDimAmount = dimAlpha;
		mBackgroundColor = bgColor;
	}

	public XKCoreWrapper getXKCoreWrapper() {
		return mCore;
	}

	public XKEditText getXKEditText() {
		return mEdit;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public Drawable getBlankLogoImage() {
		return mBlankLogo;
	}

	/** Dim amount behind the overlay keypad; -1 when unset. */
	public float getNVDimAount() {
		return mDimAmount;
	}

	/** Keypad background colour; -1 when unset. */
	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int token = sNext.incrementAndGet();
		sLive.put(token, this);
		dest.writeInt(token);
	}

	public static final Creator<XKParcelableParams> CREATOR = new Creator<XKParcelableParams>() {
		@Override
		public XKParcelableParams createFromParcel(Parcel source) {
			return sLive.remove(source.readInt());
		}

		@Override
		public XKParcelableParams[] newArray(int size) {
			return new XKParcelableParams[size];
		}
	};
}
