package com.nortevia.xecurekeypad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public 	class XKQwertyKeypad {
	/* Keypad Key Index */
	private		final	int  			QWERTY_KEYPAD_SHIFT_INDEX  					= 33;
	private		final	int		 		QWERTY_KEYPAD_SPACE_INDEX  					= 42;
	private		final	int		 		QWERTY_KEYPAD_DELETE_INDEX 					= 43;
	private		final	int		 		QWERTY_KEYPAD_REFRESH_INDEX				= 44;
	private 	final 	int				QWERTY_KEYPAD_SYMBOL_INDEX					= 45;
	private     final   int             QWERTY_KEYPAD_COMPLETE_INDEX				= 47;
	
	private		final	int  			QWERTY_KEYPAD_FUNCTION_KEY_COUNT 			= 6;
	private     final   int             QWERTY_KEYPAD_NUMBER_KEY_COUNT				= 10;
	private		final	int		 		QWERTY_KEYPAD_QWERTY_KEY_COUNT   			= 26;
	private     final   int             QWERTY_KEYPAD_SYMBOL_KEY_COUNT				= 32;
	private     final   int             QWERTY_KEYPAD_NUMBER_BLANK_COUNT 			= 1;
	private     final   int             QWERTY_KEYPAD_QWERTY_BLANK_COUNT 			= 5;
	private     final   int             QWERTY_KEYPAD_SYMBOL_BLANK_COUNT 			= 10;
	private		final	int             QWERTY_KEYPAD_KEY_COUNT						= QWERTY_KEYPAD_QWERTY_KEY_COUNT + QWERTY_KEYPAD_NUMBER_KEY_COUNT;
	private     final   int             QWERTY_KEYPAD_BLANK_COUNT					= QWERTY_KEYPAD_NUMBER_BLANK_COUNT + QWERTY_KEYPAD_QWERTY_BLANK_COUNT;
	
	/** 언어 구분 **/
	private     int             		mXKLanguageType						= 0;
	
	/** 화면 구분 **/
    private		int						mXKViewType							= 0;
    
    /** 키패드의 열과 행의 개수 **/
    private		int						mKeypadRowCount						= 0;
    private		int						mKeypadColumnCount 					= 0;
    
    /** keypad index **/
    private		int[]					mXKKeypadIndex 						= null;
    
    /** Keypad Size **/
    private		int						mXKKeypadHeight						= 0;
    private		int						mXKKeyWidth							= 0;
    private 	int						mXKKeyHeight						= 0;
    
    private		int						mXKKeyWidthMargin					= 0;
    private		int						mXKKeyHeightMargin					= 0;
    
    /** PopupWindow BackgroundID **/
    private		int						mPopupWindowBackgroundID			= 0;
    
    /** keypad index text **/
    private		String[]				mXKKeypadIndexText 					= null;
    
    /** 키패드 symbol key mode **/
    private 	boolean					mSymbolMode							= false;
    
    /** 키패드 shift mode **/
    private		boolean					mShiftMode							= false;
    
    private		ImageView				mInputImageView						= null;
	private		Drawable				mXKBlankLogoImage					= null;
    private     XKEditText              mXKEditText                          = null; //설정 XKEditText 객체 변수
    private     EditText                mDummyEditText                      = null;
    private		StringBuffer 			mDummyBuffer						= new StringBuffer();
    private     XKCoreWrapper           mXKCoreWrapper                      	= null; //XKCoreWrapper 객체 변수
    private		XKKeypadInterface		mXKKeypadInterface					= null;
    private		XKKeypadResources		mXKKeypadResources					= null;
    private 	XKKeypadTopLayout		mXKKeypadTopLayout					= null;
    private		Timer					mInputKeyTimer						= null;
    
    /* Keypad PopupWindow */
	private 	PopupWindow 			mXKPopupWindow 						= null;
	
    private		ArrayList<LinearLayout> mKeypadLayoutList					= null;
    private		ArrayList<XKKeyButton>	mXKKeyList							= null;
    private		XKKeyButton				mShiftButton						= null;
    private		XKKeyButton				mDeleteButton						= null;
    private		XKKeyButton				mRefreshButton						= null;
    private 	XKKeyButton 			mSymbolButton 						= null;
    private     XKKeyButton             mCompleteButton                     = null;
    
    /** Activity Context **/
    private		Context					mContext							= null;
    private		Activity				mActivity							= null;
    
    /** 마스킹 문자 **/
    private 	String					mMaskLetter							= null;
	
	/** 키패드 콜백 인터페이스 **/
	private 	XKKeypadActionListener 	mKeypadActionListener 				= null;
	
	public XKQwertyKeypad(Context context) {
	    
		this.mContext = context;
		// The Context must be an Activity, or this cast throws.
		this.mActivity = (Activity) this.mContext;
		
	}
	
	/**
	 * 키패드 버튼들의 포커스를 해제하는 메서드<br>
	 * @param none
	 * @return none
	 */
	private void clearButtonFocus() {
		
		// This requires initKeypadButton to have run, since mXKKeyList is null before it.
		for(int i = 0; i < this.mXKKeyList.size(); i++) {
			
			this.mXKKeyList.get(i).clearFocus();
			
		}
		
	}
	
	/**
	 * 알파벳 키패드의 각 버튼의 layout params를 설정하는 메서드<br>
	 * @param none
	 * @return none
	 */
	private void initKeypadButton() {
		
	    /** Display 비율 설정 **/
		float RatioP = 0.20f, RatioL = 0.4f;
		
		int Ratio = 0;
		int ImageHeightP = 41, ImageHeightL = 50;
		int ImageHeightRatio = 0;
		
		if(this.mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    
			Ratio = (int)(RatioP * 100);
			ImageHeightRatio = ImageHeightP;
			
		} else {
		    
		    Ratio = (int)(RatioL * 100);
		    ImageHeightRatio = ImageHeightL;
		    
		}
		
		/** Display 객체 생성 **/
	    DisplayMetrics metrics = new DisplayMetrics();
	    this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    /** Display 너비를 구한다. **/
	    int dispWidth = metrics.widthPixels;
	    int dispHeight = metrics.heightPixels;
	    
	    /** 각 버튼의 margin값 비율로 곱함 **/
	    this.mXKKeyWidthMargin = (dispWidth * Ratio) / 100;
	    this.mXKKeyWidthMargin /= 100;
	    
	    this.mXKKeyHeightMargin = (dispHeight * Ratio) / 100;
	    this.mXKKeyHeightMargin /= 100;
	    
	    /** 키패드 전체 크기 **/
	    mXKKeypadHeight = (dispHeight * ImageHeightRatio) / 100;
	    
	    /** Keypad 각 버튼의 height 크기 **/
	    this.mXKKeyHeight = (this.mXKKeypadHeight - ((this.mKeypadRowCount + 1) * this.mXKKeyHeightMargin)) / this.mKeypadRowCount;
	    
	    /** Keypad 각 버튼의 Width 크기 **/
	    this.mXKKeyWidth = (dispWidth - ((this.mKeypadColumnCount + 1) * this.mXKKeyWidthMargin)) / this.mKeypadColumnCount;
	    
	    /** 언어별 키패드 버튼들을 담을 ArrayList 선언 **/
	    this.mXKKeyList = new ArrayList<XKKeyButton>();
	    
	    /** 각 기능 키의 크기를 지정하기 위한 Layout Params **/
		LinearLayout.LayoutParams 	mKeyButtonLayoutParams 	= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, this.mXKKeyHeight);
		
		mKeyButtonLayoutParams.weight = 1;
		mKeyButtonLayoutParams.gravity = Gravity.CENTER;
		
		/** Qwerty 각 기능 키의 객체 생성 **/
		this.mRefreshButton = new XKKeyButton(this.mContext);
		this.mDeleteButton = new XKKeyButton(this.mContext);
		this.mCompleteButton = new XKKeyButton(this.mContext);
		this.mShiftButton = new XKKeyButton(this.mContext);
		this.mSymbolButton = new XKKeyButton(this.mContext);
		
		// The same params object is shared by refresh, shift and symbol. Any later change to it
		// affects all three.
		mKeyButtonLayoutParams.rightMargin = this.mXKKeyWidthMargin;
		
		/** 각 기능 키의 레이 아웃 파라미터 설정 **/
		this.mRefreshButton.setLayoutParams(mKeyButtonLayoutParams);
		this.mShiftButton.setLayoutParams(mKeyButtonLayoutParams);
		this.mSymbolButton.setLayoutParams(mKeyButtonLayoutParams);
		
		/** Delete, Complete Button Layout Params **/
		mKeyButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, this.mXKKeyHeight);
		
		mKeyButtonLayoutParams.weight = 1;
		mKeyButtonLayoutParams.gravity = Gravity.CENTER;
		mKeyButtonLayoutParams.rightMargin = 0;
		mKeyButtonLayoutParams.leftMargin = this.mXKKeyWidthMargin;
		
	    this.mCompleteButton.setLayoutParams(mKeyButtonLayoutParams);
	    this.mDeleteButton.setLayoutParams(mKeyButtonLayoutParams);
	    
		/** 키패드 레이아웃에 Add하기 위한 빈 버튼 객체 생성 **/
		XKKeyButton tempKeyButton = null;
		
		/** 스페이스 키까지의 빈 버튼을 생성한 후 Layout Params 설정하고
		 *  버튼들을 모두 모은 ArrayList에 add 시킨다. */
		for(int j = 0; j < this.QWERTY_KEYPAD_SPACE_INDEX + 1; j++) {
			
			mKeyButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, this.mXKKeyHeight);
			mKeyButtonLayoutParams.weight = 1;
			mKeyButtonLayoutParams.gravity = Gravity.CENTER;
			
			// The first button of each row and the space key get no left margin, because row
			// padding already supplies the outer gap.
			if(j % this.mKeypadColumnCount == 0 || j == QWERTY_KEYPAD_SPACE_INDEX) {
				
				mKeyButtonLayoutParams.leftMargin = 0;
				
			} else {
				
				/** 버튼간 간격을 주기 위해 margin 값 설정 **/
				mKeyButtonLayoutParams.leftMargin = this.mXKKeyWidthMargin;
				
			}
			
			/** 빈 버튼 객체 생성 및 Layout Params 설정 **/
			tempKeyButton = new XKKeyButton(this.mContext);
			
			tempKeyButton.initKeyButton();
			tempKeyButton.setLayoutParams(mKeyButtonLayoutParams);
			
			/** 버튼을 모은 ArrayList에 add **/
			this.mXKKeyList.add(tempKeyButton);
			
		}
		
	}
	
	private void inputCancel() {
		
		if(this.mInputKeyTimer != null) {
			
			this.mInputKeyTimer.cancel();
			this.mInputKeyTimer.purge();
			this.mInputKeyTimer = null;
			
		}
		
		this.mXKKeypadInterface.clearIndex();
		
		if(this.mXKKeypadTopLayout != null && this.mXKEditText.getE2EURL() != null) {
			
			/** 키패드 Top 타이머 종료 **/
			this.mXKKeypadTopLayout.endSessionTimer();
			
		}
		
		// View type 3 stays open. Every other type finishes the Activity with a result.
		if(this.mXKViewType != 3) {
			
			Intent resultIntent = this.mActivity.getIntent();

		    this.mActivity.setResult(Activity.RESULT_CANCELED, resultIntent);
			this.mActivity.finish();
			
		} 
		
	}
	
	private void inputComplete() {
		
		String strE2EURL = this.mXKEditText.getE2EURL();
		
		if(this.mXKKeypadTopLayout != null && strE2EURL != null) {
			
			/** 키패드 Top 타이머 종료 **/
			this.mXKKeypadTopLayout.endSessionTimer();
			
		}
		
		// 키패드 콜백 인터페이스 있으면 콜백 호출
		if(this.mKeypadActionListener != null) {
			
			this.mKeypadActionListener.onCompletePressed();
			
		}
		
		if(this.mXKViewType != 3) {
			
    		/** Return Intent 생성 **/
		    Intent resultIntent = this.mActivity.getIntent();
            
		    /** Current Activity의 결과값을 OK로 설정 **/
		    this.mActivity.setResult(Activity.RESULT_OK, resultIntent);
            
		    /** Current Activity 종료 **/
            this.mActivity.finish();
            
		}
		
	}
	
	/**
	 * 블랭크 인덱스인지 확인하기 위한 메서드<br>
	 * @param blankIndex			블랭크 인덱스 값이 들어있는 배열
	 * @param blankCount			블랭크 인덱스 개수
	 * @param compareValue			인덱스 값
	 * @return boolean				블랭크 인덱스 여부 확인 결과
	 */
	private boolean isBlankIndex(int[] blankIndex, int blankCount, int compareValue) {
		
		boolean isBlank = false;
		
		for(int k = 0; k < blankCount; k++) {
			
			if(blankIndex[k] == compareValue) {
				
				isBlank = true;
				break;
				
			}
			
		}
		
		return isBlank;
		
	}
	
	/**
	 * 키패드 이미지 리사이징<br>
	 * @param nImageID			리소스 이미지 ID
	 * @param newWidth			변경할 너비
	 * @param newHeight			변경할 높이
	 * @return Drawable			리사이징된 이미지, 실패 시 null
	 */
	private Drawable resizeBackgroundImage(int nImageID, int newWidth, int newHeight) {
		Drawable newdrawable = null;
	    Bitmap srcbitmap = null, resizedbitmap = null;
	    
	    try {
	    	BitmapFactory.Options opt = new BitmapFactory.Options();
	    	opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    	
	    	srcbitmap = BitmapFactory.decodeResource(this.mActivity.getResources(), nImageID, opt);
	    
	    	// A bad or missing resource ID, or a size of zero or less, makes decoding or scaling
	    	// fail. The caller then receives null instead of an exception.
	    	resizedbitmap = Bitmap.createScaledBitmap(srcbitmap, newWidth, newHeight, true);
	    	
	    	newdrawable = new BitmapDrawable(this.mActivity.getResources(), resizedbitmap);
	    	
	    } catch (IllegalArgumentException e) {
	    	newdrawable = null;
	    } catch (NullPointerException e) {
	    	newdrawable = null;
	    }
	    
	    return newdrawable;
	}

	private void setButtonImage(Button completeButton, Button cancelButton) {
		LinearLayout editTextLayout;
		LinearLayout.LayoutParams editTextLayoutParams;
		
		int buttonWidth = 0, buttonHeight = 0;
		
		editTextLayout = (LinearLayout) this.mActivity.findViewById(
				this.mActivity.getResources().getIdentifier("edittext_layout", "id", this.mActivity.getPackageName()));
		editTextLayoutParams = (android.widget.LinearLayout.LayoutParams) editTextLayout.getLayoutParams();
		
		buttonHeight = editTextLayoutParams.height;
		
		if(this.mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			LinearLayout.LayoutParams cancelButtonParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
				
			/** Display 객체 생성 **/
		    DisplayMetrics metrics = new DisplayMetrics();
		    this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    
			int width = metrics.widthPixels;
			
			// In landscape, each input button gets half of the 2/7 share of the width left after
			// margins, matching the 5:2 weights set in setButtonLayout.
			buttonWidth = (((width * 2 / 7) - editTextLayoutParams.leftMargin  - editTextLayoutParams.rightMargin * 2 - cancelButtonParams.leftMargin) / 2);
			
		} else if(this.mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			float scale = this.mActivity.getResources().getDisplayMetrics().density;
			
			// In portrait, the button is a fixed 163 dp wide, converted to pixels by the screen
			// density.
			buttonWidth = (int)(163 * (scale));
			buttonHeight = editTextLayoutParams.height;
			
		}
		
		Resources	pkgResources = this.mActivity.getResources();
		
		String packageName = this.mActivity.getPackageName();
		String ImageName = null;
		
		if(this.mXKLanguageType == 1) {
			
			ImageName = "fullview_ok";
			
		} else {
			
			ImageName = "fullview_ok_e";
			
		}
		
		int ResID = pkgResources.getIdentifier(ImageName, "drawable", packageName);
		
		Drawable tempImage = resizeBackgroundImage(ResID, buttonWidth, buttonHeight);
		
		if(tempImage != null) {
			
			completeButton.setBackground(tempImage);
			completeButton.setVisibility(Button.VISIBLE);
			
		} else {
			
			completeButton.setVisibility(Button.GONE);
			
		}
		
		if(this.mXKLanguageType == 1) {
			
			ImageName = "fullview_cancel";
			
		} else {
			
			ImageName = "fullview_cancel_e";
			
		}
		
		ResID = pkgResources.getIdentifier(ImageName, "drawable", packageName);
		
		tempImage = resizeBackgroundImage(ResID, buttonWidth, buttonHeight);
		
		if(tempImage != null) {
			
			cancelButton.setBackground(tempImage);
			cancelButton.setVisibility(Button.VISIBLE);
			
		} else {
			
			cancelButton.setVisibility(Button.GONE);
			
		}
		
	}
	
	private void setButtonLayout() {
		
		LinearLayout editTextButtonLayout, inputButtonLayout, editTextLayout;
		Configuration config = this.mActivity.getResources().getConfiguration();
		Button completeButton, cancelButton;
		LinearLayout.LayoutParams editTextLayoutParams;
		LinearLayout.LayoutParams inputButtonLayoutParams;
		LinearLayout.LayoutParams completeButtonParams, cancelButtonParams;
		float scale;
		
		/** Input Button Layout을 담고있는 Edittext button layout 검색 **/
		editTextButtonLayout = (LinearLayout) this.mActivity.findViewById(
				this.mActivity.getResources().getIdentifier("edittext_button_layout", "id",	this.mActivity.getPackageName()));
		
		/** Edittext button layout의 child view중 이전에 생성한 button layout View 객체 반환 **/
		inputButtonLayout = (LinearLayout) editTextButtonLayout.findViewWithTag("input_button_layout");
		
		/** 태그가 지정된 이전 버튼 레이아웃 View 객체가 있을 경우 처리 **/
		if(inputButtonLayout != null) {
			
			/** 이전에 생성한 button layout View 객체를 remove **/
			editTextButtonLayout.removeView(inputButtonLayout);
			
		}
		
		/** Edittext 영역의 layout과 layout params를 가져온다 **/
		editTextLayout = (LinearLayout) this.mActivity.findViewById(
				this.mActivity.getResources().getIdentifier("edittext_layout", "id",
						this.mActivity.getPackageName()));
		editTextLayoutParams = (android.widget.LinearLayout.LayoutParams) editTextLayout.getLayoutParams();
		
		/** 버튼을 포함할 button layout 객체 생성 후 horizontal orientation setting **/
		inputButtonLayout = new LinearLayout(this.mActivity);
		inputButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		/** completeButton 생성 **/
		completeButton = new Button(this.mActivity);
		
		/** cancelButton 생성 **/
		cancelButton = new Button(this.mActivity);
		
		/** input complete, cancel button에 대해 태그 설정 **/
		completeButton.setTag("input_complete_button");
		cancelButton.setTag("input_cancel_button");
		
		int Orientation = config.orientation;
		
		/** 단말 가로 모드 일때 버튼 레이아웃 설정 **/
		if(Orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
    	    editTextButtonLayout.setOrientation(LinearLayout.HORIZONTAL); //edittext button layout은 horizontal orientation
    	    
    	    editTextLayoutParams.width = 0;
    	    editTextLayoutParams.weight = 5.0f;
    	    
    	    editTextLayout.setLayoutParams(editTextLayoutParams);
    	    
    	    /** layout width를 weight 기반으로 각각 설정 **/
    		inputButtonLayoutParams = new LinearLayout.LayoutParams(0, editTextLayoutParams.height, 2.0f);
    		inputButtonLayoutParams.rightMargin = editTextLayoutParams.rightMargin;
    		
    		inputButtonLayout.setLayoutParams(inputButtonLayoutParams);
    		inputButtonLayout.setGravity(Gravity.CENTER);
    		
    		/** cancelButton layout params setting **/
    		cancelButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
    		cancelButton.setLayoutParams(cancelButtonParams);
    		
    		/** completeButton layout params setting **/
    		completeButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

    		scale = this.mActivity.getResources().getDisplayMetrics().density;
    		
    		completeButtonParams.leftMargin = (int)(5 * scale);
    		completeButton.setLayoutParams(completeButtonParams);
    		
    		/** Input button을 담을 button layout에 각각의 버튼 add **/
    		inputButtonLayout.addView(cancelButton);
			inputButtonLayout.addView(completeButton);
			
		} else if(Orientation == Configuration.ORIENTATION_PORTRAIT) { //단말 세로 모드 일때 버튼 레이아웃 설정 
			
			/** edittext button layout is VERTICAL orientation **/
    	    editTextButtonLayout.setOrientation(LinearLayout.VERTICAL);
    	    
    	    editTextLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    	    editTextLayoutParams.weight = 0;
    	    
    	    editTextLayout.setLayoutParams(editTextLayoutParams);
    		
    		/** button layout의 크기와 margin 설정 **/
    		inputButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, editTextLayoutParams.height);
    		inputButtonLayoutParams.leftMargin = editTextLayoutParams.leftMargin;
    		inputButtonLayoutParams.rightMargin = editTextLayoutParams.rightMargin;
    		
    		scale = this.mActivity.getResources().getDisplayMetrics().density;
    		
    		inputButtonLayoutParams.topMargin = (int)(10 * scale);
    		
    		inputButtonLayout.setLayoutParams(inputButtonLayoutParams);
    		inputButtonLayout.setGravity(Gravity.CENTER);
    		
    		/** cancelButton layout params setting **/
    		cancelButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		cancelButton.setLayoutParams(cancelButtonParams);
    		
    		/** completeButton layout params setting **/
    		completeButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		
    		scale = this.mActivity.getResources().getDisplayMetrics().density;
    		
    		completeButtonParams.leftMargin = (int)(4 * scale);
    		completeButton.setLayoutParams(completeButtonParams);    		
    		
    		/** Input button을 담을 button layout에 각각의 버튼 add **/
    		inputButtonLayout.addView(cancelButton);
			inputButtonLayout.addView(completeButton);
			
		}
		
		/** Input button layout에 태그 설정 **/
		inputButtonLayout.setTag("input_button_layout");
		
		/** 부모 View에 inputButtonLayout를 추가시킨다 **/
		editTextButtonLayout.addView(inputButtonLayout);
		
		setButtonImage(completeButton, cancelButton);
		
	}
	
	/**
	 * 타입별 문자 버튼의 이미지 삽입<br>
	 * @param 없음
	 * @return 없음
	 */
	private void setCharacterButtonImages() {
		
		int [] QwertyImageIDs 		= null;
		int [] ClickedImageIDs		= null;
		
	    int index = 0;
	    int textIndex = 0;
	    int ImageIndex = 0;
	    String[] CharacterIDs_K = {
	    		"ㅂ", "ㅈ", "ㄷ", "ㄱ", "ㅅ",
	    		"요", "여", "야", "애", "에",
	    		"ㅁ", "ㄴ", "ㅇ", "ㄹ", "ㅎ", 
	    		"오", "어", "아", "이",
	    		"ㅋ", "ㅌ", "ㅊ", "ㅍ",
	    		"유", "우", "으" };
	    
		/** 언어별 각각의 키 이미지의 ID를 각각 불러옴 **/
		if (this.mShiftMode) {
			
			QwertyImageIDs = this.mXKKeypadResources.getUpperQwertyImageIDs();
			ClickedImageIDs = this.mXKKeypadResources.getClickedUpperQwertyImageIDs();
			
			// Label text for upper-case letters begins at offset 36 (10 + 26). Lower-case labels
			// begin at offset 10.
			textIndex = this.QWERTY_KEYPAD_NUMBER_KEY_COUNT + this.QWERTY_KEYPAD_QWERTY_KEY_COUNT;
			
		} else {
			
			QwertyImageIDs = this.mXKKeypadResources.getLowerQwertyImageIDs();
			ClickedImageIDs = this.mXKKeypadResources.getClickedLowerQwertyImageIDs();
			
			textIndex = this.QWERTY_KEYPAD_NUMBER_KEY_COUNT;
			
		}
			
		// Character cells start after the numeric row plus its one blank (10 + 1 = 11) and stop
		// before space (42). ImageIndex advances only on non-blank cells, so it always maps to the
		// next letter image and Korean label.
		for(int i = this.QWERTY_KEYPAD_NUMBER_KEY_COUNT + this.QWERTY_KEYPAD_NUMBER_BLANK_COUNT;
				i < this.QWERTY_KEYPAD_SPACE_INDEX; 
				i++) {
			
			this.mXKKeyList.get(i).setShiftMode(this.mShiftMode);
			this.mXKKeyList.get(i).setSymbolMode(this.mSymbolMode);
			
			index = i;
			
			if(this.mXKKeyList.get(i).getIndex() == -1) {
			
				Drawable TempBlankImage;
				
				if(this.mXKBlankLogoImage == null) {
				    
					TempBlankImage = resizeBackgroundImage(this.mXKKeypadResources.getBlankImageID(), this.mXKKeyWidth, this.mXKKeyHeight);
					
				} else {
				    
					TempBlankImage = this.mXKBlankLogoImage;
					
				}
				
				if(TempBlankImage == null) {
				    
					this.mXKKeyList.get(i).setWidth(this.mXKKeyWidth);
					this.mXKKeyList.get(i).setHeight(this.mXKKeyHeight);
					
				}
				
				this.mXKKeyList.get(i).setBackground(TempBlankImage);
				this.mXKKeyList.get(i).setContentDescription(null);
				
			} else {
				
				Drawable TempImage = resizeBackgroundImage(QwertyImageIDs[ImageIndex], this.mXKKeyWidth, this.mXKKeyHeight);
				
				/** 키패드 버튼에 버튼 이미지 삽입 **/
				this.mXKKeyList.get(index).setBackground(TempImage);
				this.mXKKeyList.get(index).setClickedImageID(ClickedImageIDs[ImageIndex]);
				// The index text is joined with the Korean jamo at the same position, giving a
				// two-part accessibility description for each letter key.
				this.mXKKeyList.get(index).setContentDescription(this.mXKKeypadIndexText[textIndex] + CharacterIDs_K[ImageIndex]);
				
				ImageIndex++;
				textIndex++;
				
			}
			
			/** 키패드 버튼의 PopupWindow 설정 **/
			setPopupWindow(this.mXKKeyList.get(index));
			
		}
		
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void setClickedEvent() {
		boolean useButton = false;
		
		useButton = this.mXKEditText.getUseInputButton();
		
		/** Input button을 사용할 경우에만 complete, cancel button에 대해 clicked event 설정 **/
	    if(this.mXKViewType == 1 && useButton) {
	    	Button completeButton, cancelButton;
	    	LinearLayout editTextButtonLayout;
	    	
	    	/** Edittext button layout의 포함된 컨트롤 객체를 찾기위한 linear layout 객체 검색 **/
	    	editTextButtonLayout = (LinearLayout) this.mActivity.findViewById(
	    			this.mActivity.getResources().getIdentifier("edittext_button_layout", "id",
	    					this.mActivity.getPackageName()));
	    	
	    	/** Edittext button layout의 child view tag로 부터 input complete, cancel button 객체 반환 **/
	    	completeButton = (Button) editTextButtonLayout.findViewWithTag("input_complete_button");
	    	cancelButton = (Button) editTextButtonLayout.findViewWithTag("input_cancel_button");
	    	
	    	if(completeButton != null) {
	    		
	    		completeButton.setOnClickListener(new View.OnClickListener() {
	    			
					@Override
					public void onClick(View v) {
						
						inputComplete();
						
					}
	    			
	    		});
	    		
	    		completeButton.setOnTouchListener(mFunctionTouchEvent);
	    		
	    	}
	    	
	    	if(cancelButton != null) {
	    		
	    		cancelButton.setOnClickListener(new View.OnClickListener() {
	    			
					@Override
					public void onClick(View v) {
						
						inputCancel();
						
					}
	    			
	    		});
	    		
	    		cancelButton.setOnTouchListener(mFunctionTouchEvent);
	    		
	    	}
	    	
	    }
		
		/** 문자 버튼 Clicked event listener **/
		for(int i = 0; i < this.mXKKeyList.size(); i++) {
			
			XKKeyButton tempButton = this.mXKKeyList.get(i);
			
			if(tempButton.getIndex() == -1) {
				
				tempButton.setOnClickListener(null);
				tempButton.setClickable(false);
				
				continue;
				
			}
			
			tempButton.setClickable(true);
			
			/** 키패드 버튼의 Click 이벤트 설정 **/
			tempButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					int maxLength = mXKEditText.getKeypadMaxLength();
					
					// The Handler is created on the click thread, so the timer callback changes
					// the image view on the UI thread rather than on the Timer thread.
					final Handler handler = new Handler();
					
					// When the input length has reached the maximum, the press is dropped before
					// anything is recorded or masked.
					if(mXKCoreWrapper.getIndexCount() == maxLength) {
					    
						return;
						
					}
					
					// Each key press cancels any pending reset and restarts a 3-second timer. When
					// it fires, the top input image goes back to the default space image.
					if(mInputKeyTimer != null) {
						
						mInputKeyTimer.cancel();
						mInputKeyTimer.purge();
						mInputKeyTimer = null;
						
					}
					
					mInputKeyTimer = new Timer();
					
					TimerTask KeyClickTask = new TimerTask() {

						@Override
						public void run() {
							handler.post(new Runnable() {

								@Override
								public void run() {
									
									/** 3초 후 입력 이미지를 원래 이미지로 변경한다. **/
									if(mXKKeypadTopLayout != null) {
										
										mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
										
									}
									
								}

							});
							
						}
						
					};
					
					mInputKeyTimer.schedule(KeyClickTask, 3000);
					
					XKKeyButton tempButton = (XKKeyButton) v;
					
					/** 키패드 버튼을 클릭 했을 경우 이미지 변경 **/
					if(mXKKeypadTopLayout != null) {
						
						mInputImageView.setImageResource(tempButton.getClickedImageID());
						
					}
					
					mXKKeypadInterface.getIndexData(tempButton);
					
	    			/** 화면 구분에 따라 처리하는 부분 **/
	    			if(mXKViewType == 1 || mXKViewType == 2) {
							
						// An empty or null mask string falls back to "*". One mask unit is added
						// for each key press.
						if(mMaskLetter != null && mMaskLetter.length() != 0) {
							
		    				mDummyBuffer.append(mMaskLetter);
		    				
						} else {
							
							mDummyBuffer.append("*");
							
						}
						
    					mDummyEditText.setText(mDummyBuffer);
	    				
	    			} else if(mXKViewType == 3) {
	    				
						try {
							
							if(mMaskLetter != null && mMaskLetter.length() != 0) {
								
			    				mDummyBuffer.append(mMaskLetter);
			    				
							} else {
								
								mDummyBuffer.append("*");
								
							}
							
	    					mDummyEditText.setText(mDummyBuffer);
	    					
	    				} catch(Exception ex) {}
						
					}
					
				}
				
			});
			
			// Popup Window
			tempButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					
					XKKeyButton tempButton = (XKKeyButton) v;
					
					switch(event.getAction()) {
					
					case MotionEvent.ACTION_DOWN :
						
						if(tempButton.getIndex() == -1) {
							
							break;
							
						}
						
						tempButton.showPopupWindow();
						break;
					case MotionEvent.ACTION_UP :
						
						tempButton.dismissPopupWindow();
						break;
					case MotionEvent.ACTION_MOVE :
						break;
						
					}
					
					return false;
				}
			});
			
		}
		
		// 재배열 버튼 클릭 이벤트 설정
		this.mRefreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setQwertyKeyIndex(mXKKeypadIndex);
				
				setXKKeypadButtonImage();
				
				clearButtonFocus();
				
				setFirstButtonFocus();
				
				if(mXKKeypadTopLayout != null) {
					
					mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
					
				}
				
			}
			
		});
		
		// 백스페이스 버튼 클릭 이벤트 설정
		this.mDeleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 화면 구분에 따라 처리하는 부분
				if(mXKViewType == 1 || mXKViewType == 2 || mXKViewType == 3) {
					
					int nIndexCount = mDummyBuffer.length();
					
					if(nIndexCount > 0) {
						
						mDummyBuffer.deleteCharAt(nIndexCount - 1);
						
						mDummyEditText.setText(mDummyBuffer);
						
					}
					
				}
				
				mXKKeypadInterface.deleteIndex();
				
				if(mXKKeypadTopLayout != null) {
					
					mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
					
				}
				
			}
			
		});
		
		// 백스페이스 버튼 긴 누름 이벤트 설정(전체 삭제)
		this.mDeleteButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				
				// 화면 구분에 따라 처리하는 부분
				if(mXKViewType == 1 || mXKViewType == 2) {

					mDummyBuffer.setLength(0);
					
					mDummyEditText.setText(mDummyBuffer);
						
				}
				
				if(mXKKeypadTopLayout != null) {
					
					mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
					
				}
				
				mXKKeypadInterface.clearIndex();
				
				// This returns false, so the normal click also runs after the long press and
				// deletes again from the now-empty state.
				return false;
			}
			
		});
		
		// Complete 버튼 클릭 이벤트 설정
		this.mCompleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				inputComplete();
				
			}
			
		});
		
		// shift 버튼 클릭 이벤트 설정
		this.mShiftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Shift has no effect while symbol mode is on.
				if(mSymbolMode == true) {
					
					return;
					
				}
				
				mShiftMode = !mShiftMode;
				
				setXKKeypadButtonImage();
				
				if(mXKKeypadTopLayout != null) {
					
					mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
					
				}
				
			}
			
		});
		
		// 기호 버튼 클릭 이벤트 설정
		this.mSymbolButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mSymbolMode = !mSymbolMode;
				
				setXKKeypadButtonImage();
				
				clearButtonFocus();
				
				setFirstButtonFocus();
				
				if(mXKKeypadTopLayout != null) {
					
					mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
					
				}
				
			}
			
		});
		
	}
	
	/**
	 * 기능 키의 이미지를 삽입<br>
	 * @param 없음
	 * @return 없음
	 */
	private void setFunctionButtonImages() {
		
		// Two-wide keys span two key widths plus the one margin between them. For example, with
		// width 80 and margin 4 the result is 164. The height is cut by 10 px below the key
		// height.
		int tempWidth = this.mXKKeyWidth * 2 + this.mXKKeyWidthMargin;
		int tempHeight = this.mXKKeyHeight - 10;
		
		// RefreshButton
		Drawable TempImage = resizeBackgroundImage(this.mXKKeypadResources.getRefreshImageID(), tempWidth, tempHeight);
		
		this.mRefreshButton.setBackground(TempImage);
		this.mRefreshButton.setContentDescription("재배열");
		
		if(this.mSymbolMode == true) {
			
			TempImage = resizeBackgroundImage(
					this.mXKKeypadResources.getEnglishImageID(), tempWidth, tempHeight);
			this.mSymbolButton.setContentDescription("영문변경");
			
		} else {
			
			TempImage = resizeBackgroundImage(
					this.mXKKeypadResources.getSymbolImageID(), tempWidth, tempHeight);
			this.mSymbolButton.setContentDescription("특수문자변경");
			
		}
		
	    this.mSymbolButton.setBackground(TempImage);
		
	    // Three-wide key: 3 widths + 2 margins. Four-wide space key: 4 widths + 3 margins.
	    tempWidth = this.mXKKeyWidth * 3 + this.mXKKeyWidthMargin * 2;
	    
		// Complete Button
	    TempImage = null;
		
	    if(this.mXKLanguageType == 1) {
	    	
	    	TempImage = resizeBackgroundImage(
	    			mXKKeypadResources.getCloseImageID(), tempWidth, tempHeight);
	    	
	    } else {
	    	
	    	TempImage = resizeBackgroundImage(
	    			mXKKeypadResources.getmCloseImageEngID(), tempWidth, tempHeight);
	    	
	    }
	    
	    this.mCompleteButton.setBackground(TempImage);
    	this.mCompleteButton.setContentDescription("입력완료");

    	tempWidth = this.mXKKeyWidth * 4 + this.mXKKeyWidthMargin * 3;
    	
    	// 스페이스 버튼 이미지 처리
    	TempImage = resizeBackgroundImage(
    			this.mXKKeypadResources.getSpaceImageID(), tempWidth, tempHeight);
    	
    	this.mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX).setBackground(TempImage);
    	this.mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX).setClickedImageID(this.mXKKeypadResources.getClickedSpaceImageID());
    	this.mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX).setContentDescription("스페이스");
    	
    	// Shift Button
    	if( this.mShiftMode == true)
    	{
    		TempImage = resizeBackgroundImage(
    				this.mXKKeypadResources.getShiftImageOnID(), this.mXKKeyWidth, this.mXKKeyHeight);
    		this.mShiftButton.setContentDescription("소문자변경");
    	}
    	else
    	{
    		TempImage = resizeBackgroundImage(
    				this.mXKKeypadResources.getmShiftImageOffID(), this.mXKKeyWidth, this.mXKKeyHeight);
    		this.mShiftButton.setContentDescription("대문자변경");
    	}
    	this.mShiftButton.setBackground(TempImage);
    	

    	// Delete Button
    	TempImage = resizeBackgroundImage(
            	this.mXKKeypadResources.getDeleteImageID(), this.mXKKeyWidth, this.mXKKeyHeight);
    	this.mDeleteButton.setBackground(TempImage);
    			
    	this.mDeleteButton.setContentDescription("백스페이스");
    	            	
    	this.mRefreshButton.setOnTouchListener(this.mFunctionTouchEvent);
		this.mSymbolButton.setOnTouchListener(this.mFunctionTouchEvent);
		this.mCompleteButton.setOnTouchListener(this.mFunctionTouchEvent);
		this.mShiftButton.setOnTouchListener(this.mFunctionTouchEvent);
		this.mDeleteButton.setOnTouchListener(this.mFunctionTouchEvent);
    	    	
	}
	// Function Key 
	private View.OnTouchListener mFunctionTouchEvent = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// This returns true except for the delete key, so the other views receive no normal
			// click dispatch. performClick on ACTION_UP is what fires their OnClickListener. The
			// delete key keeps normal dispatch so that its long press can be detected.
			if(event.getAction() == MotionEvent.ACTION_UP) {
			
				// This uses getBackground without checking it. A resize failure that left the
				// background null would throw here.
				v.getBackground().clearColorFilter();
				if(v != mDeleteButton) {
					v.performClick();
				}
				
			} else if(event.getAction() == MotionEvent.ACTION_DOWN) {
				
				int filterColor = Color.parseColor("#a0a0a0");
				
				v.getBackground().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
				
			}
			
			return v != mDeleteButton;
			
		}
		
	};
	
	/**
	 * 숫자 버튼의 이미지를 삽입<br>
	 * @param 없음
	 * @return 없음
	 */
	private void setNumberButtonImages() {
		
		int [] NumberImageIDs 	= 
			this.mXKKeypadResources.getNumberQwertyImageIDs();
		int [] ClickedImageIDs	= 
			this.mXKKeypadResources.getClickedNumberQwertyImageIDs();
		
		int index = 0;
	    int ImageIndex = 0;
		
		// The numeric row is cells 0..10: ten numbers plus one blank. Its blank is whichever cell
		// setQwertyKeyIndex placed in the 0..10 range.
		for(int i = 0; i < this.QWERTY_KEYPAD_NUMBER_KEY_COUNT 
				+ this.QWERTY_KEYPAD_NUMBER_BLANK_COUNT; i++) {
			
			this.mXKKeyList.get(i).setSymbolMode(this.mSymbolMode);
			
			index = i;
			
			if(this.mXKKeyList.get(i).getIndex() == -1) {
				
				Drawable TempBlankImage;
				
				if(this.mXKBlankLogoImage == null) {
				    
					TempBlankImage = resizeBackgroundImage(
							this.mXKKeypadResources.getBlankImageID(), this.mXKKeyWidth, this.mXKKeyHeight);
					
				} else {
				    
					TempBlankImage = this.mXKBlankLogoImage;
					
				}
				
				if(TempBlankImage == null) {
				    
					this.mXKKeyList.get(i).setWidth(this.mXKKeyWidth);
					this.mXKKeyList.get(i).setHeight(this.mXKKeyHeight);
					
				}
				
				this.mXKKeyList.get(i).setBackground(TempBlankImage);
				
				this.mXKKeyList.get(i).setContentDescription(null);
				
			} else {
				
				Drawable TempImage = resizeBackgroundImage(NumberImageIDs[ImageIndex], this.mXKKeyWidth, this.mXKKeyHeight);
				
				/** 키패드 버튼에 버튼 이미지 삽입 **/
				this.mXKKeyList.get(index).setBackground(TempImage);
				this.mXKKeyList.get(index).setClickedImageID(ClickedImageIDs[ImageIndex]);
				// Number labels are read from index-text positions 0..9 by image order, not from
				// the number offset in keypadIndex.
				this.mXKKeyList.get(index).setContentDescription(this.mXKKeypadIndexText[ImageIndex]);
				
				ImageIndex++;
				
			}
			
			/** 키패드 버튼의 PopupWindow 설정 **/
			this.setPopupWindow(this.mXKKeyList.get(index));
			
		}
		
	}
	
	/**
	 * 키패드 버튼의 PopupWindow 설정<br>
	 * @param keyButton			키패드의 버튼 객체
	 * @return 없음
	 */
	private void setPopupWindow(XKKeyButton keyButton) {
		
		/** PopupWindow layout params setting **/
		LinearLayout.LayoutParams layoutParams;
		LinearLayout layout;
		
		/** PopupWindow 생성 **/
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		int index = this.mXKKeyList.indexOf(keyButton);
		
		// The space key gets no popup.
		if(index == this.QWERTY_KEYPAD_SPACE_INDEX) {
			
			return;
			
		}
		
		/** PopupWindow에 삽입할 layout 생성 **/
		layout = new LinearLayout(this.mContext);
		layout.setLayoutParams(layoutParams);
		layout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		
		/** PopupWindow에 삽입될 layout 높이 조절 **/
		layout.setPadding(0, 10, 0, 0);
		
		/** 키패드 버튼의 popup mag 이미지를 새로 생성한다. 
		 * 	위치에 따른 mag 이미지 크기, 좌표 변경을 위해서 
		 *  새로 생성함 **/
		Drawable tempMagImage = resizeBackgroundImage(keyButton.getClickedImageID(), this.mXKKeyWidth, this.mXKKeyHeight);
		
		/** mag image view 생성 **/
		ImageView magImageiew = new ImageView(this.mContext);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		magImageiew.setLayoutParams(layoutParams);
		magImageiew.setBackground(tempMagImage);
		
		/** layout에 mag images 추가 **/
		layout.addView(magImageiew);
		this.mXKPopupWindow = new PopupWindow(layout);
		
		/** PopupWindow의 해상도에 따른 background 설정 및 popup위치 설정 **/
		int xOff = 0, yOff = 0, xMag = 2, yMag = 2;
		int orientation = this.mActivity.getResources().getConfiguration().orientation;
		
		// The popup is two key heights tall and is offset upward by that height, so it appears
		// above its anchor key.
		yOff -= (xMag * this.mXKKeyHeight);
		
		this.mXKPopupWindow.setHeight(xMag * this.mXKKeyHeight);
		
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			/** 키패드 버튼 가로 크기의 65% 만큼 popup width를 확대하여 설정 **/
			int magWidth = (this.mXKKeyWidth * 65) / 100;
			
			magWidth += this.mXKKeyWidth;
			
			this.mXKPopupWindow.setWidth(magWidth);
			
			xMag = magWidth;
			
		} else {
			
			this.mXKPopupWindow.setWidth(xMag * this.mXKKeyWidth);
			xMag *= this.mXKKeyWidth;
			
		}
		
		//앵커 버튼 위치가 열 개수의 배수일 때(예 : 0, 11, 22...) 최외곽 왼쪽이라 판단되며, pop-up창의 위치는 앵커 키의 왼쪽 정렬 (shift 키 제외)
		if(index % this.mKeypadColumnCount == 0 && index != this.QWERTY_KEYPAD_SHIFT_INDEX) {
		    
			// left mag image background
			this.mPopupWindowBackgroundID = this.mXKKeypadResources.getQwertyLeftMagImageID();
			
		} else if(index % this.mKeypadColumnCount == this.mKeypadColumnCount - 1) {
			/** 최외곽 오른쪽이라 판단시 pop-up창의 위치는 상기 앵커 키의 오른쪽 정렬 **/
		    // right mag image background
			
			this.mPopupWindowBackgroundID = this.mXKKeypadResources.getQwertyRightMagImageID();
			xOff = this.mXKKeyWidth;
			
			if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
				// In landscape, xOff becomes the popup's extra width beyond the key, so alignment
				// uses the real popup width rather than a fixed key width.
				xOff = xMag - xOff;
				
			}
			
		} else {
		    
			// center mag image background
			this.mPopupWindowBackgroundID = this.mXKKeypadResources.getQwertyCenterMagImageID();
			xOff = this.mXKKeyWidth;
			
			if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
				xOff = xMag - xOff;
				
			}
			
			xOff /= 2;
			
		}
		
		// The offset is negated so that the popup shifts left from the anchor's left edge.
		xOff = 0 - xOff;
		
		/** Pop-Up Window에 추가될 Layout에 Background 설정 **/
		tempMagImage = resizeBackgroundImage(
				this.mPopupWindowBackgroundID, xMag, yMag * this.mXKKeyHeight);
		
		layout.setBackground(tempMagImage);
		this.mXKPopupWindow.setContentView(layout);
		
		int PopupStyleID = this.mActivity.getResources().getIdentifier(
				"XKKeypadAnimations.PopupWindow", "style", this.mActivity.getPackageName());
		
		/** Pop Up Animation Setting **/
		this.mXKPopupWindow.setAnimationStyle(PopupStyleID);
		keyButton.setPopupWindow(this.mXKPopupWindow, xOff, yOff);
		
	}
	
	/**
	 * xecure 로 부터 할당받은 인덱스를 각각의 키패드 버튼에 assign하는 메서드<br>
	 * @param keypadIndex			xecure 로 부터 할당받은 키패드 인덱스
	 * @return none
	 */
	private void setQwertyKeyIndex(int[] keypadIndex) {
		
		// Six Qwerty blank slots are written below (indices 0 to 5), so this array's length must
		// be at least 6. QWERTY_KEYPAD_BLANK_COUNT is 1 + 5 = 6, which is exactly enough.
		int[] QwertyBlankIndex = new int[this.QWERTY_KEYPAD_BLANK_COUNT];
		// Ten symbol-mode blank slots are written below (indices 0 to 9). The array is sized by
		// QWERTY_KEYPAD_NUMBER_KEY_COUNT (10), which happens to equal
		// QWERTY_KEYPAD_SYMBOL_BLANK_COUNT.
		int[] NumberBlankIndex = new int[this.QWERTY_KEYPAD_NUMBER_KEY_COUNT];
		int normalIndex = 0;
		int shiftIndex = 0;
		int symbolIndex = 0;
		
		for(int i = 0; i < this.mXKKeyList.size(); i++) {
    		
    		this.mXKKeyList.get(i).initKeyButton();
    		
    	}
		
		this.mXKKeypadInterface.initRandom();
		
		// One blank per row range: row 0 is 0..10, row 1 is 11..21, row 2 is 22..32 and row 3 is
		// 33..41. Rows 2 and 3 get a second blank that must differ from the first. That gives 6
		// blanks and 36 lettered or numbered keys across the 42 cells before space.
		QwertyBlankIndex[0] = this.mXKKeypadInterface.getRandom(0, 10);
		QwertyBlankIndex[1] = this.mXKKeypadInterface.getRandom(11, 21);
		QwertyBlankIndex[2] = this.mXKKeypadInterface.getRandom(22, 32);
		
		// Retry until the value is distinct. Otherwise two blanks could land on one cell, leaving
		// one cell too many for the keys that follow.
		while(true) {
			
			QwertyBlankIndex[3] = this.mXKKeypadInterface.getRandom(22, 32);
			
			if(QwertyBlankIndex[3] != QwertyBlankIndex[2]) {
				
				break;
				
			}
			
		};
		
		QwertyBlankIndex[4] = this.mXKKeypadInterface.getRandom(33, 41);
		
		while(true) {
			
			QwertyBlankIndex[5] = this.mXKKeypadInterface.getRandom(33, 41);
			
			if(QwertyBlankIndex[5] != QwertyBlankIndex[4]) {
				
				break;
				
			}
			
		}
		
		// The symbol layout gets 1 blank in row 0 and 3 distinct blanks in each of rows 1, 2 and
		// 3, for 10 in all. That leaves 33 of the 43 cells (0..42, space included) for symbols.
		NumberBlankIndex[0] = this.mXKKeypadInterface.getRandom(0, 10);
		NumberBlankIndex[1] = this.mXKKeypadInterface.getRandom(11, 21);
		
		while(true) {
			
			NumberBlankIndex[2] = this.mXKKeypadInterface.getRandom(11, 21);
			
			if(NumberBlankIndex[2] != NumberBlankIndex[1]) {
				
				break;
				
			}
			
		}
		
		while(true) {
			
			NumberBlankIndex[3] = this.mXKKeypadInterface.getRandom(11, 21);
			
			if(NumberBlankIndex[3] != NumberBlankIndex[1] && NumberBlankIndex[3] != NumberBlankIndex[2]) {
				
				break;
				
			}
			
		}
		
		NumberBlankIndex[4] = this.mXKKeypadInterface.getRandom(22, 32);
		
		while(true) {
			
			NumberBlankIndex[5] = this.mXKKeypadInterface.getRandom(22, 32);
			
			if(NumberBlankIndex[5] != NumberBlankIndex[4]) {
				
				break;
				
			}
			
		}
		
		while(true) {
			
			NumberBlankIndex[6] = this.mXKKeypadInterface.getRandom(22, 32);
			
			if((NumberBlankIndex[6] != NumberBlankIndex[4]) && (NumberBlankIndex[6] != NumberBlankIndex[5])) {
				
				break;
				
			}
			
		}
		
		NumberBlankIndex[7] = this.mXKKeypadInterface.getRandom(33, 41);
		
		while(true) {
			
			NumberBlankIndex[8] = this.mXKKeypadInterface.getRandom(33, 41);
			
			if(NumberBlankIndex[8] != NumberBlankIndex[7]) {
				
				break;
				
			}
			
		}
		
		while(true) {
			
			NumberBlankIndex[9] = this.mXKKeypadInterface.getRandom(33, 41);
			
			if(NumberBlankIndex[9] != NumberBlankIndex[7] && NumberBlankIndex[9] != NumberBlankIndex[8]) {
				
				break;
				
			}
			
		}
		
		// keypadIndex layout: [0,26) holds lower-case letters, [26,36) holds numbers and [36,62)
		// holds upper-case letters. Symbols start at 62 (26 + 36). normalIndex walks the first 36
		// entries, and the shift value sits 26 further on.
		normalIndex = 0;
		symbolIndex = this.QWERTY_KEYPAD_QWERTY_KEY_COUNT + this.QWERTY_KEYPAD_KEY_COUNT;
		
		for(int i = 0; i < this.QWERTY_KEYPAD_SPACE_INDEX + 1; i++) {
			
			int qwertyIndex, symbolKeyIndex = -1;
			
			/** Qwerty 태그이미지의 index를 할당할 것인지 확인 **/
			if(isBlankIndex(QwertyBlankIndex, this.QWERTY_KEYPAD_BLANK_COUNT, i)) {
				
				// Blank cells get -1, which the image setters and click handlers check to skip the
				// key. shiftIndex is reset only here; on the space key it keeps the previous
				// cell's value.
				qwertyIndex = -1;
				shiftIndex = -1;
				
			} else if(i == QWERTY_KEYPAD_SPACE_INDEX) {
				
				/** 스페이스 키는 기호 영역의 현재 index를 사용 **/
				qwertyIndex = keypadIndex[symbolIndex];
				
			} else {
				
				// normalIndex grows once per non-blank cell before space, so it ends at 36. That
				// stays within the 26 letters plus 10 numbers and keeps the shift lookup under 62.
				qwertyIndex = keypadIndex[normalIndex];
				shiftIndex = keypadIndex[normalIndex + this.QWERTY_KEYPAD_QWERTY_KEY_COUNT];
				normalIndex++;
				
			}
			
			/** Symbol 태그이미지의 index를 할당할 것인지 확인 **/
			if(!isBlankIndex(NumberBlankIndex, this.QWERTY_KEYPAD_SYMBOL_BLANK_COUNT, i)) {
				
				symbolKeyIndex = keypadIndex[symbolIndex];
				symbolIndex++;
				
			}
			
			this.mXKKeyList.get(i).setIndex(qwertyIndex, shiftIndex, symbolKeyIndex);
			
		}
		
	}
	
	/**
	 * 타입별 기호 키 버튼의 이미지를 삽입<br>
	 * @param 없음
	 * @return 없음
	 */
	private void setSymbolButtonImages() {
		
		int [] SymbolImageIDs 	= this.mXKKeypadResources.getSymbolImageIDs();
		int [] ClickedImageIDs	= this.mXKKeypadResources.getClickedSymbolImageIDs();
		
		int index = 0;
	    int ImageIndex = 0;
	    // Symbol labels start at offset 62 (26 + 36), the same place where setQwertyKeyIndex
	    // starts taking symbol indices.
	    int textIndex = this.QWERTY_KEYPAD_QWERTY_KEY_COUNT + this.QWERTY_KEYPAD_KEY_COUNT;
		
		// Symbol images cover cells 0..41. Space keeps its own image, set in
		// setFunctionButtonImages.
		for(int i = 0; i < this.QWERTY_KEYPAD_SPACE_INDEX; i++) {
			
			this.mXKKeyList.get(i).setSymbolMode(this.mSymbolMode);
			
			index = i;
			
			if(this.mXKKeyList.get(i).getIndex() == -1) {
				
				Drawable TempBlankImage;
				
				if(this.mXKBlankLogoImage == null) {
				    
					TempBlankImage = resizeBackgroundImage(
							this.mXKKeypadResources.getBlankImageID(), this.mXKKeyWidth, this.mXKKeyHeight);
					
				} else {
				    
					TempBlankImage = this.mXKBlankLogoImage;
					
				}
				
				if(TempBlankImage == null) {
				    
					this.mXKKeyList.get(i).setWidth(this.mXKKeyWidth);
					this.mXKKeyList.get(i).setHeight(this.mXKKeyHeight);
					
				}
				
				this.mXKKeyList.get(i).setBackground(TempBlankImage);
				
				this.mXKKeyList.get(i).setContentDescription(null);
				
			} else {
				
				/** 키패드 버튼 이미지 리사이징 **/
				Drawable TempImage = resizeBackgroundImage(SymbolImageIDs[ImageIndex], this.mXKKeyWidth, this.mXKKeyHeight);
				
				/** 키패드 버튼에 버튼 이미지 삽입 **/
				this.mXKKeyList.get(index).setBackground(TempImage);
				this.mXKKeyList.get(index).setClickedImageID(ClickedImageIDs[ImageIndex]);
				this.mXKKeyList.get(index).setContentDescription(this.mXKKeypadIndexText[textIndex]);
				
				ImageIndex++;
				textIndex++;
				
			}
			
			/** 키패드 버튼의 PopupWindow 설정 **/
			setPopupWindow(this.mXKKeyList.get(index));
			
		}
		
	}
	
	/**
	 * 화면 회전시 설정값들을 변경하여 appearance 유지시키기 위한 메서드<br>
	 * @param none
	 * @return none
	 */
    public void changeConfiguration() {
    	
    	// This must stay in step with the sizing in initKeypadButton, because both compute the
    	// same margins and key sizes from the same ratios.
    	float RatioP = 0.20f, RatioL = 0.4f;
		
		int Ratio = 0;
		int ImageHeightP = 41, ImageHeightL = 50;
		int ImageHeightRatio = 0;
		
		if(this.mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    
			Ratio = (int)(RatioP * 100);
			ImageHeightRatio = ImageHeightP;
			
		} else {
		    
		    Ratio = (int)(RatioL * 100);
		    ImageHeightRatio = ImageHeightL;
		    
		}
		
		/** Display 객체 생성 **/
	    DisplayMetrics metrics = new DisplayMetrics();
	    this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    /** Display 너비를 구한다. **/
	    int dispWidth = metrics.widthPixels;
	    int dispHeight = metrics.heightPixels;
	    
	    /** 각 버튼의 margin값 비율로 곱함 **/
	    this.mXKKeyWidthMargin = (dispWidth * Ratio) / 100;
	    this.mXKKeyWidthMargin /= 100;
	    
	    this.mXKKeyHeightMargin = (dispHeight * Ratio) / 100;
	    this.mXKKeyHeightMargin /= 100;
	    
	    /** 키패드 전체 크기 **/
	    this.mXKKeypadHeight = (dispHeight * ImageHeightRatio) / 100;
	    
	    /** Keypad 각 버튼의 height 크기 **/
	    this.mXKKeyHeight = (this.mXKKeypadHeight - ((this.mKeypadRowCount + 1) * this.mXKKeyHeightMargin)) / this.mKeypadRowCount;
	    
	    /** Keypad 각 버튼의 Width 크기 **/
	    this.mXKKeyWidth = (dispWidth - ((this.mKeypadColumnCount + 1) * this.mXKKeyWidthMargin)) / this.mKeypadColumnCount;
		
		/** Qwerty 키패드  Layout 설정 **/
		LinearLayout keypadLayout;
		RelativeLayout.LayoutParams layoutParams;
		
		for(int i = 0; i < this.mKeypadLayoutList.size(); i++) {
			/** 각각의 레이아웃에 높이값을 Settings **/
			keypadLayout = this.mKeypadLayoutList.get(i);
			layoutParams = (RelativeLayout.LayoutParams) keypadLayout.getLayoutParams();
			layoutParams.topMargin = this.mXKKeyHeightMargin;
			keypadLayout.setLayoutParams(layoutParams);
			
			// Only the last row gets bottom padding, so the keypad ends with one margin beneath
			// it, matching the rowCount + 1 margins in the height formula.
			if(i == this.mKeypadRowCount - 1) {
				/** 제일 아래 레이아웃은 아래쪽 margin을 설정 **/
				keypadLayout.setPadding(this.mXKKeyWidthMargin, 0, this.mXKKeyWidthMargin, this.mXKKeyHeightMargin);
			} else {
				keypadLayout.setPadding(this.mXKKeyWidthMargin, 0, this.mXKKeyWidthMargin, 0);
			}
			
		}
		
		/** Image Button Setting **/
		LinearLayout.LayoutParams buttonParams;
		
		/** Keypad 각 버튼의 Layout Params를 Resizing **/
	    for(int i = 0; i < this.mXKKeyList.size(); i++) {
	    	
	    	buttonParams = (LinearLayout.LayoutParams) this.mXKKeyList.get(i).getLayoutParams();
	    	
	    	buttonParams.height = this.mXKKeyHeight;
	    	
	    	if(i % this.mKeypadColumnCount == 0 || i == QWERTY_KEYPAD_SPACE_INDEX) {
				
				buttonParams.leftMargin = 0;
				
			} else {
				
				/** 버튼간 간격을 주기 위해 margin 값 설정 **/
				buttonParams.leftMargin = this.mXKKeyWidthMargin;
				
			}
	    	
	    	this.mXKKeyList.get(i).setLayoutParams(buttonParams);
	    	
	    }
	    
	    /** Refresh Button Params Resize **/
	    buttonParams = (LinearLayout.LayoutParams) this.mRefreshButton.getLayoutParams();
	    
	    buttonParams.height = this.mXKKeyHeight;
	    buttonParams.rightMargin = this.mXKKeyWidthMargin;
	    
	    this.mRefreshButton.setLayoutParams(buttonParams);
	    
	    /** Shift Button Params Resize **/
	    buttonParams = (LinearLayout.LayoutParams) this.mShiftButton.getLayoutParams();
	    
	    buttonParams.height = this.mXKKeyHeight;
	    buttonParams.rightMargin = this.mXKKeyWidthMargin;
	    
	    this.mShiftButton.setLayoutParams(buttonParams);
	    
	    /** Symbol Button Params Resize **/
	    buttonParams = (LinearLayout.LayoutParams) this.mSymbolButton.getLayoutParams();
	    
	    buttonParams.height = this.mXKKeyHeight;
	    buttonParams.rightMargin = this.mXKKeyWidthMargin;
	    
	    this.mSymbolButton.setLayoutParams(buttonParams);
	    
	    /** Delete Button Params Resize **/
	    buttonParams = (LinearLayout.LayoutParams) this.mDeleteButton.getLayoutParams();
	    
	    buttonParams.height = this.mXKKeyHeight;
	    buttonParams.leftMargin = this.mXKKeyWidthMargin;
	    
	    this.mDeleteButton.setLayoutParams(buttonParams);
	    
	    /** Complete Button Params Resize **/
	    buttonParams = (LinearLayout.LayoutParams) this.mCompleteButton.getLayoutParams();
	    
	    buttonParams.height = this.mXKKeyHeight;
	    buttonParams.leftMargin = this.mXKKeyWidthMargin;
	    
	    this.mCompleteButton.setLayoutParams(buttonParams);
	    
	    setXKKeypadButtonImage();
    	
    }
    
    /**
	 * 입력을 완료하고 키패드를 닫는 메서드<br>
	 * @param none
	 * @return none
	 */
    public void closeKeypad() {
    	
    	this.inputComplete();
    	
    }
    
    /**
	 * 키패드의 Height 크기를 반환하는 메서드<br>
	 * @param none
	 * @return int			키패드 높이
	 */
    public int getXKKeypadHeight() {
    	
    	return this.mXKKeypadHeight;
    	
    }
    
    /**
	 * 키패드 버튼들을 포함하고 있는 layout들을 반환하는 메서드<br>
	 * @param none
	 * @return ArrayList		키패드 행 layout 목록
	 */
    public ArrayList<LinearLayout> getXKKeypadLayoutList() {
    	
    	return this.mKeypadLayoutList;
    	
    }
    
    /**
	 * 키패드 리소스, 인터페이스, 버튼 및 행 레이아웃을 초기화하는 메서드<br>
	 * @param none
	 * @return none
	 */
    public void initKeypad() {
    	
    	this.mXKLanguageType = this.mXKEditText.getXKLanguageType();
    	this.mXKViewType = this.mXKEditText.getKeypadViewType();
    	this.mMaskLetter = this.mXKEditText.getMaskString();
    	
    	this.mXKKeypadResources = new XKKeypadResources(this.mActivity);
    	
		/** Keypad Interface 객체 생성 **/
		this.mXKKeypadInterface = new XKKeypadInterface(this.mXKEditText, this.mXKCoreWrapper);
		this.mXKKeypadInterface.clearIndex();
    	
		/** Top Layout **/
		this.mXKKeypadTopLayout = (XKKeypadTopLayout) this.mActivity.findViewById(
    			this.mActivity.getResources().getIdentifier("xk_keypad_top_layout", "id",
    					this.mActivity.getPackageName()));
    	
    	if(this.mXKKeypadTopLayout != null) {
    	    
    		/** 키패드 타이틀 이미지 객체 **/
    		this.mInputImageView = this.mXKKeypadTopLayout.getInputImageView();
    		this.mInputImageView.setImageResource(mXKKeypadResources.getClickedSpaceImageID());
    		
    	}
    	
    	/** 닫기 버튼 설정 **/
	    if(this.mXKViewType == 1) {
	    	View cancelButton;
	    	
	    	cancelButton = (ImageButton) this.mActivity.findViewById(
	    			this.mActivity.getResources().getIdentifier("cancel_button", "id",
	    					this.mActivity.getPackageName()));
	    	
	    	if(cancelButton != null) {
	    		cancelButton.setContentDescription("닫기");
	    		cancelButton.setOnClickListener(new View.OnClickListener() {
	    			
					@Override
					public void onClick(View v) {
						
						inputCancel();
						
					}
	    			
	    		});
	    		
	    	}
	    	
	    }
		
		/** Qwerty 키패드  Layout 설정 **/
		this.mKeypadLayoutList = new ArrayList<LinearLayout>();
		
    	// The row and column counts must be set before initKeypadButton, which divides by them.
    	this.mKeypadRowCount = 5;
    	this.mKeypadColumnCount = 11;
    	
    	/** 레이아웃에 설정된 값들로부터 알파벳 키패드의 버튼 레이아웃 Params 생성 **/
    	initKeypadButton();
    	
    	LinearLayout keypadLayout;
		RelativeLayout.LayoutParams layoutParams;
		
    	/** 레이아웃 객체 생성 **/
    	for(int i = 0; i < this.mKeypadRowCount; i++) {
    		/** 각각의 레이아웃을 생성 **/
    		keypadLayout = new LinearLayout(this.mContext);
			/** layout parameter 생성 및 각각 지정 **/
			layoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			if(i != 0) {
			    layoutParams.addRule(RelativeLayout.BELOW, this.mKeypadLayoutList.get(i - 1).getId());
			}
			
			layoutParams.topMargin = this.mXKKeyHeightMargin;
			
			/** layout id setting **/
			keypadLayout.setId(keypadLayout.hashCode());
			keypadLayout.setLayoutParams(layoutParams);
			
			if(i == this.mKeypadRowCount - 1) {
				//마지막 행(layout)인 경우 하단 패딩을 추가
				keypadLayout.setPadding(this.mXKKeyWidthMargin, 0, this.mXKKeyWidthMargin, this.mXKKeyHeightMargin);
				
			} else {
				
				keypadLayout.setPadding(this.mXKKeyWidthMargin, 0, this.mXKKeyWidthMargin, 0);
				
			}
			
			/** 레이아웃들을 ArrayList에 add **/
			this.mKeypadLayoutList.add(keypadLayout);
			
		}
    	
    }
    
    public int makeXKKeypadIndex() {
    	
    	// 95 entries cover 26 lower-case letters, 10 numbers, 26 upper-case letters and symbols
    	// from offset 62. Any change to the size must be matched in setQwertyKeyIndex and the text
    	// array.
    	this.mXKKeypadIndex = new int[95];
    	
       	String strE2EURL = this.mXKEditText.getE2EURL();
    	
    	int result = 0;
    	
    	if(strE2EURL != null) {
    		
    		result = this.mXKKeypadInterface.makeIndexE2E(this.mXKKeypadIndex, 95, 1, strE2EURL);
    		
    	} else {
    		
        	result = this.mXKKeypadInterface.makeIndex(this.mXKKeypadIndex, 95, 1);
    		
    	}
        	
    	// A nonzero result means the index array was not filled, so key assignment and text lookup
    	// are skipped and the code is passed back to the caller.
    	if(result != 0) {
    		
    		/** 키패드 인덱스 생성 실패 시 결과 반환 **/
    		return result;
    		
    	}
    	
    	// Assigning indices calls initKeyButton on every entry of mXKKeyList, so initKeypad must
    	// already have built the list.
    	this.setQwertyKeyIndex(this.mXKKeypadIndex);
    	
		/** Initialize Keypad Index Text Array**/
		this.mXKKeypadIndexText = new String[95];
		
		result = this.mXKKeypadInterface.getIndexText(this.mXKKeypadIndexText, 95, 1);
		
    	return result;
    	
    }
    
    public void setFirstButtonFocus() {
    	
    	for(int i = 0; i < this.mXKKeyList.size(); i++) {
			
			XKKeyButton tempButton = this.mXKKeyList.get(i);
			
			if(tempButton.getIndex() == -1) {
				
				continue;
				
			}
			
			// Focus goes to the first non-blank key. If every key is blank, nothing receives
			// focus.
			tempButton.requestFocus();
			
			return;
			
		}
    	
    }
	
	/**
	 * 키패드 콜백 인터페이스 등록<br>
	 * @param KeypadActionListener
	 * @return 없음
	 */
	public void setKeypadActionListener(XKKeypadActionListener listener) {
		
		this.mKeypadActionListener = listener;
		
	}
	
    /**
	 * 블랭크 키 이미지 설정<br>
	 * @param XKBlankLogoImage
	 * @return 없음
	 */
	public void setXKBlankLogoImage(Drawable XKBlankLogoImage) {
		
		this.mXKBlankLogoImage = XKBlankLogoImage;
		
	}
    
    /**
	 * XKCoreWrapper 객체 변수 값 설정<br>
	 * @param XKCoreWrapper
	 * @return 없음
	 */
	public void setXKCoreWrapper(XKCoreWrapper XKCoreWrapper) {
		
		this.mXKCoreWrapper = XKCoreWrapper;
		
	}
	
    /**
	 * XKEditText 객체 변수 값 설정<br>
	 * @param XKEditText
	 * @return 없음
	 */
	public void setXKEditText(XKEditText XKEditText) {
		
		this.mXKEditText = XKEditText;
		
	}

    /**
	 * XKEditText 객체 변수 값 설정<br>
	 * @param XKEditText
	 * @return 없음
	 */
	public void setXKEditText(XKEditText XKEditText, EditText DummyEditText) {
		
		this.mXKEditText = XKEditText;
		this.mDummyEditText = DummyEditText;
		
	}
	
	/**
	 * 각각의 버튼들을 ViewGroup에 삽입하는 메서드<br>
	 * @param none
	 * @return none
	 */
	public void setXKKeypad() {
		
		String E2EURL = this.mXKEditText.getE2EURL();
		
		if(E2EURL != null && this.mXKKeypadTopLayout != null) {
		    
			/** 초기 세션 타임만큼 키패드 종료 시간을 설정한다. **/
			int time = this.mXKCoreWrapper.getE2ESessionTime();
			
			this.mXKKeypadTopLayout.refreshSessionTimer(time);
			
		}
		
		int index = 0, rowIndex = 0;
		
		// This walks 48 layout cells (0..47) and splits them into rows of 11 columns. Cells 33 and
		// 43..47 are function keys and 46 is space. mXKKeyList entries are added in order, and the
		// space key entry is taken when cell 46 is reached.
		for(int i = 0; i < this.QWERTY_KEYPAD_COMPLETE_INDEX + 1; i++) {
			
			LinearLayout layout = this.mKeypadLayoutList.get(rowIndex);
			
			if(i == QWERTY_KEYPAD_SHIFT_INDEX) {
				
				layout.addView(this.mShiftButton);
				
			} else if(i == 46) {
				
				/** 스페이스 키는 마지막 행의 46번째 위치에 배치 **/
				layout.addView(this.mXKKeyList.get(QWERTY_KEYPAD_SPACE_INDEX));
				index++;
				
			} else if(i == QWERTY_KEYPAD_DELETE_INDEX) {
				
				layout.addView(this.mDeleteButton);
				
			} else if(i == QWERTY_KEYPAD_REFRESH_INDEX) {

				layout.addView(this.mRefreshButton);
				
			} else if(i == QWERTY_KEYPAD_SYMBOL_INDEX){
				
				layout.addView(this.mSymbolButton);
				
			} else if(i == QWERTY_KEYPAD_COMPLETE_INDEX) {
				
				layout.addView(this.mCompleteButton);
				
			} else {
				
				layout.addView(this.mXKKeyList.get(index));
				index++;
				
			}
			
			/** 매 행의 마지막 키 다음은 새로운 레이아웃에 추가되어야 하므로, 행 인덱스 증가 **/
			if((i + 1) % this.mKeypadColumnCount == 0) {
				
				rowIndex++;
				
			}
			
		}
		
	}
	
	/**
	 * Qwerty 키패드 버튼의 이미지를 삽입 하는 메서드<br>
	 * @param 없음
	 * @return 없음
	 */
	public void setXKKeypadButtonImage() {
		
		boolean useButton = this.mXKEditText.getUseInputButton();
		
		/** Complete, Cancel 이미지 버튼 삽입 처리 **/
		if(this.mXKViewType == 1 && useButton) {

			// When input buttons are used, the input button layout is rebuilt on every call,
			// including rotation and mode toggles. setButtonLayout removes the earlier tagged
			// layout first, so the buttons never pile up.
			setButtonLayout();
			
		}
		
		if(this.mSymbolMode == true) {
			
			this.setSymbolButtonImages();
			
		} else {
			
			this.setNumberButtonImages();
			this.setCharacterButtonImages();
			
		}
		
		this.setFunctionButtonImages();
		// Listeners are set again on every image refresh. Each set replaces the old listener, so
		// repeated calls do not stack handlers.
		this.setClickedEvent();
		
	}

}
