/*
 * Hosts one of three on-screen keypads inside a RelativeLayout and builds it asynchronously. The
 * keypad type read from the bound XKEditText picks a single implementation, and every later call
 * dispatches to it through a switch on mXKType. showXKKeypad starts KeypadCreateTask. Its
 * onPreExecute creates the keypad on the UI thread, doInBackground generates the key index off it,
 * and onPostExecute attaches the row layouts and shows the optional top bar. If generation fails
 * or is cancelled, the host activity finishes with result code 200000, except in view type 3,
 * where listener callbacks replace the progress dialog. The setters must run before showXKKeypad,
 * because the task's first step reads the edit text, core wrapper and logo.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Acts as the action listener for its child keypad, so completion presses pass through
 * onCompletePressed before reaching the edit text's own listener.
 */
public class XKKeypad extends RelativeLayout implements XKKeypadActionListener {

	private Context mContext = null;

	private final static String TAG = "XK";

	/**
	 * The switches below map 0 to XKNumberKeypad, 1 to XKQwertyKeypad and 2 to
	 * XKNumberRandomKeypad; any other value leaves all three keypad fields null.
	 */
	private int mXKType = 0; // Keypad type(Number, NumberRandom, Qwerty)
	/**
	 * Copied from the edit text in initKeypad; 3 selects listener notifications instead of a
	 * progress dialog and is the only mode where hideXKKeypad works, while 0 enables shifting the
	 * caller's layout.
	 */
	private int mXKViewType = 0;
	/**
	 * Resource id of the caller layout moved by resizeBackgroundLayout; read only when the view
	 * type is 0.
	 */
	private int mLayoutIdentifier = 0;

	/**
	 * Written on the background thread by doInBackground and read later on the UI thread by
	 * notifyKeypadCreateCompleted; 0 is the only value treated as success.
	 */
	private int aResult = 0;

	private boolean mXKTopOnOff = true;

	private XKQwertyKeypad mXKQwertyKeypad = null;
	private XKNumberKeypad mXKNumberKeypad = null;
	private XKNumberRandomKeypad mXKNumberRandomKeypad = null;
	private XKKeypadTopLayout mXKKeypadTopLayout = null;

	private XKEditText mXKEditText = null;
	private XKCoreWrapper mXKCoreWrapper = null;
	private EditText mDummyEditText = null;

	private Drawable mXKBlankLogoImage = null;

	/**
	 * Set only through setCallerActivity and needed by the view type 0 resize path; mActivity
	 * below is the constructor context cast to Activity, so a non-Activity context throws
	 * ClassCastException.
	 */
	private Activity mCallerActivity = null;
	private Activity mActivity = null;

	private class KeypadCreateTask extends AsyncTask<Void, Void, Integer> {
		private ProgressDialog progressDialog = null;

