/*
 * Changes the password of a stored certificate: onCreate reads the media id, call mode and
 * certificate detail data from the launching Intent and sets up three keypad fields, and
 * onOKButtonClick verifies the old password through CertMgr, checks the new one and then calls
 * changePassword. EnvironmentConfig.mXecureKeypadEncryptionUsage picks one of two paths: one
 * passes encrypted field data together with mRandomValue, which onCreate fills, and the other
 * passes plain text from the fields. mPasswordTryCount lasts for the life of the activity, so
 * wrong old passwords add up over repeated OK presses. The outcome goes back to the caller through
 * setResult before finish.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;

import kr.or.alvivik.openauth.R;

import app.common.Logger;
import app.common.PopupDialog;
import app.common.VibrationHelper;

public class XecureSmartChangePassword extends Activity {
	private int				mMediaID;
	private String			mCallMode;
	
    /**
     * Intent extra keys. This activity reads only mSelectedCertDataKey and mMediaIDKey, and on the
     * plain-text path it writes mNewPasswordKey into the result.
     */
    public static final String 	mSelectedCertDataKey = "xecure_smart_changepw_data_key";
	public static final String 	mMediaIDKey = "xecure_smart_changepw_media_id_key";
	public static final String 	mRandomValueKey = "sign_cert_password_random_value_key";
	public static final String 	mEncryptedDataKey = "sign_cert_password_encrypted_data_key";
	public static final String	mNewEncryptedDataKey = "sign_cert_password_new_encrypted_data_key";
	public static final String 	mOldPasswordKey = "old_cert_password_password_key";
	public static final String 	mNewPasswordKey = "sign_cert_password_password_key";
	/**
	 * Custom result code. It cannot be confused with RESULT_OK (-1) or RESULT_CANCELED (0). It is
	 * returned after the third wrong old password or when changePassword fails.
	 */
	public static final int 	RESULT_PASSWD_FAIL = 2;
	/**
	 * Counts wrong old passwords. It is only incremented, never reset, so the third failure in one
	 * activity instance ends the screen.
	 */
	private int					mPasswordTryCount = 0;
	private XCoreUtil			mCoreUtil = new XCoreUtil();

	private XDetailData 		mSelectedData;
	private int 				mDetailDataType = 0;
	/**
	 * Index passed to XDetailData.getValue to get the certificate subject string that both
	 * verifyPassword and changePassword receive.
	 */
	private int 				mDetailDataCertSubjectKey = 7;
	private String				mEncryptedData = null;
	private String				mNewEncryptedData = null;
	private String				mConfirmEncryptedData = null;
	/**
	 * The same array goes to all three fields' getEncryptedData and to every CertMgr call in one
	 * activity instance. It is filled only when encrypted keypad use is enabled.
	 */
	private byte[]				mRandomValue = new byte[20];
	
	private String				mOldPassword;
	private String				mNewPassword;
	private String				mNewPasswordConfirm; 
	
	public static final int 	mXecureSmartChangePasswordID = 78000;

	private XKEditText aOldPasswordTextView, aNewPasswordTextView, aNewPasswordConfirmTextView;

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.xecure_smart_changepw);
       
        Intent intent = getIntent();
        // Falls back to -1 when the caller supplies no media id, and that value is passed on to
        // CertMgr unchanged.
        mMediaID = intent.getIntExtra(mMediaIDKey, -1);
        mCallMode = getIntent().getStringExtra("call_mode_key");
        
        // Wraps the caller's string array using detail type mDetailDataType (0). The subject is
        // read from it later by index.
        mSelectedData = new XDetailData(intent.getStringArrayExtra(mSelectedCertDataKey), mDetailDataType);
        
        aOldPasswordTextView = (XKEditText) findViewById(R.id.old_certificate_password_edit_text);
        setKeypad(aOldPasswordTextView, getString(R.string.password), 150);
        
        aNewPasswordTextView = (XKEditText) findViewById(R.id.new_certificate_password_edit_text);
        setKeypad(aNewPasswordTextView, getString(R.string.msg_certificate_change_password_comment1), 150);
        
        aNewPasswordConfirmTextView = (XKEditText) findViewById(R.id.new_certificate_password_confirm_edit_text);
        setKeypad(aNewPasswordConfirmTextView, getString(R.string.msg_certificate_change_password_comment3), 150);
        
        // The return and cancel buttons finish without calling setResult, so the caller receives
        // RESULT_CANCELED.
        findViewById(R.id.xecure_smart_password_return_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				XecureSmartChangePassword.this.finish();
			}});
        
        findViewById(R.id.xecure_smart_password_cancel_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				XecureSmartChangePassword.this.finish();
			}});
        
        findViewById(R.id.xecure_smart_password_ok_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOKButtonClick(v);
			}});        

		// The random value is created once per onCreate, so a recreated activity uses a new one.
		if( EnvironmentConfig.mXecureKeypadEncryptionUsage  == true ){
			SecureRandom sr = new SecureRandom();
			sr.nextBytes(mRandomValue);
		}
    }	
    
	/**
	 * Casts its argument to XKEditText, so only keypad fields may be passed. The fields in this
	 * class use a maximum length of 150.
	 */
	public void setKeypad(View v, String defaultText, int maxKeypadLen){
		XKEditText textview = (XKEditText) v;
		textview.setXKViewType(1);
		textview.setXKKeypadType(1);
		VibrationHelper.attachVibrator(textview);
	       
		textview.setXKKeypadMaxLength(maxKeypadLen);
	}     

    private void onOKButtonClick(View v) 
    {
        CertMgr aCertMgr = CertMgr.getInstance();
    	// The subject is read once here for changePassword, while the verification calls below
    	// read it again from mSelectedData.
    	String subject = mSelectedData.getValue(mDetailDataCertSubjectKey);

    	String msg = null;

		// 암호화패드를 사용할 경우.
	    if ( EnvironmentConfig.mXecureKeypadEncryptionUsage  == true ){
	        Logger.debug("XecureSmartChangePassword", "EnvironmentConfig.mXecureKeypadEncryptionUsage");
    		// Encrypted values are read again on every OK press, so edits made after an earlier
    		// failed attempt are picked up.
    		mEncryptedData = aOldPasswordTextView.getEncryptedData(mRandomValue);
    		mNewEncryptedData = aNewPasswordTextView.getEncryptedData(mRandomValue);
    		mConfirmEncryptedData = aNewPasswordConfirmTextView.getEncryptedData(mRandomValue);
	    	mCoreUtil.resetError();
	    	
	    	// Only the old-password field decides this branch. If it is empty, the else branch
	    	// shows the "input new password" message.
	    	if (mEncryptedData.length() > 0) {
		        Logger.debug("XecureSmartChangePassword", "EnvironmentConfig.mXecureKeypadEncryptionUsage mEncryptedData");
		        
		        Logger.debug("XecureSmartChangePassword", "result : " + aCertMgr.verifyPassword(mMediaID, mSelectedData.getValue(mDetailDataCertSubjectKey), mRandomValue, mEncryptedData));
		        	
		        // A nonzero result means the old password was wrong. The field and the stored
		        // value are cleared and the counter goes up: after the first and second failures
		        // only the popup shows, and the third sets RESULT_PASSWD_FAIL and finishes. The
		        // return skips every new-password check.
		        if( aCertMgr.verifyPassword(mMediaID, mSelectedData.getValue(mDetailDataCertSubjectKey), mRandomValue, mEncryptedData) != 0 ){
			        new PopupDialog(this).createPopup(getString(R.string.msg_cert_password_verify_fail));
					mEncryptedData = "";
			        aOldPasswordTextView.setText("");
			        mPasswordTryCount++;
					if(mPasswordTryCount >= 3){
						setResult(RESULT_PASSWD_FAIL);
						finish();
					}
					return;
		        }

				if (mNewEncryptedData.length() == 0)
				{	
					msg = getString(R.string.msg_input_new_password);
					new PopupDialog(this).createPopup(msg);
				}
				else if (mCallMode != null && mCallMode.equals("call_mode_renew"))
				{
	    			int result = XUtil.checkPassword(mNewEncryptedData, mRandomValue, 2);
	    			if (result == 3) {
	    				msg = getString(R.string.msg_pw_limit_length);
	    				new PopupDialog(this).createPopup(msg);
	    			} else if (result == 4) {
	    				msg = getString(R.string.msg_pw_limit);
	    				new PopupDialog(this).createPopup(msg);
	    			} else if (result == 5) {
	    				msg = getString(R.string.msg_pw_sequence);
	    				new PopupDialog(this).createPopup(msg);
	    			} else if (mNewEncryptedData.equals(mConfirmEncryptedData) == false)
					{
						msg = getString(R.string.msg_not_match_password_confirm);
						new PopupDialog(this).createPopup(msg);
					} 
		        	else if( mEncryptedData.equals( mConfirmEncryptedData) ){
						msg = getString(R.string.msg_same_password);
						new PopupDialog(this).createPopup(msg);
		        	}
					else
					{
						Intent intent = new Intent(this, XecureLannoTixMgrUser.class);
						// A return of 0 from changePassword means success. The intent then gets
						// result key 1 and RESULT_OK. On failure it carries RESULT_PASSWD_FAIL
						// without that key, and the activity finishes in both cases.
						if (aCertMgr.changePassword(mMediaID, subject, mRandomValue, mEncryptedData, mNewEncryptedData) == 0) {
							intent.putExtra("xecure_smart_cert_mgr_result_key", 1);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							setResult(RESULT_PASSWD_FAIL, intent);
						}
						finish();
					}
				}
		        else
	    		{
	    			// Outside renew mode, checkPassword uses mode 0, and only codes 1 and 2
	    			// produce a format message.
	    			int result = XUtil.checkPassword(mNewEncryptedData, mRandomValue, 0);
	    			if (result == 1) {
	    				msg = getString(2131624235);
	    				new PopupDialog(this).createPopup(msg);
	    			} else if (result == 2) {
	    				msg = getString(2131624237);
	    				new PopupDialog(this).createPopup(msg);
					} else if (mNewEncryptedData.equals(mConfirmEncryptedData) == false)
					{
						msg = getString(R.string.msg_not_match_password_confirm);
						new PopupDialog(this).createPopup(msg);
					} 
		        	else if( mEncryptedData.equals( mConfirmEncryptedData) ){
						msg = getString(R.string.msg_same_password);
						new PopupDialog(this).createPopup(msg);
		        	}
					else
					{
						Intent intent = new Intent(this, XecureLannoTixMgrUser.class);
						if (aCertMgr.changePassword(mMediaID, subject, mRandomValue, mEncryptedData, mNewEncryptedData) == 0) {
							intent.putExtra("xecure_smart_cert_mgr_result_key", 1);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							setResult(RESULT_PASSWD_FAIL, intent);
						}
						finish();
	    			}		        	
		        }
	    	} else {
				msg = getString(R.string.msg_input_new_password);
				new PopupDialog(this).createPopup(msg);
	    	}		
	    }
	    else // 보안키패드를 사용하지 않을 경우
	    {
	    	// Plain-text path: the fields are read with getData and compared as ordinary strings.
	    	mOldPassword = aOldPasswordTextView.getData().toString();
	    	mNewPassword = aNewPasswordTextView.getData().toString();
	    	mNewPasswordConfirm = aNewPasswordConfirmTextView.getData().toString();
	    	
	    	mCoreUtil.resetError();
	    	
	    	if (mOldPassword.length() > 0) {
		        // This verifyPassword overload takes the plain old password instead of the random
		        // value and encrypted data. A failure is counted exactly as on the encrypted path.
		        if( aCertMgr.verifyPassword(mMediaID, 14, mSelectedData.getValue(mDetailDataCertSubjectKey), mOldPassword) != 0 ){
		            new PopupDialog(this).createPopup(getString(R.string.msg_cert_password_verify_fail));
					mOldPassword = "";
					aOldPasswordTextView.setText("");
					mPasswordTryCount++;
					if(mPasswordTryCount >= 3){
						setResult(RESULT_PASSWD_FAIL);
						finish();
					}
					return;
		        }		    	
		    	
		    	if (mNewPassword.length() == 0) {
					msg = getString(R.string.msg_input_new_password);
    				new PopupDialog(this).createPopup(msg);
    			} else if (mCallMode != null && mCallMode.equals("call_mode_renew")) {
	    			// newCheckPasswordFormat is the plain-text counterpart of the mode-2 check
	    			// above and uses the same codes 3, 4 and 5.
	    			int result = XUtil.newCheckPasswordFormat(mNewPassword);
	    			if (result == 3) {
	    				msg = getString(R.string.msg_pw_limit_length);
	    				new PopupDialog(this).createPopup(msg);
	    			} else if (result == 4) {
	    				msg = getString(R.string.msg_pw_limit);
	    				new PopupDialog(this).createPopup(msg);
	    			} else if (result == 5) {
	    				msg = getString(R.string.msg_pw_sequence);
	    				new PopupDialog(this).createPopup(msg);
	    			} else if (mNewPassword.equals(mNewPasswordConfirm) == false) {
						msg = getString(R.string.msg_not_match_password_confirm);
						new PopupDialog(this).createPopup(msg);
					} 
		        	else if( mOldPassword.equals( mNewPasswordConfirm) ){
						msg = getString(R.string.msg_same_password);
						new PopupDialog(this).createPopup(msg);
		        	}
					else {
						
						Intent intent = new Intent(this, XecureLannoTixMgrUser.class);
						if (aCertMgr.changePassword(mMediaID, subject, mOldPassword, mNewPassword) == 0) {
							intent.putExtra("xecure_smart_cert_mgr_result_key", 1);
							// Only the plain-text path puts the new password into the result
							// intent under mNewPasswordKey.
							intent.putExtra(mNewPasswordKey, mNewPassword);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							setResult(RESULT_PASSWD_FAIL, intent);
						}
						finish();						
					}
				} else {
	    			// checkPasswordFormat is the plain-text counterpart of the mode-0 check and
	    			// uses codes 1 and 2.
	    			int result = XUtil.checkPasswordFormat(mNewPassword);
					if (result == 1) {
						msg = getString(2131624235);
	    				new PopupDialog(this).createPopup(msg);
	    			} else if (result == 2) {
	    				msg = getString(2131624237);
	    				new PopupDialog(this).createPopup(msg);
					} else if (mNewPassword.equals(mNewPasswordConfirm) == false) {
						msg = getString(R.string.msg_not_match_password_confirm);
						new PopupDialog(this).createPopup(msg);
					} 
		        	else if( mOldPassword.equals( mNewPasswordConfirm) ){
						msg = getString(R.string.msg_same_password);
						new PopupDialog(this).createPopup(msg);
		        	}else {
						
						Intent intent = new Intent(this, XecureLannoTixMgrUser.class);
						if (aCertMgr.changePassword(mMediaID, subject, mOldPassword, mNewPassword) == 0) {
							intent.putExtra("xecure_smart_cert_mgr_result_key", 1);
							intent.putExtra(mNewPasswordKey, mNewPassword);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							setResult(RESULT_PASSWD_FAIL, intent);
						}
						finish();						
	    			}
	    		}
	    	} else {
				msg = getString(R.string.msg_input_new_password);
				new PopupDialog(this).createPopup(msg);
	    	}
	    }
    }
}
