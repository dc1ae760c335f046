/*
 * Builds a 4 x 3 number pad plus a function row as five LinearLayouts that the host places in a
 * RelativeLayout, each row below the previous one. Calls need this order: setXKEditText and
 * setXKCoreWrapper, then initKeypad, then makeXKKeypadIndex, then setXKKeypad and
 * setXKKeypadButtonImage, which also wires the clicks. The core gives one token per digit in
 * mXKKeypadIndex, and arrangeKeys maps cells to digits in mCellDigit and gives each key its
 * digit's token. A click hands that token to XKKeypadInterface, which records it in the core and
 * masks the field.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Number keypad (keypad type 0): 10 digits in order with 2 blanks at random cells on a 4 x 3
 * grid, and a row of refresh | delete | complete. Refresh moves the blanks (and, for the random
 * keypad, the digits); the key tokens stay.
 */
public class XKNumberKeypad {
	private static final int COLUMNS = 3;
	private static final int KEY_ROWS = 4;
	private static final int CELLS = COLUMNS * KEY_ROWS;
	private static final int DIGITS = 10;

	private final Context mContext;
	private final Activity mActivity;
	/**
	 * The keypad type sent to the core; only type 2 also shuffles the digits.
	 */
	private final int mType;

	private XKCoreWrapper mXKCoreWrapper;
	private XKEditText mXKEditText;
	private EditText mDummyEditText;
	private Drawable mXKBlankLogoImage;
	private XKKeypadActionListener mKeypadActionListener;
	private XKKeypadInterface mXKKeypadInterface;
	private XKKeypadResources mXKKeypadResources;
	private XKKeypadTopLayout mXKKeypadTopLayout;
	private ImageView mInputImageView;

	private int mXKViewType;
	private int mXKLanguageType;
	private String mMaskLetter;
	/**
	 * Mirrors the masked input for the dummy field, with one mask character per recorded key; view
	 * type 0 never shows it.
	 */
	private final StringBuilder mDummyBuffer = new StringBuilder();

	/**
	 * Token per digit, indexed by the digit's value, so mXKKeypadIndex[0] belongs to 0; it stays
	 * the same across refreshes.
	 */
	private final int[] mXKKeypadIndex = new int[DIGITS];
	private final String[] mXKKeypadIndexText = new String[DIGITS];
	/** Digit shown on each cell, -1 for a blank. */
	private final int[] mCellDigit = new int[CELLS];

	private final ArrayList<XKKeyButton> mXKKeyList = new ArrayList<XKKeyButton>();
	private XKKeyButton mRefreshButton, mDeleteButton, mCompleteButton;
	private ArrayList<LinearLayout> mKeypadLayoutList;

	private int mXKKeyWidth, mXKKeyHeight, mXKKeyMargin, mXKKeypadHeight;

	public XKNumberKeypad(Context context) {
		this(context, 0);
	}

	XKNumberKeypad(Context context, int type) {
		mContext = context;
		// The context must be an Activity; anything else throws ClassCastException here.
		mActivity = (Activity) context;
		mType = type;
	}

	private void measure() {
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		boolean portrait = mActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		mXKKeyMargin = Math.max(1, metrics.widthPixels / 100);
		// Landscape gives the pad half the screen height and portrait 35 percent, so a 1920-pixel
		// portrait screen gives 672.
		mXKKeypadHeight = metrics.heightPixels * (portrait ? 35 : 50) / 100;
		// Each of the five rows takes a top margin and the last row also a bottom padding, which
		// makes six margins; with 672 and a margin of 10, a key is 612 / 5 = 122 high.
		mXKKeyHeight = (mXKKeypadHeight - (KEY_ROWS + 2) * mXKKeyMargin) / (KEY_ROWS + 1);
		// The row padding on both sides and the left margins of the second and third keys make
		// four margins, so 1080 wide gives 1040 / 3 = 346. The weighted layout sets the real
		// width, and this value only sizes the images.
		mXKKeyWidth = (metrics.widthPixels - (COLUMNS + 1) * mXKKeyMargin) / COLUMNS;
	}

	private LinearLayout.LayoutParams keyParams(boolean first) {
		// Width 0 with weight 1 splits the row evenly; the first key in a row gets no left margin
		// because the row padding already spaces it.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, mXKKeyHeight, 1);
		p.gravity = Gravity.CENTER;
		p.leftMargin = first ? 0 : mXKKeyMargin;
		return p;
	}