		@Override
		protected Integer doInBackground(Void... params) {
			// Only the key index work runs here; all view creation and attachment stay in
			// onPreExecute and onPostExecute on the UI thread.
			aResult = makeXKKeypadIndex();
			return aResult;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == 0) {
				setXKKeypadButtonImage();
				setXKKeypad();
				// The resize runs once now, and once more after the next global layout pass in
				// case that pass moved the caller layout back; the listener removes itself, so it
				// fires a single time, and it skips the resize if the keypad was closed meanwhile.
				if (mXKViewType == 0) {
					resizeBackgroundLayout();
					mCallerActivity.findViewById(mLayoutIdentifier).getViewTreeObserver()
							.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									if (isEnabled()) {
										resizeBackgroundLayout();
									}

									mCallerActivity.findViewById(mLayoutIdentifier).getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}

							});
				}
			} else {

				// On a nonzero result outside view type 3, the host activity is finished with its
				// own intent as the result data.
				if (mXKViewType != 3) {
                    Intent xkErrorIntent = mActivity.getIntent();
                    mActivity.setResult(200000, xkErrorIntent);
                    mActivity.finish();
                }
			}

			if (mXKViewType == 3) {
				notifyKeypadCreateCompleted();
			} else {
				progressDialog.dismiss();
			}
			
    		// Runs on both success and failure paths.
    		setFirstButtonFocus();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {

			// Reached instead of onPostExecute when the progress dialog is cancelled, so the
			// dialog is dismissed and the activity finished here rather than there.
			if (mXKViewType == 3) {
				notifyKeypadCreateCompleted();
			} else {
				progressDialog.dismiss();
			}

			cancel(true);

			if (mXKViewType != 3) {

				Intent xkErrorIntent = mActivity.getIntent();
				mActivity.setResult(200000, xkErrorIntent);
				mActivity.finish();
			}

			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Must run before doInBackground, because makeXKKeypadIndex dereferences the keypad
			// object that initKeypad creates for mXKType.
			initKeypad();

			if (mXKViewType == 3) {
				notifyKeypadCreateStart();
			} else {
				progressDialog = new ProgressDialog(mContext);
				if (mXKEditText.getXKLanguageType() == 1) {
					progressDialog.setMessage("보안키패드를 생성중입니다");
				} else {
					progressDialog.setMessage("Keypad is being created.");
				}
				progressDialog.setIndeterminate(true);
				progressDialog.setCanceledOnTouchOutside(false);
				// Back dismisses the dialog and cancels the task, which routes completion to
				// onCancelled and finishes the activity.
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						KeypadCreateTask.this.cancel(true);
					}
				});
				progressDialog.show();
			}
			super.onPreExecute();
		}

	}

	public XKKeypad(Context context) {
		super(context);

		mContext = context;
		mActivity = (Activity) context;
	}
        
	public XKKeypad(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mActivity = (Activity) mContext;
	}

	/**
	 * aVisible goes straight to setVisibility, so callers choose between values such as View.GONE
	 * and View.INVISIBLE; the session timer is stopped only when an E2E URL is set.
	 */
	private void closeXKeypad(int aVisible) {
		if (mXKKeypadTopLayout != null) {
			mXKKeypadTopLayout.setVisibility(View.GONE);
			mXKKeypadTopLayout.setEnabled(false);
		}

		if (mXKEditText.getE2EURL() != null && mXKKeypadTopLayout != null) {
			mXKKeypadTopLayout.endSessionTimer();
		}

		setVisibility(aVisible);
		setEnabled(false);
	}
        
    /**
     * Each keypad receives the same wrapper, edit text pair and logo before its own initKeypad
     * runs; the listener is attached last.
     */
    private void initKeypad() {

		mXKType = mXKEditText.getKeypadType();
        mXKViewType = mXKEditText.getKeypadViewType();
        mXKTopOnOff = mXKEditText.getTopViewOnOff();

        if (mXKViewType == 0) { 
	        mLayoutIdentifier = mXKEditText.getLayoutIdentifier();
        } 
        
		switch (mXKType) {
		case 0:
			mXKNumberKeypad = new XKNumberKeypad(mContext);
			mXKNumberKeypad.setXKCoreWrapper(mXKCoreWrapper);
			mXKNumberKeypad.setXKEditText(mXKEditText, mDummyEditText);
			mXKNumberKeypad.setXKBlankLogoImage(mXKBlankLogoImage);
			mXKNumberKeypad.initKeypad();
			mXKNumberKeypad.setKeypadActionListener(this);
			break;
		case 1:
			mXKQwertyKeypad = new XKQwertyKeypad(mContext);
			mXKQwertyKeypad.setXKCoreWrapper(mXKCoreWrapper);
			mXKQwertyKeypad.setXKEditText(mXKEditText, mDummyEditText);
			mXKQwertyKeypad.setXKBlankLogoImage(mXKBlankLogoImage);
			mXKQwertyKeypad.initKeypad();
			mXKQwertyKeypad.setKeypadActionListener(this);
			break;
		case 2:
			mXKNumberRandomKeypad = new XKNumberRandomKeypad(mContext);
			mXKNumberRandomKeypad.setXKCoreWrapper(mXKCoreWrapper);
			mXKNumberRandomKeypad.setXKEditText(mXKEditText, mDummyEditText);
			mXKNumberRandomKeypad.setXKBlankLogoImage(mXKBlankLogoImage);
			mXKNumberRandomKeypad.initKeypad();
			mXKNumberRandomKeypad.setKeypadActionListener(this);
			break;
		}
	}
	
	private int makeXKKeypadIndex() {
		
		switch (mXKType) {
		case 0:
			aResult = mXKNumberKeypad.makeXKKeypadIndex();
			break;
		case 1:
			aResult = mXKQwertyKeypad.makeXKKeypadIndex();
			break;
		case 2:
			aResult = mXKNumberRandomKeypad.makeXKKeypadIndex();
			break;
		}

		return aResult;
	}
	
	private void notifyKeypadCreateCompleted() {

		if (mXKEditText == null) {
			Log.w(TAG, "EditText not Defined. can't call Create Completed.");
			return;
		}

		XKKeypadNormalCustomListener keypadListener = mXKEditText.getXKKeypadNormalCustomListener();

		if (keypadListener != null) {
			keypadListener.keypadCreateCompleted(mXKEditText, aResult);
		}

	}

	private void notifyKeypadCreateStart() {

		if (mXKEditText == null) {
			Log.w(TAG, "EditText not Defined. can't call Create Start.");
			return;
		}

		XKKeypadNormalCustomListener keypadListener = mXKEditText.getXKKeypadNormalCustomListener();

		if (keypadListener != null) {
			keypadListener.keypadCreateStart(mXKEditText);
		}

	}

	/**
	 * Moves the caller layout up just far enough that the edit text sits above the keypad and top
	 * bar. Example: root height 1920, keypad 600, top bar 100, edit text at y 1300 with height
	 * 120, padding 0 and margin 20 gives 1920-600-100-(1300+120+0+20+4) = -224, so the layout
	 * shifts up 224 px; a result of zero or more leaves it in place.
	 */
	private void resizeBackgroundLayout() {

		int keypadHeight = 0;
		int keypadTopLayoutHeight = 0;

		int outLocation[] = new int[2];
		mXKEditText.getLocationInWindow(outLocation);

		MarginLayoutParams params = (MarginLayoutParams) mXKEditText.getLayoutParams();

		// Returns without moving anything when the edit text has no layout params.
		if (params == null) {
			return;
		}

		int bottomMargin = params.bottomMargin;

		switch (mXKType) {
		case 0:
			keypadHeight = mXKNumberKeypad.getXKKeypadHeight();
			break;
		case 1:
			keypadHeight = mXKQwertyKeypad.getXKKeypadHeight();
			break;
		case 2:
			keypadHeight = mXKNumberRandomKeypad.getXKKeypadHeight();
			break;

		}

		if (mXKKeypadTopLayout != null) {
			// Uses the declared layout height of the top bar, not a measured height.
			keypadTopLayoutHeight = mXKKeypadTopLayout.getLayoutParams().height;
		}

        int viewHeight = mCallerActivity.getWindow().getDecorView().getRootView().getHeight() -
                keypadHeight - keypadTopLayoutHeight -
                (outLocation[1] + mXKEditText.getHeight() + mXKEditText.getPaddingBottom() + bottomMargin + 4);
		
		if (viewHeight < 0) {

			// Calls layout() directly, so the shift bypasses layout params and can be undone by a
			// later layout pass, which is why onPostExecute repeats it once.
			mCallerActivity.findViewById(mLayoutIdentifier).layout(
			mCallerActivity.findViewById(mLayoutIdentifier).getLeft(), 
			mCallerActivity.findViewById(mLayoutIdentifier).getTop() + viewHeight,
			mCallerActivity.findViewById(mLayoutIdentifier).getRight(), 
			mCallerActivity.findViewById(mLayoutIdentifier).getBottom() + viewHeight);

		}

	}

	private void setFirstButtonFocus() {
		switch (mXKType) {
		case 0:
			mXKNumberKeypad.setFirstButtonFocus();
			break;
		case 1:
			mXKQwertyKeypad.setFirstButtonFocus();
			break;
		case 2:
			mXKNumberRandomKeypad.setFirstButtonFocus();
			break;
		}
	}

	private void setXKKeypad() {

		ArrayList<LinearLayout> keypadLayout = null;

		switch (mXKType) {
		case 0:
			mXKNumberKeypad.setXKKeypad();
			keypadLayout = mXKNumberKeypad.getXKKeypadLayoutList();
			break;
		case 1:
			mXKQwertyKeypad.setXKKeypad();
			keypadLayout = mXKQwertyKeypad.getXKKeypadLayoutList();
			break;
		case 2:
			mXKNumberRandomKeypad.setXKKeypad();
			keypadLayout = mXKNumberRandomKeypad.getXKKeypadLayoutList();
			break;
		}

		// Existing children are removed so a repeated showXKKeypad does not stack duplicate rows.
		removeAllViews();

		for (int i = 0; i < keypadLayout.size(); i++) {
			addView(keypadLayout.get(i));
		}

		// The top bar is looked up by resource name in the host activity and is optional; every
		// use of it below is null-checked.
		mXKKeypadTopLayout = (XKKeypadTopLayout) mActivity.findViewById(getResources().getIdentifier("xk_keypad_top_layout", "id", mActivity.getPackageName()));

		if (mXKKeypadTopLayout != null) {
			mXKKeypadTopLayout.resizeKeypadTopLayout();

			if (mXKTopOnOff) {
				mXKKeypadTopLayout.setVisibility(View.VISIBLE);
			} else {
				mXKKeypadTopLayout.setVisibility(View.GONE);
			}

			mXKKeypadTopLayout.setEnabled(true);
		}

		setVisibility(View.VISIBLE);
		setEnabled(true);
	}

	private void setXKKeypadButtonImage() {
		switch (mXKType) {
		case 0:
			mXKNumberKeypad.setXKKeypadButtonImage();
			break;
		case 1:
			mXKQwertyKeypad.setXKKeypadButtonImage();
			break;
		case 2:
			mXKNumberRandomKeypad.setXKKeypadButtonImage();
			break;
		}
	}

	/**
	 * Returns -1 when no E2E URL is configured, otherwise the session time from the core wrapper.
	 */
	public int getSessionTime() {

		int aLimitTime = -1;

		if (mXKEditText.getE2EURL() != null) {
			aLimitTime = mXKCoreWrapper.getE2ESessionTime();
		}

		return aLimitTime;
	}

	public void hideXKKeypad(int aVisible) {
		if (mXKViewType == 3) {
			closeXKeypad(aVisible);
		} else {
			Log.e(TAG, "Supported only on normal custom view mode.");
		}

	}

	/**
	 * In view type 3 the keypad hides itself before the edit text's listener is notified.
	 */
	@Override
	public void onCompletePressed() {
		if (mXKViewType == 3) {
			hideXKKeypad(View.GONE);
		}
		
		XKKeypadActionListener keypadActionListener = mXKEditText.getXKKeypadActionListener();
		if (keypadActionListener != null) {
			keypadActionListener.onCompletePressed();
		}
		
	}

	public void setCallerActivity(Activity activity) {
		mCallerActivity = activity;
	}
	
	public void setXKBlankLogoImage(Drawable aImage) {
		mXKBlankLogoImage = aImage;
	}
	
	public void setXKCoreWrapper(XKCoreWrapper aXKCoreWrapper) {
		mXKCoreWrapper = aXKCoreWrapper;
	}
	
	public void setXKEditText(XKEditText aXKEditText) {
		mXKEditText = aXKEditText;
	}

	public void setXKEditText(XKEditText aXKEditText, EditText aDummyEditText) {
		mXKEditText = aXKEditText;
		mDummyEditText = aDummyEditText;
	}

	/**
	 * Each call creates a new task, and through initKeypad new keypad objects; the thread pool
	 * executor lets it run alongside other AsyncTasks instead of queuing behind them.
	 */
	public void showXKKeypad() {
		KeypadCreateTask keypadCreateTask = new KeypadCreateTask();
		keypadCreateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The null checks cover a configuration change that arrives before initKeypad has created the
	 * keypad.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		
		switch (mXKType) {
		case 0:
			if (mXKNumberKeypad != null) {
				mXKNumberKeypad.changeConfiguration();
			}
			
			break;
		case 1:
			if (mXKQwertyKeypad != null) {
				mXKQwertyKeypad.changeConfiguration();
			}

			break;
		case 2:
			if (mXKNumberRandomKeypad != null) {
				mXKNumberRandomKeypad.changeConfiguration();
			}
			break;
		}
		
		if (mXKKeypadTopLayout != null) {
			mXKKeypadTopLayout.resizeKeypadTopLayout();
		}
		
	    super.onConfigurationChanged(newConfig);
	}
	
}
