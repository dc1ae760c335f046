/*
 * Collects a new certificate password and its confirmation through the secure keypad and returns
 * them to a blocking caller. When EnvironmentConfig.mMTransKeyEncryptionUsage is set, onCreate
 * makes a 20-byte SecureRandom value for TransKeyUtil, the keypad returns encrypted strings, and
 * the checks run on those strings; otherwise the raw byte arrays are compared. onOKButtonClick
 * validates only media IDs 101 and 1401, maps each error code to a message in the top view, and on
 * success stores the result in the blocker and finishes. Passwords are wiped on back press, and
 * the confirmation is wiped on finish and after a successful doNext.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XUtil;

import java.security.SecureRandom;
import java.util.Random;

import kr.or.alvivik.openauth.R;

public class RequestCertificateWithTransKey extends Activity implements TransKeyResultInterface{
	public static final int mRequestCertificateWindowID = 77000;
	
	public static final String mMediaIDKey				= "request_cert_window_mediaid_key";
	public static final String mPasswordKey				= "request_cert_window_password_key";
	public static final String mEncryptedDataKey			= "request_cert_window_encrypted_data_key";
	public static final String mRandomValueKey			= "request_cert_window_password_key";

	private static final int MEDIA_SDCARD = 0;
	private static final int MEDIA_PKCS11 = 1;

	/**
	 * Replaced in onCreate by the intent extra, which gives -1 when the extra is absent.
	 */
	private int mMediaID = 1401;
	private byte[] mPassword = null;
	private byte[] mPasswordConfirm = null;
	private String mEncryptedData = null;
	private String mConfirmEncryptedData = null;
	/**
	 * Filled with 20 random bytes only in encryption mode, and returned to the caller with the
	 * encrypted data.
	 */
	private byte[] mRandomValue = new byte[20];
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
	/**
	 * Set to 0 once a result has been delivered, which lets doNext wipe the confirmation.
	 */
	private int mTransKeyComplete = -1;
	
	private BlockerActivityResult mBlockerParam;
	private Spinner mSelectStorage;

	/**
	 * finish passes mBlockerParam to BlockerActivityUtil, so the blocking caller is released
	 * whenever this screen closes.
	 */
	@Override
	public void finish() {
		XUtil.resetByteArray(mPasswordConfirm);
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
	}

	@Override
	public void onBackPressed() {
		XUtil.resetByteArray(mPassword, mPasswordConfirm, mRandomValue);

		super.onBackPressed();
	}

	private final int[] mTransKeyTextIds = new int[] {R.id.password_edit_text, R.id.confirm_password_edit_text};
	private final int[] mTransKeyTextStrings = new int[] {R.string.password, R.string.request_cert_password_con};
	private final int[] mTransKeyMaxLength = new int[] {150, 150};

	/**
	 * These codes are distinct from codes 1 to 5, which are handled as format errors, so one
	 * switch in onOKButtonClick covers both.
	 */
	private final int mResultForNotExistPassword = 10;
	private final int mResultForNotCorrectPassword = 11;

	/**
	 * An empty encrypted entry gives mResultForNotExistPassword, and a nonzero code from
	 * XUtil.checkPassword is returned unchanged. Otherwise the two encrypted strings must be
	 * equal, or mResultForNotCorrectPassword is returned; the result is 0 only when every check
	 * passes.
	 */
	private int checkInputPasswordWithEncryption()
	{
		int result = -1;

		if(mEncryptedData == null || mEncryptedData.length() == 0){
			result = mResultForNotExistPassword;
		} else {
			result = XUtil.checkPassword(mEncryptedData, mRandomValue, 2);

			if(result != 0)
				return result;

			boolean equalFlag = false;

			if (mConfirmEncryptedData != null && mConfirmEncryptedData.length() != 0
					&& mEncryptedData.equals(mConfirmEncryptedData))
				equalFlag = true;

			if(equalFlag == false)
				result = mResultForNotCorrectPassword;
		}

		return result;
	}

	private int checkInputPassword()
	{
		int result = -1;

		if(mPassword == null || mPassword.length == 0){
			result = mResultForNotExistPassword;
		} else {
			result = XUtil.newCheckPasswordFormat(mPassword);

			if(result != 0)
				return result;

			boolean equalFlag = false;

			// Compares byte by byte, and a different length or an empty confirmation counts as a
			// mismatch; for example, {a,b} against {a,c} stops at index 1.
			if (mPasswordConfirm != null && mPasswordConfirm.length != 0 && mPassword.length == mPasswordConfirm.length)
			{
				equalFlag = true;
				for (int i = 0; i < mPassword.length; i++) {
					if (mPassword[i] != mPasswordConfirm[i]) {
						equalFlag = false;
						break;
					}
				}
			}

			if(equalFlag == false)
				result = mResultForNotCorrectPassword;
		}

		return result;
	}

	private void onOKButtonClick(View view)
	{
		int	errorCode = -1;

		XTopView topView = (XTopView)findViewById(R.id.top_view);
		int mediaType = -1;

		// Only media 101 and 1401 are checked; for other media errorCode stays -1, falls to
		// default, and returns success with no password.
		if(mMediaID == 101 || mMediaID == 1401){
			if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
				errorCode = checkInputPasswordWithEncryption();
			} else {
				errorCode = checkInputPassword();
			}
		} else { // other media take no password
			mPassword = null;
			errorCode = -1;
		}

		switch (errorCode)
		{
		case mResultForNotExistPassword:
			topView.setDescription(getString(R.string.msg_enter_password));
			break;

		case mResultForNotCorrectPassword:

			topView.setDescription(getString(R.string.msg_not_same_password));
			break;

		// Codes 1 to 5 come from the format checks, and each one maps to its own message.
		case 1:

			topView.setDescription(getString(2131624235));
			break;

		case 2:

			topView.setDescription(getString(R.string.msg_password_length));
			break;

		case 3:

			topView.setDescription(getString(2131624226));
			break;

		case 4:

			topView.setDescription(getString(2131624227));
			break;

		case 5:

			topView.setDescription(getString(2131624225));
			break;
		// Any code not listed, 0 from a passing check or -1 from unchecked media, counts as
		// success.
		default:
			mTransKeyComplete = 0;
			Intent i = new Intent();

			i.putExtra(mMediaIDKey, mMediaID);

			// Encryption mode returns the random value and the encrypted string instead of raw
			// password bytes.
			if(EnvironmentConfig.mMTransKeyEncryptionUsage)
			{
				i.putExtra(mRandomValueKey, mRandomValue);
				i.putExtra(mEncryptedDataKey, mEncryptedData);
			}
			else
			{
				i.putExtra(mPasswordKey, mPassword);
			}
			// The result goes to the blocker parameter, and finish then hands that parameter to
			// BlockerActivityUtil.
			mBlockerParam.setBlockerResult(RESULT_OK, i);

			finish();
			break;
		}
	}
	
	/**
	 * On this screen the storage spinner is always shrunk to zero size and hidden.
	 */
	private void setSpinner(){
		mSelectStorage = (Spinner)findViewById(R.id.select_storage_spin);
		
		mSelectStorage.setVisibility(View.INVISIBLE);
		mSelectStorage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
	}

	/**
	 * Checks the string pair or the byte pair depending on the mode; after a successful OK only
	 * the confirmation is wiped, because mPassword may have been placed in the result.
	 */
	@Override
	public void doNext() {
		boolean result = false;
		if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
			result = mTransKeyUtil.isResultsNotEmpty(mEncryptedData, mConfirmEncryptedData);
		} else {
			result = mTransKeyUtil.isResultsNotEmpty(mPassword, mPasswordConfirm);
		}
		if (result)
			onOKButtonClick(null);
		
		if (mTransKeyComplete == 0) {
			XUtil.resetByteArray(mPasswordConfirm);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.request_cert_window);
		
		setSpinner();

		Intent intent = getIntent();
		mMediaID = intent.getIntExtra(mMediaIDKey, -1);

		mBlockerParam = BlockerActivityUtil.getParam(this, intent);

		Button okBtn = (Button)findViewById(R.id.ok_button);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});

		if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
			// The random value is made and handed to TransKeyUtil before setMTransKey binds the
			// fields.
			Random rand = new SecureRandom();
			rand.nextBytes(mRandomValue);
			mTransKeyUtil.setRandomValue(mRandomValue);
		}

		mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, null);
	}

	/**
	 * Id 0 fills mPassword and id 1 fills mPasswordConfirm, each with a clone; a null value keeps
	 * the previous entry.
	 */
	@Override
	public void setTransKeyResult(int id, byte[] value) {
		switch (id) {

		case 0:
			if (value != null)
				mPassword = value.clone();
			break;

		case 1:
			if (value != null)
				mPasswordConfirm = value.clone();
			break;
		}
	}

	/**
	 * In encryption mode, id 0 holds the encrypted password and id 1 the encrypted confirmation,
	 * and a null value keeps the previous string.
	 */
	@Override
	public void setTransKeyResult(int id, String value) {
		switch (id) {

		case 0:
			if (value != null)
				mEncryptedData = value;
			break;

		case 1:
			if (value != null)
				mConfirmEncryptedData = value;
			break;
		}
	}
}