	private Drawable image(int id, int width, int height) {
		try {
			Bitmap src = BitmapFactory.decodeResource(mActivity.getResources(), id);
			return new BitmapDrawable(mActivity.getResources(), Bitmap.createScaledBitmap(src, width, height, true));
		} catch (RuntimeException e) {
			// Any runtime failure while decoding or scaling yields null, which leaves the key
			// without a background.
			return null;
		}
	}

	/** Puts the blanks (and for the random keypad the digits) on new cells. */
	private void arrangeKeys() {
		mXKKeypadInterface.initRandom();
		int blank1 = mXKKeypadInterface.getRandom(0, CELLS - 1);
		int blank2;
		// Redraws until the second blank differs from the first, so exactly two of the 12 cells
		// are blank.
		do {
			blank2 = mXKKeypadInterface.getRandom(0, CELLS - 1);
		} while (blank2 == blank1);

		int[] digits = {1, 2, 3, 4, 5, 6, 7, 8, 9, 0};
		if (mType == 2) {
			// A Fisher-Yates shuffle: each step swaps slot i with a random slot from 0 to i.
			for (int i = DIGITS - 1; i > 0; i--) {
				int j = mXKKeypadInterface.getRandom(0, i);
				int t = digits[i];
				digits[i] = digits[j];
				digits[j] = t;
			}
		}
		// The remaining cells take the digits in order; with blanks at 4 and 9, cells 0 to 3 get 1
		// to 4, cells 5 to 8 get 5 to 8, and cells 10 and 11 get 9 and 0.
		int next = 0;
		for (int cell = 0; cell < CELLS; cell++) {
			XKKeyButton key = mXKKeyList.get(cell);
			// Each key is reset first; blank cells then get no token, and the click and focus code
			// treat an index of -1 as a blank.
			key.initKeyButton();
			if (cell == blank1 || cell == blank2) {
				mCellDigit[cell] = -1;
			} else {
				mCellDigit[cell] = digits[next++];
				// The digit picks the token, so a key carries its digit's token wherever that
				// digit lands.
				key.setIndex(mXKKeypadIndex[mCellDigit[cell]]);
			}
		}
	}

	private void showInputImage(int id) {
		if (mXKKeypadTopLayout != null && mInputImageView != null) {
			mInputImageView.setImageResource(id);
		}
	}

	private void setDummyText() {
		if (mDummyEditText != null && mXKViewType != 0) {
			mDummyEditText.setText(mDummyBuffer);
		}
	}

	private void inputCancel() {
		// Cancel wipes the core's tokens and the field text before leaving, so nothing typed
		// survives.
		mXKKeypadInterface.clearIndex();
		mDummyBuffer.setLength(0);
		setDummyText();
		// The session timer runs only for E2E input shown with the top bar, so it is stopped only
		// in that case.
		if (mXKKeypadTopLayout != null && mXKEditText.getE2EURL() != null) {
			mXKKeypadTopLayout.endSessionTimer();
		}
		// In view type 3 the host shows the keypad inline, so the keypad does not close the
		// window.
		if (mXKViewType != 3) {
			mActivity.setResult(Activity.RESULT_CANCELED, mActivity.getIntent());
			mActivity.finish();
		}
	}

	private void inputComplete() {
		if (mXKKeypadTopLayout != null && mXKEditText.getE2EURL() != null) {
			mXKKeypadTopLayout.endSessionTimer();
		}
		if (mKeypadActionListener != null) {
			// The listener runs before finish, while the window is still open.
			mKeypadActionListener.onCompletePressed();
		}
		if (mXKViewType != 3) {
			// The window's own intent goes back as the result data; the input itself stays in the
			// core.
			mActivity.setResult(Activity.RESULT_OK, mActivity.getIntent());
			mActivity.finish();
		}
	}

