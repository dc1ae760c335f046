/*
 * An EditText that replaces the system soft keyboard with a separate keypad, and keeps the keypad
 * settings plus one XKCoreWrapper per view in a static map keyed by the view's session ID.
 * Touching, clicking or focusing the field hides the soft keyboard and calls startKeypad. For view
 * type 3 that only notifies the normal custom listener. Any other view type runs KeypadLaunchTask,
 * which starts a keypad activity for result from the host activity. The keypad screen later gives
 * back that activity through setXKKeypadViewActivity, so that inputComplete, inputCancel and
 * inputAutoComplete can close it, and the typed data is read through the wrapper getters.
 */
package com.nortevia.xecurekeypad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public class XKEditText extends EditText
{
	/**
	 * Shared by every XKEditText in the process and keyed by session ID, so each ID maps to
	 * exactly one XKCoreWrapper. Entries are added or replaced here and on attach, and removed on detach.
	 */
	static private Map<String, XKCoreWrapper> mCoreMap = new HashMap<String, XKCoreWrapper>();
	/**
	 * Host activity taken from the constructor's context; it launches the keypad and receives its
	 * result.
	 */
	private Activity mActivity = null;
	/**
	 * Keypad screen registered through setXKKeypadViewActivity; the three input* methods act on it
	 * and need it set first.
	 */
	private Activity mXKKeypadViewActivity = null;
	private int mXKType = 0;
	private int mXKViewType = 0;
	/**
	 * 0 means unset; it is resolved from the device locale in KeypadLaunchTask.onPreExecute.
	 */
	private int mXKLanguageType = 0;
	private int mXKInputMaxLength = 0;
	private int mXKBackgroundID = 0;
	private int mXKBackgroundAlpha = -1;
	private int mXKFullViewOrientation = -1;
	private XKCoreWrapper mXKCoreWrapper = null;
	private String mSessionID = null;
	private String mE2EURL = null;
	private String mSubTitle = null;
	private String mEditHint = null;
	private Class mCustomClass = null;
	private String mMaskString = null;
	private boolean mTopViewOnOff = true;
	private boolean mCaptureFunc = false;
	private Drawable mXKBlankLogoImage = null;
	private int mXKBackgroundColor = -1;
	private float mXKDimAlpha = -1.0f;
	private int mLayoutIdentifier = -1;
	private View mViewIncludeEditText = null;
    /**
     * Focus flags sampled on each click so that setFocus can later restore the field's original
     * focusability.
     */
    private boolean mUseFocus = true;
    private boolean mUseFocusableInTouchMode = true;
    private boolean mUseInputButton = false;

	private XKKeypadCustomInterface mXKKeypadCustomInterface = null;
	private XKKeypadCustomListener mXKKeypadCustomListener = null;
	private XKKeypadActionListener mXKKeypadActionListener = null;
	private XKKeypadNormalCustomListener mXKKeypadNormalCustomListener = null;
	
	public XKEditText(Context context)
    {
        super(context);
        initialize(context);
    }
	
	public XKEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public XKEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }
    
    // 언어가 설정되지 않으면 기기의 기본 언어설정을 따라간다.
    private void AutoLanguageSet()
    {
    	// Example: device language "ko" gives 1 and "en" gives 2; only the language code is
    	// compared, not the country.
    	if(getResources().getConfiguration().locale.getLanguage().equals("ko"))
    		mXKLanguageType = 1;
    	else
    		mXKLanguageType = 2;
    }
    
    // 키보드가 올라오지 않도록 한다.
    private void hideSoftKeyboard(View view)
    {
    	// View type 3 leaves the window's soft input mode alone, because no keypad activity takes
    	// over the screen.
    	if(mXKViewType != 3)
    		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager imm = (InputMethodManager)XKEditText.super.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    private void initialize(Context context)
    {
		// SessioID를 설정한다.
    	mSessionID = String.valueOf(hashCode());
    	// Throws ClassCastException unless the view is built with an Activity context.
    	mActivity = (Activity)context;
    	// 키패드 타입 변수를 할당한다.
    	mXKType = 1;
    	// 입력 최대길이 변수를 할당한다.
    	mXKInputMaxLength = XKConstants.XKKeypadDefaultMaxLength;
    	// XKCoreWrapper 객체를 SessionID를 이용해 생성하고, SessionID와 1대1 관계가 성립되도록 한다.
    	mXKCoreWrapper = mCoreMap.get(String.valueOf(mSessionID));
    	
    	// A wrapper already stored under the same ID is reused; otherwise a new one is bound to
    	// this ID.
    	if(mXKCoreWrapper == null)
    		mXKCoreWrapper = new XKCoreWrapper(mSessionID);
    	
    	if (mCoreMap.containsKey(String.valueOf(mSessionID)))
    		mCoreMap.remove(String.valueOf(mSessionID));
    		
    	// After these steps the map holds exactly this view's wrapper under its ID.
    	mCoreMap.put(String.valueOf(mSessionID), mXKCoreWrapper);
    	mXKCoreWrapper.setUseSessionRefresh(true);
		
		// 이벤트를 등록한다.
		setEvent();
    }
    
    @Override
    protected void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
    	// Re-registers the wrapper after a detach removed it, and picks up any wrapper swapped in
    	// through setXKCoreWrapper.
    	mCoreMap.put(String.valueOf(mSessionID), mXKCoreWrapper);
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
    	// The entry is removed only if it is still this view's wrapper, so an entry another holder
    	// put under the same ID survives.
    	if (mCoreMap.get(String.valueOf(mSessionID)) == mXKCoreWrapper)
    		mCoreMap.remove(String.valueOf(mSessionID));
    	super.onDetachedFromWindow();
    }
    
    private void notifyStartKeypad()
    {
    	// The listener must be set and the view type must be 3; otherwise nothing happens and no
    	// keypad appears.
    	if(mXKKeypadNormalCustomListener != null && mXKViewType == 3)
    	{
    		XKParcelableParams params = new XKParcelableParams(mXKCoreWrapper,
    														   XKEditText.this,
    														   mActivity,
    														   mXKBlankLogoImage,
    														   mXKDimAlpha,
    														   mXKBackgroundColor);
    		mXKKeypadNormalCustomListener.keypadShouldShow(this, params);
    	}
    }
    
	@SuppressLint("ClickableViewAccessibility")
	private void setEvent()
	{
		// 버튼을 클릭 시 실행될 Event를 정의 합니다.
        setOnClickListener(new OnClickListener()
        {
        	@Override
			public void onClick(View v)
			{
        		mUseFocus = isFocusable();
        		mUseFocusableInTouchMode = isFocusableInTouchMode();
        		
        		// A field that is not focusable in either mode is made focusable and focused
        		// instead; the focus listener then opens the keypad, so one click does not launch
        		// it twice. The sampled false values stay in the fields, so setFocus turns
        		// focusability back off.
        		if(!(mUseFocus) && !(mUseFocusableInTouchMode))
        		{
        			setFocusableInTouchMode(true);
        			setFocusable(true);
        			requestFocus();
        		}
        		else
        		{	
					// 소프트웨어 키보드를 숨기기 위함
					hideSoftKeyboard(v);
	    			// 키패드를 출력
	    			startKeypad();
        		}
        	}
        });
        
        // 터치 처리 중에는 입력 타입을 해제하여 소프트웨어 키보드가 올라오지 않게 한다.
        setOnTouchListener(new OnTouchListener()
        {
        	@Override
        	public boolean onTouch(View v, MotionEvent event)
        	{
        		// The input type is cleared only while the touch is handled, so the base EditText
        		// does not raise the soft keyboard, and it is then restored. Returning true
        		// consumes the event, and clicks and focus changes come from the onTouchEvent call
        		// instead.
        		int type = getInputType();
        		
        		setInputType(InputType.TYPE_NULL);
        		onTouchEvent(event);
        		setInputType(type);
        		
        		return true;
        	}
        });
        
        setOnFocusChangeListener(new OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Losing focus does nothing; only gaining focus opens the keypad.
				if(hasFocus)
				{
					// 소프트웨어 키보드를 숨기기 위함
					hideSoftKeyboard(v);
	    			// 키패드를 출력
	    			startKeypad();
				}
			}
        });
	}
	
	/**************************** For API *******************************/
	
	public int getBackgroundAlpha()
	{
		return mXKBackgroundAlpha;
	}
	
	public int getBackgroundID()
	{
		return mXKBackgroundID;
	}
	
	public boolean getCaptureFunc()
	{
		return mCaptureFunc;
	}
	
	public Class getCustomFullView()
	{
		return mCustomClass;
	}
	
	/**
     * Returns data of unpacked string type.
     * @return Unpack data of string type
     */
	public String getData()
	{
		// An empty string, not null, is returned when no wrapper is set.
		String str = "";
		
		if(mXKCoreWrapper != null)
			str = mXKCoreWrapper.getUnpackedData();
		
		return str;
	}
	
	/**
     * Returns data of a byte array type
     * @return Unpacked data of the byte array type
     */
	public byte[] getDataByte()
	{
		// A zero-length array is returned when no wrapper is set.
		byte[] bytes = new byte[0];

		if(mXKCoreWrapper != null)
			bytes = mXKCoreWrapper.getUnpackedDataByte();
		  
		return bytes;
	}
	
	public String getDataE2E()
	{
		String str = "";
		
		if(mXKCoreWrapper != null)
			str = mXKCoreWrapper.getpackedData();
		
		return str;
	}
	
	public String getE2ESessionID()
	{
		// Unlike the data getters, this has no null check and needs a non-null wrapper.
		return mXKCoreWrapper.getE2ESessionID();
	}
	
	/**
     * Get a token value.
     * @return E2E token value
     */
	public String getE2EToken()
	{
		return mXKCoreWrapper.getE2EToken();
	}
	
	/**
     * Get the E2E address.
     * @return E2E address
     */
	public String getE2EURL()
	{
		return mE2EURL;
	}
	
	public String getEditHint()
	{
		return mEditHint;
	}
	
	/**
	 * The result comes from the wrapper and is an empty string when there is no wrapper.
	 */
	public String getEncryptedData(byte[] e2eSessionId)
	{
		String str = "";
		
		if(mXKCoreWrapper != null)
			str = mXKCoreWrapper.getEncryptedData(e2eSessionId);
		
		return str;
	}
	
	public String getExternalEncryptedData(String e2eSessionId, byte[] publicKey)
	{
		String str = "";
		
		if(mXKCoreWrapper != null)
			str = mXKCoreWrapper.getExternalEncryptedData(e2eSessionId, publicKey);
		
		return str;
	}
	
	/**
     * Returns a keypad ID.
     * @return A keypad ID
     */
	public String getKeypadID()
	{
		return mSessionID;
	}
	
	public int getKeypadMaxLength()
	{
		return mXKInputMaxLength;
	}
	
	public int getKeypadType()
	{
		return mXKType;
	}
	
	public int getKeypadViewType()
	{
		return mXKViewType;
	}
	
	public int getLayoutIdentifier()
	{
		return mLayoutIdentifier;
	}
	
	public String getMaskString()
	{
		return mMaskString;
	}
	
	public String getSubTitle()
	{
		return mSubTitle;
	}
	
	public boolean getTopViewOnOff()
	{
		return mTopViewOnOff;
	}
	
	public boolean getUseInputButton()
	{
		return mUseInputButton;
	}
	
	public View getViewIncludeEditText()
	{
		return mViewIncludeEditText;
	}

	/**
     * Returns XKCoreWrapper instance.
     * @return XKCoreWrapper instance
     */
	public XKCoreWrapper getXKCoreWrapper()
	{
		return mXKCoreWrapper;
	}
	
	public int getXKFullViewOrientation()
	{
		return mXKFullViewOrientation;
	}
	
	public XKKeypadActionListener getXKKeypadActionListener()
	{
		return mXKKeypadActionListener;
	}
	
	public XKKeypadCustomInterface getXKKeypadCustomInterface()
	{
		return mXKKeypadCustomInterface;
	}
	
	public XKKeypadCustomListener getXKKeypadCustomListener()
	{
		return mXKKeypadCustomListener;
	}
	
	public XKKeypadNormalCustomListener getXKKeypadNormalCustomListener()
	{
		return mXKKeypadNormalCustomListener;
	}
	
	public int getXKLanguageType()
	{
		return mXKLanguageType;
	}
	
	public void inputAutoComplete()
	{
		// Finishes the keypad screen with RESULT_OK and its own launch intent as the result data,
		// which reaches the host activity's onActivityResult.
		Intent intent = mXKKeypadViewActivity.getIntent();
		mXKKeypadViewActivity.setResult(Activity.RESULT_OK, intent);
		mXKKeypadViewActivity.finish();
	}
	
	public void inputCancel()
	{
		// Lets the keypad screen handle this the same way as a Back press.
		mXKKeypadViewActivity.onBackPressed();
	}
	
	public void inputComplete()
	{
		// Finishes without setting a result, unlike inputAutoComplete.
		mXKKeypadViewActivity.finish();
	}
	
	/**
     * Sets the background image and alpha value.
     * @param backgroundID  The background image ID.
     * @param alpha         Background alpha value.
     */
	public void setBackground(int backgroundID, int alpha)
	{
		mXKBackgroundID		= backgroundID;
		mXKBackgroundAlpha	= alpha;
	}
	
	/**
     * Sets the blank logo image.
     * @param logoImage  Logo image
     */
	public void setBlankLogoImage(Drawable logoImage)
	{
		mXKBlankLogoImage = logoImage;
	}
	
	public void setCaptureFunc(boolean func)
	{
		mCaptureFunc = func;
	}
	
	public void setCustomFullView(Class type)
	{
		mCustomClass = type;
	}
	
	/**
     * Set the E2E address.
     * @param url E2E address
     */
	public void setE2EURL(String url)
	{
		mE2EURL = url;
	}
	
	public void setEditHint(String hint)
	{
		mEditHint = hint;
	}
	
	/**
	 * Restores the focus flags recorded by the last click, reversing the change that click may
	 * have made.
	 */
	public void setFocus()
	{
		setFocusableInTouchMode(mUseFocusableInTouchMode);
		setFocusable(mUseFocus);
	}
	
	public void setLayoutIdentifier(int layoutID)
	{
		mLayoutIdentifier = layoutID;
	}
	
	public void setMaskString(String maskString)
	{
		mMaskString = maskString;
	}
	
	public void setSubTitle(String title)
	{
		mSubTitle = title;
	}
	
	/**
     * Toggles the topview visibility.
     * @param visibility Set it to false to hide the topview or true to show
     */
	public void setTopViewOnOff(boolean visibility)
	{
		mTopViewOnOff = visibility;
	}
	
	public void setUseInputButton(boolean yn)
	{
		mUseInputButton = yn;
	}
	
	public void setViewIncludeEditText(View view)
	{
		mViewIncludeEditText = view;
	}
	
	/**
     * Set the keypad background color.
     * @param backgroundColor  Background color
     */
	public void setXKBackgroundColor(int backgroundColor)
	{
		mXKBackgroundColor = backgroundColor;
	}
	
	/**
     * Set the XKCoreWrapper instance.
     * @param coreWrapper XKCoreWrapper instance
     */
	public void setXKCoreWrapper(XKCoreWrapper coreWrapper)
	{
		// The map entry is not changed here; it is replaced only on the next attach.
		mXKCoreWrapper = coreWrapper;
	}
	
	public void setXKDimAlpha(float dimAlpha)
	{
		mXKDimAlpha = dimAlpha;
	}
	
	public void setXKFullViewOrientation(int orientation)
	{
		mXKFullViewOrientation = orientation;
	}
	
	public void setXKKeypadActionListener(XKKeypadActionListener listener)
	{
		mXKKeypadActionListener = listener;
	}
	
	public void setXKKeypadCustomInterface(XKKeypadCustomInterface customInterface)
	{
		mXKKeypadCustomInterface = customInterface;
	}
	
	public void setXKKeypadCustomListener(XKKeypadCustomListener listener)
	{
		mXKKeypadCustomListener = listener;
	}
	
	/**
     * Set the keypad maximum input length.
     * @param keypadMaxLength  Maximum input length supported by the keypad
     */
	public void setXKKeypadMaxLength(int keypadMaxLength)
	{
		mXKInputMaxLength = keypadMaxLength;
	}
	
	public void setXKKeypadNormalCustomListener(XKKeypadNormalCustomListener listener)
	{
		mXKKeypadNormalCustomListener = listener;
	}
	
	/**
     * Set the keypad running type.
     * @param keypadType  Keypad running type
     */
	public void setXKKeypadType(int keypadType)
	{
		mXKType = keypadType;
	}
	
	public void setXKKeypadViewActivity(Activity activity)
	{
		mXKKeypadViewActivity = activity;
	}
	
	public void setXKLanguageType(int languageType)
	{
		mXKLanguageType = languageType;
	}
	
	public void setXKViewType(int type)
	{
		mXKViewType = type;
	}
	
	public void startKeypad()
	{
		// View type 3 shows no activity or progress dialog and only passes parameters to the
		// normal custom listener.
		if(mXKViewType == 3)
		{
			notifyStartKeypad();
		}
		else
		{
			KeypadLaunchTask mTask = new KeypadLaunchTask(XKEditText.this);
			// The thread pool executor lets the task run alongside other AsyncTasks and not wait
			// on the serial executor.
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/******************************************************************/
	
	private class KeypadLaunchTask extends AsyncTask<Void, Void, Void>
	{
		private Intent launchIntent = null;
		private ProgressDialog progressDialog = null;
		private XKEditText editText;
		
		public KeypadLaunchTask(XKEditText text)
		{
			this.editText = text;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			XKParcelableParams mParams = new XKParcelableParams(mXKCoreWrapper,
																editText,
																mActivity,
																mXKBlankLogoImage,
																mXKDimAlpha,
																mXKBackgroundColor);
			// Example: view type 1 opens XKKeypadFullView, types 2 and 3 open mCustomClass, and 0
			// or any other value opens XKKeypadView.
			if(mXKViewType == 1)
				launchIntent = new Intent(mActivity, XKKeypadFullView.class);
			else if(mXKViewType == 2)
				launchIntent = new Intent(mActivity, mCustomClass);
			else if(mXKViewType == 3)
				launchIntent = new Intent(mActivity, mCustomClass);
			else
				launchIntent = new Intent(mActivity, XKKeypadView.class);
				
			// CLEAR_TOP with SINGLE_TOP brings an already running keypad activity to the front and
			// does not stack a second one.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.putExtra(XKConstants.XKKeypadParcelableParams, mParams);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// The request code lets the host activity tell the keypad result apart in
			// onActivityResult.
			mActivity.startActivityForResult(launchIntent, XKConstants.XKKeypadRequestCode);
			// The dialog exists only for view types other than 3, matching the check in
			// onPreExecute.
			if(mXKViewType != 3)
				progressDialog.dismiss();
			
			this.cancel(true);
			
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled()
		{
			// Reached when the dialog is cancelled before the intent is ready; AsyncTask then
			// skips onPostExecute, so no keypad is launched.
			if(mXKViewType != 3)
				progressDialog.dismiss();
			
			this.cancel(true);
			super.onCancelled();
		}

		@Override
		protected void onPreExecute()
		{
			// The language is resolved here on the UI thread, before the dialog message is chosen
			// from it.
			if(mXKLanguageType == 0)
				AutoLanguageSet();
			
			if(mXKViewType != 3)
			{
				progressDialog = new ProgressDialog(mActivity);
				if(mXKLanguageType == 1)
					progressDialog.setMessage("보안키패드를 호출합니다");
				else
					progressDialog.setMessage("Call the keypad.");
				progressDialog.setIndeterminate(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(true);
				// Back press cancels the dialog, which cancels the task and leads to onCancelled.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		        {
		        	// 프로그래스 다이얼로그가 취소되었을 때 호출됨.
		            @Override
		            public void onCancel(DialogInterface arg0)
		            {
		                arg0.dismiss();
		                cancel(true);
		            }
		        });
				progressDialog.show();
			}

			super.onPreExecute();
		}
		
	}
}
