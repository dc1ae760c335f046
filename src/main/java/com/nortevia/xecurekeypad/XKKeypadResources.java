/*
 * Looks up, once at construction, the drawable resource IDs for every key image of a numeric pad
 * and a QWERTY pad. These cover digits, lower and upper letters, symbols, their pressed variants,
 * and function keys such as space, delete, shift and close. It builds each name and asks the
 * activity's Resources for it. The constructor runs the whole lookup, so every getter returns a
 * value fixed at that point and nothing is reloaded later. Array getters hand out copies made by
 * getCopyArray, while single IDs are returned directly. A name with no matching drawable yields 0
 * from getIdentifier, so callers get 0 for that slot.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;

public class XKKeypadResources
{
	/**
	 * Slot i holds the ID found for the name with suffix i, so the array lengths decide how many
	 * names are tried.
	 */
	private int mNumberImageIDs[] = new int[10];
	private int mNumberQwertyImageIDs[] = new int[10];
	/**
	 * There are 26 slots per letter case and 32 for symbols; each pressed array below has the same
	 * length as its normal array and is filled in the same loop.
	 */
	private int mLowerQwertyImageIDs[] = new int[26];
	private int mUpperQwertyImageIDs[] = new int[26];
	private int mSymbolImageIDs[] = new int[32];

	private int mClickedNumberImageIDs[] = new int[10];
	private int mClickedNumberQwertyImageIDs[] = new int[10];
	private int mClickedLowerQwertyImageIDs[] = new int[26];
	private int mClickedUpperQwertyImageIDs[] = new int[26];
	private int mClickedSymbolImageIDs[] = new int[32];
	private int mClickedSpaceImageID = 0;
	private int mClickedBlankImageID = 0;

	private int mBlankImageID = 0;
	private int mSpaceImageID = 0;
	private int mRefreshImageID = 0;
	private int mDeleteImageID = 0;
	private int mCloseImageID = 0;
	private int mShiftImageOnID = 0;
	private int mShiftImageOffID = 0;
	private int mSymbolImageID = 0;
	private int mEnglishImageID = 0;

	private int mNumberRefreshImageID = 0;
	private int mNumberDeleteImageID = 0;
	private int mNumberCloseImageID = 0;
	private int mNumberBlankImageID = 0;

	private int mNumberCancelImageID = 0;

	private int mCloseImageEngID = 0;
	private int mNumberCloseImageEngID = 0;

	private int mQwertyCenterMagImageID = 0;
	private int mQwertyRightMagImageID = 0;
	private int mQwertyLeftMagImageID = 0;
	/**
	 * Used only to reach getPackageName and getResources during the lookup; the reference is kept
	 * for the object's lifetime.
	 */
	private Activity mActivity = null;

	public XKKeypadResources(Activity activity)
	{
		mActivity = activity;
		// All fields are filled here, before any getter can run.
		initKeypadImageResources();
	}

	private void initKeypadImageResources()
	{
		// Names are resolved against the app's own package, so the drawables must be in the
		// calling app's resources.
		String packageName = mActivity.getPackageName();
		String resourceString = "";

		// One pass over the indices fills four digit arrays together; the bound comes from
		// mNumberImageIDs, so all four rely on sharing its length of 10.
		for (int i=0; i<mNumberImageIDs.length; i++) {
			resourceString = "number_" + i;
			mNumberImageIDs[i] = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

			resourceString = "qwerty_n_" + i;
			mNumberQwertyImageIDs[i] = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

			resourceString = "qwerty_c_n_" + i;
			mClickedNumberQwertyImageIDs[i] = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

			// clicked number images are taken from the qwerty set, shifted back by one index
			if(i==0){
				// For i = 0 the index wraps to the last one: with length 10 the name is
				// "qwerty_c_n_9".
				resourceString = "qwerty_c_n_" + (mNumberImageIDs.length - 1);
			}else{
				// For i = 3 this gives "qwerty_c_n_2", so mClickedNumberImageIDs[3] ends up equal
				// to mClickedNumberQwertyImageIDs[2].
				resourceString = "qwerty_c_n_" + (i - 1);
			}
			
			mClickedNumberImageIDs[i] = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		}

		// The lower, upper and both pressed letter sets share one loop over 26 indices, so slot i
		// of each refers to the same key position.
		for (int i=0; i<mLowerQwertyImageIDs.length; i++) {
			resourceString = "qwerty_l_" + i;
			mLowerQwertyImageIDs[i] = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

			resourceString = "qwerty_c_l_" + i;
			mClickedLowerQwertyImageIDs[i] = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

			resourceString = "qwerty_u_" + i;
			mUpperQwertyImageIDs[i] = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

			resourceString = "qwerty_c_u_" + i;
			mClickedUpperQwertyImageIDs[i] = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		}

		// Symbols get their own 32-step loop, matching normal and pressed slots index for index.
		for (int i=0; i<mSymbolImageIDs.length; i++) {
			resourceString = "qwerty_s_" + i;
			mSymbolImageIDs[i] = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

			resourceString = "qwerty_c_s_" + i;
			mClickedSymbolImageIDs[i] = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		}

		resourceString = "qwerty_c_space";
		mClickedSpaceImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

		resourceString = "qwerty_c_blank";
		mClickedBlankImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

		resourceString = "qwerty_blank";
		mBlankImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		resourceString = "qwerty_space";
		mSpaceImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		resourceString = "qwerty_refresh";
		mRefreshImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		resourceString = "qwerty_delete";
		mDeleteImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		resourceString = "qwerty_ok";
		// The close key is looked up under the "ok" name; the "_e" names further down give a
		// second close image for each pad.
		mCloseImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		resourceString = "qwerty_shift_on";
		mShiftImageOnID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		resourceString = "qwerty_shift_off";
		mShiftImageOffID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		resourceString = "qwerty_symbol";
		mSymbolImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		resourceString = "qwerty_en";
		mEnglishImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

		resourceString = "number_refresh";
		mNumberRefreshImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		resourceString = "number_delete";
		mNumberDeleteImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		resourceString = "number_ok";
		mNumberCloseImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

		resourceString = "number_blank";
		mNumberBlankImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

		resourceString = "fullview_cancel";
		mNumberCancelImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

		resourceString = "qwerty_ok_e";
		mCloseImageEngID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

		resourceString = "number_ok_e";
		mNumberCloseImageEngID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);

		// The three magnifier images are numbered 1 to 3 and mapped to left, center and right in
		// that order.
		resourceString = "qwerty_mag_1";
		mQwertyLeftMagImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		resourceString = "qwerty_mag_2";
		mQwertyCenterMagImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
		resourceString = "qwerty_mag_3";
		mQwertyRightMagImageID = mActivity.getResources().getIdentifier(resourceString, "drawable", packageName);
	}

	public int getBlankImageID()
	{
		return mBlankImageID;
	}

	public int getClickedBlankImageID()
	{
		return mClickedBlankImageID;
	}

	public int[] getClickedLowerQwertyImageIDs()
	{
		// Returns a fresh copy, so a caller that edits the array does not change what later
		// callers receive.
		return getCopyArray(mClickedLowerQwertyImageIDs);
	}

	public int[] getClickedNumberImageIDs()
	{
		return getCopyArray(mClickedNumberImageIDs);
	}

	public int[] getClickedNumberQwertyImageIDs()
	{
		return getCopyArray(mClickedNumberQwertyImageIDs);
	}

	public int getClickedSpaceImageID()
	{
		return mClickedSpaceImageID;
	}

	public int[] getClickedSymbolImageIDs()
	{
		return getCopyArray(mClickedSymbolImageIDs);
	}

	public int[] getClickedUpperQwertyImageIDs()
	{
		return getCopyArray(mClickedUpperQwertyImageIDs);
	}

	public int getCloseImageID()
	{
		return mCloseImageID;
	}

	/**
	 * Copies element by element into a new array of the same length. An empty array yields an
	 * empty copy, and a null argument throws NullPointerException at src.length. Because it is
	 * public, it works on any int array, not only these fields.
	 */
	public int[] getCopyArray(int[] src)
	{
		int len = src.length;
		int dst[] = new int[len];

		for (int i=0; i<len; i++) {
			dst[i] = src[i];
		}

		return dst;
	}

	public int getDeleteImageID()
	{
		return mDeleteImageID;
	}

	public int getEnglishImageID()
	{
		return mEnglishImageID;
	}

	public int[] getLowerQwertyImageIDs()
	{
		return getCopyArray(mLowerQwertyImageIDs);
	}

	public int getNumberBlankImageID()
	{
		return mNumberBlankImageID;
	}

	public int getNumberCancelImageID()
	{
		return mNumberCancelImageID;
	}

	public int getNumberCloseImageID()
	{
		return mNumberCloseImageID;
	}

	public int getNumberDeleteImageID()
	{
		return mNumberDeleteImageID;
	}

	public int[] getNumberImageIDs()
	{
		return getCopyArray(mNumberImageIDs);
	}

	public int[] getNumberQwertyImageIDs()
	{
		return getCopyArray(mNumberQwertyImageIDs);
	}

	public int getNumberRefreshImageID()
	{
		return mNumberRefreshImageID;
	}

	public int getQwertyCenterMagImageID()
	{
		return mQwertyCenterMagImageID;
	}

	public int getQwertyLeftMagImageID()
	{
		return mQwertyLeftMagImageID;
	}

	public int getQwertyRightMagImageID()
	{
		return mQwertyRightMagImageID;
	}

	public int getRefreshImageID()
	{
		return mRefreshImageID;
	}

	public int getShiftImageOnID()
	{
		return mShiftImageOnID;
	}

	public int getSpaceImageID()
	{
		return mSpaceImageID;
	}

	public int getSymbolImageID()
	{
		return mSymbolImageID;
	}

	public int[] getSymbolImageIDs()
	{
		return getCopyArray(mSymbolImageIDs);
	}

	public int[] getUpperQwertyImageIDs()
	{
		return getCopyArray(mUpperQwertyImageIDs);
	}

	/**
	 * The "m" in this getter's name and in the next two is part of the public name, so callers
	 * must use it as written.
	 */
	public int getmShiftImageOffID()
	{
		return mShiftImageOffID;
	}

	public int getmCloseImageEngID()
	{
		return mCloseImageEngID;
	}

	public int getmNumberCloseImageEngID()
	{
		return mNumberCloseImageEngID;
	}
}
