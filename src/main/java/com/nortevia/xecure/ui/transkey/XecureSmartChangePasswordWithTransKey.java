/*
 * Changes a certificate's password using three secure keypad fields: old, new and confirm.
 * EnvironmentConfig.mMTransKeyEncryptionUsage chooses between two modes that share one flow. In
 * one mode a 20-byte SecureRandom value is given to TransKeyUtil, the input arrives as encrypted
 * strings, and those strings plus the random value go to CertMgr. In the other mode the input
 * arrives as plain byte arrays. onOKButtonClick runs the matching check method, maps its code to a
 * popup, and on 0 calls CertMgr.changePassword and finishes with a result. A third failed
 * old-password check ends the screen with RESULT_PASSWD_FAIL.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.common.PopupDialog;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.crypto.XecureLannoTixMgrUser;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

import java.security.SecureRandom;

import kr.or.alvivik.openauth.R;

public class XecureSmartChangePasswordWithTransKey extends Activity implements TransKeyResultInterface {
	public static final int mXecureSmartChangePasswordID = 78000;
	
	public static final String mMediaIDKey = "xecure_smart_changepw_media_id_key";
	public static final String mOldPasswordKey = "old_cert_password_password_key";
	public static final String mNewPasswordKey = "sign_cert_password_password_key";
	public static final String mSelectedCertDataKey = "xecure_smart_changepw_data_key";
	
	/**
	 * Returned to the caller after the old password fails verification three times, or when
	 * CertMgr.changePassword returns non-zero.
	 */
	public static final int RESULT_PASSWD_FAIL = 2;
	
	/**
	 * Stays -1 until onCreate reads the media id extra, which also defaults to -1 when missing.
	 */
	private int			mMediaID = -1;
	private XDetailData	mSelectedData;
	private String		mCallMode;
	/**
	 * Counts failed old-password checks. It is never reset within the activity's lifetime.
	 */
	private int 		mPasswordTryCount = 0;
	private XCoreUtil	mCoreUtil = new XCoreUtil();
	
	// mTransKey
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
	/**
	 * Stays -1 until a password change is attempted. It becomes 0 just before changePassword runs,
	 * and doNext then wipes all buffers.
	 */
	private int			mTransKeyComplete = -1;
	
	/**
	 * Encrypted keypad results used in encryption mode, one per field: old, new and confirm.
	 */
	private String		mEncryptedData = null;
	private String		mNewEncryptedData = null;
	private String		mConfirmEncryptedData = null;
	
	/**
	 * Plain keypad results used when encryption mode is off, one per field: old, new and confirm.
	 */
	private byte[]		mOldPassword = null;
	private byte[]		mNewPassword = null;
	private byte[]		mNewPasswordConfirm = null;
	/**
	 * 20 bytes, filled with random data only in encryption mode. The same value is passed to
	 * TransKeyUtil and to every CertMgr and XUtil call that takes encrypted input.
	 */
	private byte[]		mRandomValue = new byte[20];
    /**
     * These arrays are parallel by index: 0 is the old password, 1 the new one and 2 the
     * confirmation, and the setTransKeyResult switches use the same indices.
     */
    private final int[] mTransKeyTextIds = {
          R.id.current_password_edittext,
          R.id.sign_cert_password_edittext,
          R.id.sign_cert_password_check_edittext,
    };
    private final int[] mTransKeyTextStrings = {
          R.string.password,
          R.string.new_password_lowcase_alph,
          R.string.password_confirm_lowcase_alph,
    };
    private final int[] mTransKeyMaxLength = {
          150,
          150,
          150,
    };
	/**
	 * The detail strings are parsed with type 0, and with that layout the subject is read from
	 * index 7.
	 */
	private int		mDetailDataType = 0;
	private int		mDetailDataCertSubjectKey	= 7;
	private int		mDetailDataCertIssuerKey	= 4;
	private int		mDetailDataCertToKey		= 6;
	
	/**
	 * Internal codes 10 to 13 sit above the format-check codes 1 to 5, so the switch can tell them
	 * apart. 0 means every check passed.
	 */
	private final int mResultForNotExistPassword = 10;
	private final int mResultForVerifyPasswordFail = 11;
	private final int mResultForNotCorrectPassword = 12;
	private final int mResultForEqualPassword = 13;
	
	public XecureSmartChangePasswordWithTransKey() {
		super();
	}
	
    /* Activity Life Cycle start here. */
	@Override
	public void onBackPressed() {
		// Both branches wipe the same four arrays, including the random value.
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage ) {
			XUtil.resetByteArray(mOldPassword, mNewPassword, mNewPasswordConfirm, mRandomValue);
		}
		else {
			XUtil.resetByteArray(mOldPassword, mNewPassword, mNewPasswordConfirm, mRandomValue);
		}
		super.onBackPressed();
	}

	@Override
	public void finish() {
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage ) {
			XUtil.resetByteArray(mNewPasswordConfirm);
		}
		else {
			XUtil.resetByteArray(mNewPasswordConfirm);
		}
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.smartusim_password_change_window);
		
		mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
		mCallMode = getIntent().getStringExtra("call_mode_key");
		
		// The certificate detail strings come from the mSelectedCertDataKey extra and are parsed
		// with mDetailDataType.
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), mDetailDataType);
		
		{ // Init Finish button.
			findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		{ // Buttons.
			Button okButton = (Button)findViewById(2131296566);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOKButtonClick(v);
				}
			});
		}

		// init Virtual Keypad
		{
			// The random value is generated and set before setMTransKey, so it is already in place
			// when the fields are registered.
			if ( EnvironmentConfig.mMTransKeyEncryptionUsage ) {
				SecureRandom rand = new SecureRandom();
				rand.nextBytes(mRandomValue);
				mTransKeyUtil.setRandomValue(mRandomValue);
			}
			// Keypad types are null, so all three fields use TransKeyUtil's default setup.
			mTransKeyUtil.setMTransKey(XecureSmartChangePasswordWithTransKey.this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, null);
		}
	}
	
	/* Instances & Control Methods. */
	private void onOKButtonClick(View view) {
		CertMgr		mCertMgr = CertMgr.getInstance();
		String		subjectDn = mSelectedData.getValue(mDetailDataCertSubjectKey);
		TextView	passwordField = (TextView)findViewById(R.id.current_password_edittext);
		
		// Clears any earlier XCoreUtil error state before this attempt.
		mCoreUtil.resetError();

		int result = 0;
		
		/** transKey Start */
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage ) {
			result = checkInputPasswordWithEncryption();
		}
		else {
			result = checkInputPassword();
		}
		/** transKey End */
		switch ( result ) {
		// Results 1 to 5 come from the new password format check.
		case 1:
			{
				new PopupDialog(this).createPopup(getString(2131624235));
				return;
			}
		case 2:
			{
				new PopupDialog(this).createPopup(getString(2131624237));
				return;
			}
		case 3:
			{
				new PopupDialog(this).createPopup(getString(2131624226));
				return;
			}
		case 4:
			{
				new PopupDialog(this).createPopup(getString(2131624227));
				return;
			}
		case 5:
			{
				new PopupDialog(this).createPopup(getString(2131624225));
				return;
			}
		case mResultForNotExistPassword:
			{
				// A required password input is empty.
				new PopupDialog(this).createPopup(getString(2131624255));
				return;
			}
			
		case mResultForVerifyPasswordFail:
			{
				// Old password is not same with exist one.
				new PopupDialog(this).createPopup(getString(R.string.invaild_password));
				// The old password is cleared in memory and in the field so it must be entered
				// again. Example: after the 1st and 2nd failures only the popup shows, and on the
				// 3rd failure the count reaches 3 and the screen closes with RESULT_PASSWD_FAIL.
				mOldPassword = null;
				mEncryptedData = null;
				passwordField.setText("");
				
				mPasswordTryCount++;
				if ( mPasswordTryCount >= 3 ) {
					this.setResult(RESULT_PASSWD_FAIL);
					this.finish();
				}
				return;				
			}
			
		case mResultForNotCorrectPassword:
			{
				// New password and same-checking password are not same.
				new PopupDialog(this).createPopup(getString(R.string.warning_new_password_mismatch));
				return;
			}
		case mResultForEqualPassword:
			{
				// password is used
				new PopupDialog(this).createPopup(getString(R.string.warning_password_used_ever));
				return;				
			}
		}

		// Reached only when the check returned a code not handled above, normally 0. It marks that
		// the change is underway so doNext wipes the buffers afterwards.
		mTransKeyComplete = 0;
		
		Intent intent = new Intent(this, XecureLannoTixMgrUser.class);
		
		CertMgr certMgr = CertMgr.getInstance();
		
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage ) {
			// In encryption mode CertMgr gets the random value with the encrypted old and new
			// passwords. The confirmation is used only in the checks.
			result = certMgr.changePassword(mMediaID, subjectDn, mRandomValue, mEncryptedData, mNewEncryptedData);
		}
		else {
			result = certMgr.changePassword(mMediaID, subjectDn, mOldPassword, mNewPassword);
		}
		
		// On success the extra "xecure_smart_cert_mgr_result_key" = 1 is returned with RESULT_OK.
		// Any other result returns RESULT_PASSWD_FAIL.
		if (result == 0) { // SUCCEEDED
			intent.putExtra("xecure_smart_cert_mgr_result_key", 1);
			setResult(RESULT_OK, intent);
			finish();
		}
		else { // FAILED
			setResult(RESULT_PASSWD_FAIL, intent);
		}
		finish();
	}
	
	/**
	 * The checks run in a fixed order, and the first failure returns its code: old password
	 * present (10), old password verifies (11), new password present (10), format check (1 to 5),
	 * confirmation present (12), confirmation equals new (12), new differs from old (13). It
	 * returns 0 when all pass.
	 */
	private int checkInputPassword() {
		CertMgr certMgr = CertMgr.getInstance();
				
		// 1. Check old password is valid
		//    If invaild, return error than count removing.
		if (mOldPassword == null || mOldPassword.length == 0) {
			return mResultForNotExistPassword;
		}
	
		String subjectDn = mSelectedData.getValue(mDetailDataCertSubjectKey);
		// Verification with argument 14 must return 0. Any non-zero result counts as a wrong old
		// password.
		if ( certMgr.verifyPassword(mMediaID, 14, subjectDn, mOldPassword) != 0 ) {
			return mResultForVerifyPasswordFail;	// mResultForVerifyPasswordFail = 11
		}
		
		// 2. Check new password satisfy secure password rules.
		if (mNewPassword == null || mNewPassword.length == 0) {
			return mResultForNotExistPassword;
		}

		int ret = 0;
		// "call_mode_renew" selects newCheckPasswordFormat. Any other mode, or a null mode, uses
		// checkPasswordFormat.
		String mRealCallMode = mCallMode;
		if ( mRealCallMode != null ) {
			if ( mRealCallMode.equals("call_mode_renew") ) {
				ret = XUtil.newCheckPasswordFormat(mNewPassword);
			}
			else {
				ret = XUtil.checkPasswordFormat(mNewPassword);
			}
		}
		else {
			ret = XUtil.checkPasswordFormat(mNewPassword);
		}

		if ( ret != 0 ) {
			return ret;
		}
		
		// 3. Check new password and confirm password are valid.
		if (mNewPasswordConfirm == null || mNewPasswordConfirm.length == 0) {
			return mResultForNotCorrectPassword;
		}
		
		boolean	noneDiff = true;

		// Check verify
		if (mNewPassword.length == mNewPasswordConfirm.length) {
			for (int i = 0; i < mNewPassword.length; i++) {
				if (mNewPassword[i] != mNewPasswordConfirm[i]) {
					noneDiff = false;
					break;
				}
			}
		}
		else {
			noneDiff = false;
		}
		
		if (noneDiff == false) {
			return mResultForNotCorrectPassword;
		}
			
		//	4. Compare with old/new passwords
		noneDiff = true;
		// The confirmation already equals the new password here, so this tests whether old equals
		// new. Example: old "pw99" and new "pw99" give 13.
		if (mOldPassword.length == mNewPasswordConfirm.length) {
			for (int i = 0; i < mNewPasswordConfirm.length; i++) {
				if (mOldPassword[i] != mNewPasswordConfirm[i]) {
					noneDiff = false;
					break;
				}
			}
		}
		else {
			noneDiff = false;
		}
		
		if (noneDiff) {
			return mResultForEqualPassword;
		}
		
		// ret is 0 at this point, since any non-zero format result has already returned.
		return ret;
	}
	
	/* Handling mTransKey start */
	private int checkInputPasswordWithEncryption() {
		CertMgr certMgr = CertMgr.getInstance();
		
		// 1. Check old password is valid.
	//	If invalid, return error than count removing.
		if ( (mEncryptedData == null) || (mEncryptedData.length() == 0) ) {
			return mResultForNotExistPassword;	// mResultForNotExistPassword = 10
		}
	
		String subjectDn = mSelectedData.getValue(mDetailDataCertSubjectKey);
		if( certMgr.verifyPassword(mMediaID, subjectDn, mRandomValue, mEncryptedData) != 0 ) {
			return mResultForVerifyPasswordFail;	// mResultForVerifyPasswordFail = 11
		}
		
		// 2. Check new password satisfy secure password rules.
		if ( (mNewEncryptedData == null) || (mNewEncryptedData.length() == 0) ) {
			return mResultForNotExistPassword;	// mResultForNotExistPassword = 10
		}
		
		int ret = 0;
		String mRealCallMode = mCallMode;
		
		if ( mRealCallMode != null ) {
			if ( mRealCallMode.equals("call_mode_renew") ) {
				// The mode argument is 2 for "call_mode_renew" and 0 for any other mode or a null
				// mode.
				ret = XUtil.checkPassword(mNewEncryptedData, mRandomValue, 2);
			}
			else {
				ret = XUtil.checkPassword(mNewEncryptedData, mRandomValue, 0);
			}
		}
		else {
			ret = XUtil.checkPassword(mNewEncryptedData, mRandomValue, 0);
		}
		
		if ( ret != 0 ) {
			return ret;
		}
		
		// 3. Check new password and confirm password are valid.
		if ( (mConfirmEncryptedData == null) || (mConfirmEncryptedData.length() == 0) ) {
			return mResultForNotCorrectPassword;	// mResultForNotCorrectPassword = 12
		}
		
		boolean noneDiff = true;
		
		// Check verify
		if ( !mNewEncryptedData.equals(mConfirmEncryptedData) ) {
			noneDiff = false;
		}
		
		if (noneDiff == false) {
			return mResultForNotCorrectPassword;
		}
			
		//	4. Compare with old/new passwords
		if ( mEncryptedData.equals(mConfirmEncryptedData) ) {
			return mResultForEqualPassword;			// mResultForEqualPassword = 13
		}
		
		return ret;
	}
	
	/**
	 * Plain-mode results, by field index. A null result keeps the earlier value, and a non-null
	 * one is cloned into the matching field.
	 */
	public void setTransKeyResult(int index, byte[] results) {
		switch ( index ) {
		case 0:
			if ( results != null ) {
				this.mOldPassword = results.clone();
			}
			break;
		case 1:
			if ( results != null ) {
				this.mNewPassword = results.clone();
			}
			break;
		case 2:
			if ( results != null ) {
				mNewPasswordConfirm = results.clone();
			}
		}
	}

	/**
	 * Encrypted-mode results, by field index. A null result keeps the earlier string.
	 */
	public void setTransKeyResult(int index, String results) {
		switch ( index ) {
		case 0:
			if ( results != null ) {
				this.mEncryptedData = results;
			}
			break;
		case 1:
			if ( results != null ) {
				this.mNewEncryptedData = results;
			}
			break;
		case 2:
			if ( results != null ) {
				mConfirmEncryptedData = results;
			}
		}
	}
	
	@Override
	public void doNext() {
		boolean transkeyTouch = false;
		
		// Which fields must be non-empty depends on the mode: the encrypted strings or the plain
		// byte arrays.
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage ) {
			transkeyTouch = mTransKeyUtil.isResultsNotEmpty(mEncryptedData, mNewEncryptedData, mConfirmEncryptedData);
		}
		else {
			transkeyTouch = mTransKeyUtil.isResultsNotEmpty(mOldPassword, mNewPassword, mNewPasswordConfirm);
		}
		if ( transkeyTouch ) {
			onOKButtonClick(null);
		}
		// All plain buffers and the random value are wiped only after a change attempt has
		// started. Validation failures keep them for a retry.
		if ( mTransKeyComplete == 0 ) {
			XUtil.resetByteArray(mOldPassword, mNewPassword, mNewPasswordConfirm, mRandomValue);
		}
	}
	/* Handling mTransKey end */
}
