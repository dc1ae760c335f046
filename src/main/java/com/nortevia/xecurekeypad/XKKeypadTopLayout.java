/*
 * Builds a horizontal strip shown above a keypad, holding previous and next image buttons, a
 * centered image view for input, and a text view with a countdown. The view starts empty.
 * initKeypadTopLayout must run after layout params are attached, because it reads getLayoutParams.
 * It must also run before any button, resize or getter call, because it creates the child views.
 * The previous and next buttons stay disabled until an event setter wires them to move focus to an
 * EditText in another activity or dialog and finish the current activity. An inner CountDownTimer
 * rewrites the text view each second; at the end it shows a timeout message and calls the custom
 * interface.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class XKKeypadTopLayout extends LinearLayout
{
	private Context			mContext = null;
	private LinearLayout 	mImageViewLayout = null;

	/**
	 * Read by the timer text: 1 picks the Korean strings, and any other value picks the English
	 * ones.
	 */
	private int 			mXKLanguageType = 0;
	private ImageButton  	mPreviousButton = null;
	private ImageButton  	mNextButton = null;
	private ImageView		mInputImageView = null;
	private TextView		mTimerTextView = null;
	private SessionTimer	mSessionTimer = null;
	private XKKeypadCustomInterface mXKKeypadCustomInterface = null;
	/**
	 * Set in initKeypadTopLayout when the height already given to this view is not wrap_content;
	 * resizeKeypadTopLayout then keeps that height instead of computing one.
	 */
	private boolean			mUseDefineHeight = false;
	private int				mDefineHeight = 0;

	public XKKeypadTopLayout(Context context)
	{
		super(context);
		mContext = context;
	}

	public XKKeypadTopLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Only cancels the countdown. The timer object is kept, so a later refreshSessionTimer
	 * restarts it with its original duration.
	 */
	public void endSessionTimer()
	{
		if(mSessionTimer !=null){
			mSessionTimer.cancel();
		}
	}

	public ImageView getInputImageView()
	{
		return mInputImageView;
	}

	public ImageButton getNextButton() {
		return mNextButton;
	}

	public ImageButton getPreviousButton() {
		return mPreviousButton;
	}

	public TextView getTimerTextView()
	{
		return mTimerTextView;
	}

	public void initKeypadTopLayout(int language)
	{
		mXKLanguageType = language;
		// Throws NullPointerException if no layout params are attached yet. FILL_PARENT (-1) also
		// differs from WRAP_CONTENT (-2), so it is stored as a fixed height of -1.
		int height = getLayoutParams().height;
		if(height != LinearLayout.LayoutParams.WRAP_CONTENT){
			mUseDefineHeight = true;
			mDefineHeight = height;
		}

		mPreviousButton = new ImageButton(mContext);
		mNextButton = new ImageButton(mContext);

		// One params object is shared by both buttons: 50 px wide with weight 1, against weight 8
		// for the image container, so the center takes most of the spare width.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(50, LinearLayout.LayoutParams.FILL_PARENT, 1);

		mPreviousButton.setLayoutParams(buttonParams);
		mPreviousButton.setAdjustViewBounds(true);
		mPreviousButton.setBackgroundResource(mContext.getResources().getIdentifier("prev_button", "drawable", mContext.getPackageName()));
		mPreviousButton.setPadding(0, 0, 0, 0);
		// Both buttons start disabled and not clickable; only setOnClickNextButton or
		// setOnClickPreviousButton turns them on.
		mPreviousButton.setClickable(false);
		mPreviousButton.setEnabled(false);

		mNextButton.setLayoutParams(buttonParams);
		mNextButton.setAdjustViewBounds(true);
		mNextButton.setBackgroundResource(mContext.getResources().getIdentifier("next_button", "drawable", mContext.getPackageName()));
		mNextButton.setPadding(0, 0, 0, 0);
		mNextButton.setClickable(false);
		mNextButton.setEnabled(false);

		addView(mPreviousButton);
		addView(mNextButton);

		mInputImageView = new ImageView(mContext);
		LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		mInputImageView.setLayoutParams(inputLp);

		// The input image sits in its own centered layout, so it stays in the middle of the
		// weighted space rather than at its left edge.
		mImageViewLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 8);
		mImageViewLayout.setGravity(Gravity.CENTER);

		mImageViewLayout.setLayoutParams(imageLp);

		mImageViewLayout.addView(mInputImageView);
		addView(mImageViewLayout);

		mTimerTextView = new TextView(mContext);
		LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		mTimerTextView.setLayoutParams(textLp);
		mTimerTextView.setTextColor(Color.BLACK);
		// The countdown text is drawn at the bottom right of its own box, after the center area.
		mTimerTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

		addView(mTimerTextView);
	}

	public void refreshSessionTimer(int second)
	{
		if (mSessionTimer != null) {
			mSessionTimer.cancel();
		} else {
			// The timer is created only on the first call, and later calls cancel and restart the
			// existing one, so their argument is not used. Example: refreshSessionTimer(300)
			// followed by refreshSessionTimer(60) counts down from 300 s both times.
			mSessionTimer = new SessionTimer(second * 1000, 1000);
		}

		mSessionTimer.start();
	}

	/**
	 * Without an explicit height, the strip is 7% of the screen height: 1920 px gives 1920 * 7 /
	 * 100 = 134 px. With an explicit height, that height is kept. When there are no layout params, the
	 * exception is caught and nothing changes.
	 */
	public void resizeKeypadTopLayout()
	{
		ViewGroup.LayoutParams topLayoutParams = getLayoutParams();
		try {
			if(mUseDefineHeight == false){
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				// Multiplying before dividing keeps integer truncation to a single step.
				topLayoutParams.height = dm.heightPixels * 7/100;
			} else {
				topLayoutParams.height = mDefineHeight;
			}

			setLayoutParams(topLayoutParams);
		}catch(NullPointerException e) {

		}
	}

	public void setAboveKeypad(int id)
	{
		// 키보드의 상단에 붙도록 설정
		RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
		// Places the strip directly above the view with the given id; the cast throws
		// ClassCastException if the params are not RelativeLayout ones.
		topLayoutParams.addRule(RelativeLayout.ABOVE, id);
		setLayoutParams(topLayoutParams);
	}

	public void setButtonInvisible()
	{
		mPreviousButton.setVisibility(View.INVISIBLE);
		mNextButton.setVisibility(View.INVISIBLE);
	}

	public void setNextButtonDisable()
	{
		// Blocks clicks and focus and swaps in the disabled drawable; any listener set earlier
		// stays attached.
		mNextButton.setClickable(false);
		mNextButton.setFocusable(false);
		mNextButton.setFocusableInTouchMode(false);
		mNextButton.setBackgroundResource(mContext.getResources().getIdentifier("next_button_disable", "drawable", mContext.getPackageName()));
	}

	public void setNextButtonEvent(final Activity finishActivity, final Activity nextActivity, int id)
	{
		// Looks up the target field in the next activity's view tree; the dialog overload below
		// searches the given view instead.
		final EditText editText = (EditText)nextActivity.findViewById(id);
		setOnClickNextButton(finishActivity, nextActivity, editText);
	}

	public void setNextButtonEvent(final Activity finishActivity, final Activity nextActivity, View dialogView, int id)
	{
		final EditText editText = (EditText)dialogView.findViewById(id);
		setOnClickNextButton(finishActivity, nextActivity, editText);
	}

	private void setOnClickNextButton(final Activity finishActivity, final Activity nextActivity, final EditText editText)
	{
		mNextButton.setClickable(true);
		mNextButton.setEnabled(true);
		mNextButton.setContentDescription("다음");
		mNextButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// getClass().toString() gives text like "class android.widget.EditText". Splitting
				// on dots and taking the last part yields "EditText", so only the exact EditText
				// class, not a subclass, gets the listener below.
				String[] inputClassName = editText.getClass().toString().split("\\.");
				String className = inputClassName[inputClassName.length-1];

				editText.setFocusableInTouchMode(true);
				editText.setFocusable(true);

				if(className.equals("EditText") == true){
					editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							// Whenever the field gains or loses focus, the target activity's soft
							// keyboard is set to always visible and asked to show for that field.
							nextActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							InputMethodManager mgr = (InputMethodManager)nextActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.showSoftInput(v, 0);
						}
					});
				}

				// Focus moves to the target field first; then the activity that owns this strip is
				// closed.
				editText.requestFocus();
				finishActivity.finish();
			}
		} );
	}

	public void setPreviousButtonDisable()
	{
		mPreviousButton.setClickable(false);
		mPreviousButton.setFocusable(false);
		mPreviousButton.setFocusableInTouchMode(false);
		mPreviousButton.setBackgroundResource(mContext.getResources().getIdentifier("prev_button_disable", "drawable", mContext.getPackageName()));
	}

	public void setPreviousButtonEvent(final Activity finishActivity, final Activity previousActivity, int id)
	{
		final EditText editText = (EditText)previousActivity.findViewById(id);
		setOnClickPreviousButton(finishActivity, previousActivity, editText);
	}

	public void setPreviousButtonEvent(final Activity finishActivity, final Activity previousActivity, View dialogView,  int id)
	{
		final EditText editText = (EditText)dialogView.findViewById(id);
		setOnClickPreviousButton(finishActivity, previousActivity, editText);
	}

	/**
	 * Same flow as setOnClickNextButton, using the previous activity's window and keyboard.
	 */
	private void setOnClickPreviousButton(final Activity finishActivity, final Activity previousActivity, final EditText editText)
	{
		// Previous button 이벤트 처리
		mPreviousButton.setClickable(true);
		mPreviousButton.setEnabled(true);
		mPreviousButton.setContentDescription("이전");
		mPreviousButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				String[] inputClassName = editText.getClass().toString().split("\\.");
				String className = inputClassName[inputClassName.length-1];

				editText.setFocusableInTouchMode(true);
				editText.setFocusable(true);

				if(className.equals("EditText") == true){
					editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							previousActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							InputMethodManager mgr = (InputMethodManager)previousActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.showSoftInput(v, 0);
						}
					});
				}

				editText.requestFocus();
				finishActivity.finish();
			}
		} );
	}

	public void setXKKeypadCustomInterface(XKKeypadCustomInterface xKeypadCustomInterface)
	{
		mXKKeypadCustomInterface = xKeypadCustomInterface;
	}

	private class SessionTimer extends CountDownTimer
	{
		public SessionTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Runs once when the countdown reaches zero. The message is set first, and then the
		 * interface, if one was given, is told with this view's context.
		 */
		public void onFinish()
		{
			// language type 1 is Korean
			if (mXKLanguageType == 1) {
				mTimerTextView.setText("보안 세션 만료");
			} else {
				mTimerTextView.setText("Session Timeout");
			}

			if (mXKKeypadCustomInterface != null)
				mXKKeypadCustomInterface.onFinishSessionTime(mContext);
		}

		public void onTick(long millisUntilFinished)
		{
			int second = 0;
			int minute = 0;
			String seconds = new String();

			// Whole seconds are truncated: 125,999 ms gives 125, so minute = 2 and second = 5.
			second = (int)(millisUntilFinished / 1000);
			minute = second / 60;
			second %= 60;

			// 남은 시간을 분, 초로 표시
			// 시간이 60초 이상이면 분, 초
			if (mXKLanguageType == 1)
			{
				seconds += "보안 세션 ";
				// From one minute up the text is "m : ss"; for example, 125 s gives "2 : 05" after
				// the prefix.
				if (minute != 0) {
					seconds += minute + " : ";
					if (second < 10) seconds += "0";
					seconds += second;
				} else {
					if (second < 10) {
						seconds += "0";
						seconds += second;
						seconds += "초";
					} else {
						seconds += second;
						seconds += "초";
					}
				}
			}
			else
			{
				seconds += "Session Time ";

				if (minute != 0) {
					seconds += minute + " : ";
					if (second < 10) seconds += "0";
					seconds += second;
				} else {
					// Under a minute the seconds are padded to two digits and a unit is added: 7 s
					// gives "Session Time 07sec", and 42 s gives "Session Time 42sec".
					if (second < 10) {
						seconds += "0";
						seconds += second;
						seconds += "sec";
					} else {
						seconds += second;
						seconds += "sec";
					}
				}
			}

			mTimerTextView.setText(seconds);
		}
	}
}
