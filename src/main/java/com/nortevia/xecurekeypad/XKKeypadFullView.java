/*
 * Shows the secure keypad as a full-screen activity. onCreate unpacks the caller activity, edit
 * text, core wrapper, logo and background color from the intent's parcelable extra, and copies the
 * caller window's flags, adding FLAG_SECURE unless capture is allowed. It then sets up a read-only
 * display field, the background, and the optional top bar's previous/next navigation. Finally it
 * binds these to the XKKeypad from the layout and starts its creation. Leaving through finish
 * stops the E2E session timer and returns focus to the edit text; back also discards the entered
 * input.
 */
package com.nortevia.xecurekeypad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XKKeypadFullView extends Activity {

    private Activity mCallerActivity = null;

    /**
     * -1 means no override color is applied to the background layout or the keypad.
     */
    private int mBackgroundColor = -1;
    
    private Drawable mBlankLogoImage = null;

    private EditText mDummyText = null;

    private XKEditText mXKEditText = null;
    private XKKeypadTopLayout mKeypadTopViewLayout = null;
    private XKCoreWrapper mXKCoreWrapper = null;

    @Override
    public void finish() {

        // The session timer is stopped only when an E2E URL is set and the top layout exists.
        if (mXKEditText.getE2EURL() != null && mKeypadTopViewLayout != null) {
            mKeypadTopViewLayout.endSessionTimer();
        }

        // Focus is handed back to the caller's field before the activity closes.
        mXKEditText.setFocus();
        super.finish();
    }

    @Override
    public void onBackPressed() {

	// Back discards input: the visible text and the core wrapper's index are both cleared before
	// finishing.
	mXKEditText.setText("");
	mXKCoreWrapper.clearIndex();
	finish();
    }

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent xkKeypadIntent = this.getIntent();
        // getParcelableExtra returns null when the extra is absent, so the getActivity call below
        // would throw.
        XKParcelableParams xkParcelableParams = xkKeypadIntent.getParcelableExtra(XKConstants.XKKeypadParcelableParams);

        mCallerActivity = xkParcelableParams.getActivity();
        LayoutParams attrs = mCallerActivity.getWindow().getAttributes();

        mXKEditText = xkParcelableParams.getXKEditText();
        mXKCoreWrapper = xkParcelableParams.getXKCoreWrapper();
        mBlankLogoImage = xkParcelableParams.getBlankLogoImage();
        mBackgroundColor = xkParcelableParams.getBackgroundColor();

        // A fresh LayoutParams copies only the flags from the caller window; every other attribute
        // stays at its default.
        LayoutParams layoutparam = new LayoutParams();
        layoutparam.flags = attrs.flags;

        if (mXKEditText.getCaptureFunc() == false) {
            layoutparam.flags |= LayoutParams.FLAG_SECURE;
        }

        getWindow().setAttributes(layoutparam);

        // Resources are resolved by name at runtime against this package.
        int layoutId = getResources().getIdentifier("xk_keypad_fullview_activity", "layout", getPackageName());
        setContentView(layoutId);

        // 0 locks portrait and 1 locks landscape; any other value leaves orientation unspecified.
        if (mXKEditText.getXKFullViewOrientation() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mXKEditText.getXKFullViewOrientation() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        int objId = getResources().getIdentifier("xk_keypad_fullview_edittext", "id", getPackageName());
        mDummyText = (EditText) findViewById(objId);
        // Display-only field: disabled and unfocusable so no system keyboard attaches to it, while
        // the keypad is given it as the dummy text.
        mDummyText.setEnabled(false);
        mDummyText.setFocusable(false);
        mDummyText.setFocusableInTouchMode(false);

        String aHint = mXKEditText.getEditHint();
        if (aHint != null) {
            mDummyText.setHint(aHint);
        } else {
            if (mXKEditText.getXKLanguageType() == 1) {
                mDummyText.setHint("비밀번호 입력");
            } else {
                mDummyText.setHint("Enter Password");
            }
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager inputMethodManager = (InputMethodManager) super.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mDummyText.getWindowToken(), 0);

        String aSubTitleString = mXKEditText.getSubTitle();
        if (aSubTitleString != null && aSubTitleString.length() > 0) {
            objId = getResources().getIdentifier("xk_keypad_fullview_subtitle", "id", getPackageName());
            TextView aSubTitle = (TextView) findViewById(objId);
            aSubTitle.setText(aSubTitleString);
        }

        int aBackgroundImageID = mXKEditText.getBackgroundID();
        objId = getResources().getIdentifier("xk_keypad_fullview_layout", "id", getPackageName());
        LinearLayout backgroundLayout = (LinearLayout) findViewById(objId);
		// A background id of 0 means no drawable; alpha is applied only for values above -1.
		if (aBackgroundImageID != 0)
		{
			Drawable d = getResources().getDrawable(aBackgroundImageID);	
			if (mXKEditText.getBackgroundAlpha() > -1)
				d.setAlpha(mXKEditText.getBackgroundAlpha());
			
			backgroundLayout.setBackground(d);
		}
        
        // Applied after the drawable, so a set color replaces any background image.
        if(mBackgroundColor != -1)
        	backgroundLayout.setBackgroundColor(mBackgroundColor);
		
        objId = getResources().getIdentifier("xk_keypad_top_layout", "id", getPackageName());
        mKeypadTopViewLayout = (XKKeypadTopLayout) findViewById(objId);

        if (mKeypadTopViewLayout != null) {

            mKeypadTopViewLayout.initKeypadTopLayout(mXKEditText.getXKLanguageType());

            View aView = mXKEditText.getViewIncludeEditText();

            int upID = mXKEditText.getNextFocusUpId();
            int downID = mXKEditText.getNextFocusDownId();

            // -1 means no neighbouring field, so that direction's button is disabled.
            if (upID != -1) {
                if (aView != null) {
                    mKeypadTopViewLayout.setPreviousButtonEvent(this, mCallerActivity, aView, upID);
                } else {
                    mKeypadTopViewLayout.setPreviousButtonEvent(this, mCallerActivity, upID);
                }
            } else {
                mKeypadTopViewLayout.setPreviousButtonDisable();
            }

            if (downID != -1) {
                if (aView != null) {
                    mKeypadTopViewLayout.setNextButtonEvent(this, mCallerActivity, aView, downID);
                } else {
                    mKeypadTopViewLayout.setNextButtonEvent(this, mCallerActivity, downID);
                }
            } else {
                mKeypadTopViewLayout.setNextButtonDisable();
            }

            mKeypadTopViewLayout.setAboveKeypad(getResources().getIdentifier("xk_keypad", "id", getPackageName()));
            mKeypadTopViewLayout.setXKKeypadCustomInterface(mXKEditText.getXKKeypadCustomInterface());
        }

        mXKEditText.setXKKeypadViewActivity(this);

        // Every setter must run before showXKKeypad, because the task's onPreExecute reads the
        // edit text and wrapper immediately.
        XKKeypad aXKKeypad = (XKKeypad) findViewById(getResources().getIdentifier("xk_keypad", "id", getPackageName()));
        aXKKeypad.setXKEditText(mXKEditText, mDummyText);
        aXKKeypad.setXKCoreWrapper(mXKCoreWrapper);
        aXKKeypad.setXKBlankLogoImage(mBlankLogoImage);
        
        if(mBackgroundColor != -1)
        	aXKKeypad.setBackgroundColor(mBackgroundColor);
        
        aXKKeypad.showXKKeypad();
    }

}