	private void setClickedEvent() {
		// Rerun after every rearrangement, because blanks move and a cell that was blank may now
		// hold a digit.
		for (XKKeyButton key : mXKKeyList) {
			if (key.getIndex() == -1) {
				key.setOnClickListener(null);
				key.setClickable(false);
				continue;
			}
			key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Presses beyond the field's limit are ignored; with the default limit of 56,
					// the 57th press records nothing.
					if (mXKCoreWrapper.getIndexCount() >= mXKEditText.getKeypadMaxLength()) {
						return;
					}
					XKKeyButton button = (XKKeyButton) v;
					showInputImage(button.getClickedImageID());
					mXKKeypadInterface.getIndexData(button);
					if (mXKViewType != 0) {
						mDummyBuffer.append(mMaskLetter != null && mMaskLetter.length() != 0 ? mMaskLetter : "*");
						setDummyText();
					}
				}
			});
		}
		mRefreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the placement changes and the digit tokens from the core are reused; the
				// images and clicks then follow the new layout, and focus moves to the first
				// digit.
				arrangeKeys();
				setXKKeypadButtonImage();
				setFirstButtonFocus();
			}
		});
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed only when non-empty; the core's delete runs either way.
				if (mDummyBuffer.length() > 0) {
					mDummyBuffer.setLength(mDummyBuffer.length() - 1);
					setDummyText();
				}
				mXKKeypadInterface.deleteIndex();
			}
		});
		mCompleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputComplete();
			}
		});
	}

	public void changeConfiguration() {
		// After a size change, the margins, key sizes and scaled images are all recomputed for the
		// new screen.
		measure();
		for (int i = 0; i < mKeypadLayoutList.size(); i++) {
			LinearLayout row = mKeypadLayoutList.get(i);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) row.getLayoutParams();
			p.topMargin = mXKKeyMargin;
			row.setLayoutParams(p);
			for (int c = 0; c < row.getChildCount(); c++) {
				row.getChildAt(c).setLayoutParams(keyParams(c == 0));
			}
		}
		setXKKeypadButtonImage();
	}

	public ArrayList<LinearLayout> getXKKeypadLayoutList() {
		return mKeypadLayoutList;
	}

	public int getXKKeypadHeight() {
		return mXKKeypadHeight;
	}

	public void initKeypad() {
		mXKLanguageType = mXKEditText.getXKLanguageType();
		mXKViewType = mXKEditText.getKeypadViewType();
		mMaskLetter = mXKEditText.getMaskString();
		mXKKeypadResources = new XKKeypadResources(mActivity);
		mXKKeypadInterface = new XKKeypadInterface(mXKEditText, mXKCoreWrapper);
		mXKKeypadInterface.clearIndex();

		// The top bar is looked up by resource name and is optional; when it is absent, the input
		// image and the session timer are skipped.
		mXKKeypadTopLayout = (XKKeypadTopLayout) mActivity.findViewById(mActivity.getResources()
				.getIdentifier("xk_keypad_top_layout", "id", mActivity.getPackageName()));
		if (mXKKeypadTopLayout != null) {
			mInputImageView = mXKKeypadTopLayout.getInputImageView();
			mInputImageView.setImageResource(mXKKeypadResources.getNumberBlankImageID());
		}
		// Only view type 1 wires the window's cancel button.
		if (mXKViewType == 1) {
			ImageButton cancelButton = (ImageButton) mActivity.findViewById(mActivity.getResources()
					.getIdentifier("cancel_button", "id", mActivity.getPackageName()));
			if (cancelButton != null) {
				cancelButton.setContentDescription("닫기");
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						inputCancel();
					}
				});
			}
		}

		measure();
		mXKKeyList.clear();
		for (int cell = 0; cell < CELLS; cell++) {
			XKKeyButton key = new XKKeyButton(mContext);
			key.initKeyButton();
			// Cells 0, 3, 6 and 9 start a row and get no left margin.
			key.setLayoutParams(keyParams(cell % COLUMNS == 0));
			mXKKeyList.add(key);
		}
		mRefreshButton = new XKKeyButton(mContext);
		mRefreshButton.setLayoutParams(keyParams(true));
		mDeleteButton = new XKKeyButton(mContext);
		mDeleteButton.setLayoutParams(keyParams(false));
		mCompleteButton = new XKKeyButton(mContext);
		mCompleteButton.setLayoutParams(keyParams(false));

		mKeypadLayoutList = new ArrayList<LinearLayout>();
		for (int i = 0; i <= KEY_ROWS; i++) {
			LinearLayout row = new LinearLayout(mContext);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (i != 0) {
				// Each row sits below the previous one by id, so the rows need a RelativeLayout
				// parent; the previous row's id was set in its own pass.
				p.addRule(RelativeLayout.BELOW, mKeypadLayoutList.get(i - 1).getId());
			}
			p.topMargin = mXKKeyMargin;
			row.setId(View.generateViewId());
			row.setLayoutParams(p);
			// Only the function row gets bottom padding, which is the sixth margin counted in
			// measure.
			row.setPadding(mXKKeyMargin, 0, mXKKeyMargin, i == KEY_ROWS ? mXKKeyMargin : 0);
			mKeypadLayoutList.add(row);
		}
	}

	public int makeXKKeypadIndex() {
		String url = mXKEditText.getE2EURL();
		int result = url != null
				? mXKKeypadInterface.makeIndexE2E(mXKKeypadIndex, DIGITS, mType, url)
				: mXKKeypadInterface.makeIndex(mXKKeypadIndex, DIGITS, mType);
		if (result != 0) {
			// On failure, the -1 from the index parse is returned and no key gets a token.
			return result;
		}
		arrangeKeys();
		// The keys already hold tokens when the labels are fetched, so a -1 here means only that
		// the labels are missing.
		return mXKKeypadInterface.getIndexText(mXKKeypadIndexText, DIGITS, mType);
	}

	public void setFirstButtonFocus() {
		for (XKKeyButton key : mXKKeyList) {
			if (key.getIndex() != -1) {
				key.requestFocus();
				return;
			}
		}
	}

	public void setKeypadActionListener(XKKeypadActionListener listener) {
		mKeypadActionListener = listener;
	}

	public void setXKBlankLogoImage(Drawable image) {
		mXKBlankLogoImage = image;
	}

	public void setXKCoreWrapper(XKCoreWrapper core) {
		mXKCoreWrapper = core;
	}

	public void setXKEditText(XKEditText edit, EditText dummy) {
		mXKEditText = edit;
		mDummyEditText = dummy;
	}

	public void setXKKeypad() {
		if (mXKEditText.getE2EURL() != null && mXKKeypadTopLayout != null) {
			mXKKeypadTopLayout.refreshSessionTimer(mXKCoreWrapper.getE2ESessionTime());
		}
		for (int cell = 0; cell < CELLS; cell++) {
			// cell / 3 gives the row, so cell 7 goes to row 2.
			mKeypadLayoutList.get(cell / COLUMNS).addView(mXKKeyList.get(cell));
		}
		LinearLayout functionRow = mKeypadLayoutList.get(KEY_ROWS);
		functionRow.addView(mRefreshButton);
		functionRow.addView(mDeleteButton);
		functionRow.addView(mCompleteButton);
	}

	public void setXKKeypadButtonImage() {
		int[] images = mXKKeypadResources.getNumberImageIDs();
		int[] clicked = mXKKeypadResources.getClickedNumberImageIDs();
		for (int cell = 0; cell < CELLS; cell++) {
			XKKeyButton key = mXKKeyList.get(cell);
			int digit = mCellDigit[cell];
			if (digit == -1) {
				// When the host has set a logo drawable, it is used as is for both blanks;
				// otherwise the blank image is scaled to the key size.
				key.setBackground(mXKBlankLogoImage != null ? mXKBlankLogoImage
						: image(mXKKeypadResources.getNumberBlankImageID(), mXKKeyWidth, mXKKeyHeight));
				key.setContentDescription(null);
			} else {
				key.setBackground(image(images[digit], mXKKeyWidth, mXKKeyHeight));
				key.setClickedImageID(clicked[digit]);
				// The image, the clicked image and the label all come from the digit, not from the
				// cell.
				key.setContentDescription(mXKKeypadIndexText[digit]);
			}
		}
		mRefreshButton.setBackground(image(mXKKeypadResources.getNumberRefreshImageID(), mXKKeyWidth, mXKKeyHeight));
		mRefreshButton.setContentDescription("재배열");
		mDeleteButton.setBackground(image(mXKKeypadResources.getNumberDeleteImageID(), mXKKeyWidth, mXKKeyHeight));
		mDeleteButton.setContentDescription("백스페이스");
		mCompleteButton.setBackground(image(mXKLanguageType == 1 ? mXKKeypadResources.getNumberCloseImageID()
				: mXKKeypadResources.getmNumberCloseImageEngID(), mXKKeyWidth, mXKKeyHeight));
		mCompleteButton.setContentDescription("입력완료");
		// Clicks are wired last, once each key's token and image match.
		setClickedEvent();
	}
}
