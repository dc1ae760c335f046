/*
 * Shows a keypad in its own activity over a caller activity, using the edit text, core wrapper,
 * logo image and background colour from a parcelable intent extra. onCreate builds this window's
 * flags from the caller's flags, then inflates a layout found by resource name. It then wires the
 * optional top bar and the keypad to the edit text and core wrapper. Touches above the keypad area
 * are passed to the edit text's custom listener. finish lays the caller's view out again,
 * refocuses the edit text and hides the keypad views; back press first clears the input.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class XKKeypadView extends Activity{
    /**
     * Resource id of the caller view that finish lays out again; read from the edit text in
     * onCreate.
     */
    private int mLayoutIdentifier = 0x0;
    private Activity mCallerActivity = null;
    private Drawable mBlankLogoImage = null;
    private int mBackgroundColor = 0;
    private XKEditText mXKEditText = null;
    /**
     * Null when the inflated layout has no top bar; finish and onCreate check for that before
     * using it.
     */
    private XKKeypadTopLayout mKeypadTopViewLayout = null;
    private RelativeLayout mKeypadViewLayout = null;
    private XKCoreWrapper mXKCoreWrapper = null;
    private XKKeypad aXKKeypad = null;
    private XKKeypadCustomListener mXKKeypadCustomListener = null;
    
    @Override
    public void finish() {
        // Keeps the caller view's left and right edges, sets its top to 0 and its bottom to the
        // caller's root view height.
        mCallerActivity.findViewById(mLayoutIdentifier).layout(mCallerActivity.findViewById(mLayoutIdentifier).getLeft(), 0,
                mCallerActivity.findViewById(mLayoutIdentifier).getRight(),
                mCallerActivity.getWindow().getDecorView().getRootView().getHeight());
        
        mXKEditText.setFocus();
        
        if (mKeypadTopViewLayout != null) {
            mKeypadTopViewLayout.setVisibility(RelativeLayout.INVISIBLE);
            mKeypadTopViewLayout.setEnabled(false);
        }
        
        // The session timer is stopped only when an E2E URL is set and the top layout exists.
        if (mXKEditText.getE2EURL() != null && mKeypadTopViewLayout != null) {
            mKeypadTopViewLayout.endSessionTimer();
        }
        
        // Looks the keypad up again into a local that hides the field of the same name; without
        // that id nothing is hidden here.
        XKKeypad aXKKeypad = (XKKeypad) findViewById(getResources().getIdentifier("xk_keypad", "id", getPackageName()));
        if (aXKKeypad != null) {
            aXKKeypad.setVisibility(RelativeLayout.INVISIBLE);
            aXKKeypad.setEnabled(false);
        }
        
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back discards input: the text is emptied and the core wrapper's index cleared before the
        // normal finish path runs.
        mXKEditText.setText("");
        mXKCoreWrapper.clearIndex();
        
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Every value below comes from this extra; if the intent lacks it, the first getter call
        // throws a NullPointerException.
        XKParcelableParams mXKParcelableParams = getIntent().getParcelableExtra(XKConstants.XKKeypadParcelableParams);
        
        mCallerActivity = mXKParcelableParams.getActivity();
        WindowManager.LayoutParams aLayoutParams = mCallerActivity.getWindow().getAttributes();
        WindowManager.LayoutParams aWindowLayoutParams = new WindowManager.LayoutParams();
        // A fresh LayoutParams gets the caller window's flags plus FLAG_DIM_BEHIND.
        aWindowLayoutParams.flags = aLayoutParams.flags | aWindowLayoutParams.FLAG_DIM_BEHIND;
        // -1 means no dim amount was given, so 0.5 is used; a supplied 0.8 is used as is.
        aWindowLayoutParams.dimAmount = (mXKParcelableParams.getNVDimAount() != -1) ? mXKParcelableParams.getNVDimAount(): 0.5f;
        
        mXKEditText = mXKParcelableParams.getXKEditText();
        mXKCoreWrapper = mXKParcelableParams.getXKCoreWrapper();
        mBlankLogoImage = mXKParcelableParams.getBlankLogoImage();
        mBackgroundColor = mXKParcelableParams.getBackgroundColor();
        
        mLayoutIdentifier = mXKEditText.getLayoutIdentifier();
        if (!mXKEditText.getCaptureFunc())
            aWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;// block screenshot
        getWindow().setAttributes(aWindowLayoutParams);
        
        // getIdentifier returns 0 when a name is missing, so the package must hold resources with
        // these names.
        setContentView(getResources().getIdentifier("xk_keypad_view_activity", "layout", getPackageName()));
        
        mXKKeypadCustomListener = mXKEditText.getXKKeypadCustomListener();
        
        mKeypadViewLayout = (RelativeLayout) findViewById(getResources().getIdentifier("xk_keypad_view", "id", getPackageName()));
        mKeypadViewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                View mXKKeypadView;
                int netivePoint[] = new int[2];
                
                // The reference view is the top bar when the edit text turns it on, else the
                // keypad; both fields are set later in onCreate, before any touch arrives.
                if (mXKEditText.getTopViewOnOff())
                    mXKKeypadView = mKeypadTopViewLayout;
                else
                    mXKKeypadView = aXKKeypad;
                
                mXKKeypadView.getLocationInWindow(netivePoint);

                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    // With the reference view's top at window y 800, a touch at y 300 fires the
                    // listener and one at y 900 does not.
                    if( netivePoint[1] >= event.getY() ) {
                        if (mXKKeypadCustomListener != null) {
                            mXKKeypadCustomListener.onTouch(mXKEditText);
                        }

                    }
                }

                // The touch is never consumed, so other handlers still receive it.
                return false;
            }
        });
        
        mKeypadTopViewLayout = (XKKeypadTopLayout) findViewById(getResources().getIdentifier("xk_keypad_top_layout", "id", getPackageName()));
        if (mKeypadTopViewLayout != null) {
            mKeypadTopViewLayout.initKeypadTopLayout(mXKEditText.getXKLanguageType());
            
            View mXKEditTextLayout = mXKEditText.getViewIncludeEditText();
            int mNextFocusUpId = mXKEditText.getNextFocusUpId();
            int mNextFocusDownId = mXKEditText.getNextFocusDownId();
            
            // If the edit text sits in a wrapping view, that view is passed with the target id;
            // otherwise the shorter overload is used.
            if (mNextFocusUpId != mXKEditText.NO_ID) {
                if (mXKEditTextLayout != null)
                    mKeypadTopViewLayout.setPreviousButtonEvent(this, mCallerActivity, mXKEditTextLayout, mNextFocusUpId);
                else
                    mKeypadTopViewLayout.setPreviousButtonEvent(this, mCallerActivity, mNextFocusUpId);
            }
            else
                mKeypadTopViewLayout.setPreviousButtonDisable();
            
            // -1 means no next target, so the next button is disabled.
            if (mNextFocusDownId != -1) {
                if (mXKEditTextLayout != null)
                    mKeypadTopViewLayout.setNextButtonEvent(this, mCallerActivity, mXKEditTextLayout, mNextFocusDownId);
                else
                    mKeypadTopViewLayout.setNextButtonEvent(this, mCallerActivity, mNextFocusDownId);
            }
            else
                mKeypadTopViewLayout.setNextButtonDisable();
            
            mKeypadTopViewLayout.setAboveKeypad(getResources().getIdentifier("xk_keypad", "id", getPackageName()));
            mKeypadTopViewLayout.setXKKeypadCustomInterface(mXKEditText.getXKKeypadCustomInterface());
        }
        
        mXKEditText.setXKKeypadViewActivity(this);

        aXKKeypad = (XKKeypad) findViewById(getResources().getIdentifier("xk_keypad", "id", getPackageName()));
        
        // The keypad gets all its dependencies before showXKKeypad, which is called last.
        aXKKeypad.setXKCoreWrapper(mXKCoreWrapper);
        aXKKeypad.setXKEditText(mXKEditText);
        aXKKeypad.setCallerActivity(mCallerActivity);
        aXKKeypad.setXKBlankLogoImage(mBlankLogoImage);
        // -1 keeps the layout's own background colour.
        if (mBackgroundColor != -1)
            aXKKeypad.setBackgroundColor(mBackgroundColor);
        aXKKeypad.showXKKeypad();
    }

}
