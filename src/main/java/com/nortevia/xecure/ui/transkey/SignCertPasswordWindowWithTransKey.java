/*
 * Shows the chosen certificate's name, two detail lines and type icon, collects its password
 * through the keypad that TransKeyUtil opens, and checks it with CertMgr before passing the result
 * on. Keypad results arrive in onActivityResult and are handed to TransKeyUtil. It calls
 * setTransKeyResult and then doNext, and doNext presses OK by itself once input is present.
 * EnvironmentConfig.mMTransKeyEncryptionUsage decides how the password is held: as an encrypted
 * string paired with the random value made in onCreate, or as plain bytes. The call mode from the
 * starting intent decides whether a checked password goes back to the caller or the flow moves on
 * to an export screen.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.xecure.certshare.ExportCertWithCertShare;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecure.yessign.ConnectToYessignApp;
import com.nortevia.xecure.yessign.ExportCertificateToYessign;

import java.security.SecureRandom;

import kr.or.alvivik.openauth.R;

public class SignCertPasswordWindowWithTransKey extends Activity implements
		TransKeyResultInterface {
	public static final int mSignCertPasswordWindowID = 70510;
	/**
	 * Intent extra that picks the branch taken in onOKButtonClick once the password checks out; a
	 * missing extra falls back to mCallModeSign.
	 */
	public static final String mCallModeKey = "call_mode_key";
	public static final String mCallModeSign = "call_mode_sign";
	public static final String mCallModeExportCertificate = "call_mode_export_certificate";
	public static final String mCallModeExportCertificateByCertShare = "call_mode_export_certificate_certshare";
	public static final String mCallModeExportCertificateEX = "call_mode_export_certificate_ex";
	public static final String mMediaIDKey = "sign_cert_password_media_id_key";
	public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
	public static final String mPasswordKey = "sign_cert_password_password_key";
	public static final String mOldPasswordKey = "old_cert_password_password_key";
	public static final String mEncryptedDataKey = "sign_cert_password_encrypted_data_key";
	public static final String mRandomValueKey = "sign_cert_password_random_value_key";
	public static final String mNewEncryptedDataKey = "sign_cert_password_new_encrypted_data_key";
	
	/**
	 * RESULT_PASSWD_FAIL is returned after the third failed check, and RESULT_VERIFY_PASSWORD_OK
	 * in the mCallModeExportCertificateEX branch.
	 */
	public static final int RESULT_PASSWD_FAIL = 2;
	public static final int RESULT_VERIFY_PASSWORD_OK = 3;
	public static final int RESULT_EXPORT_CERTIFICATE_OK = 4;

	/* private member */
	private int mPasswordTryCount;
	/**
	 * Plain password bytes copied from the keypad result, used only when the encryption flag is
	 * off; set back to null after a failed check.
	 */
	private byte[] mPassword = null;
	private String mCallMode = null;
	private int mMediaID;
	private XCoreUtil mCoreUtil = new XCoreUtil();
	private XDetailData mSelectedData;
	
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
	/**
	 * Encrypted keypad string, used only when the encryption flag is on; cleared after a failed
	 * check like mPassword.
	 */
	private String mEncryptedData = null;
	/**
	 * Holds 20 bytes that are filled in onCreate only when the encryption flag is on. They go to
	 * TransKeyUtil for the keypad and to verifyPassword, and are returned with mEncryptedData so
	 * the caller gets the same pair.
	 */
	private byte[] mRandomValue = new byte[20];
	/**
	 * Parallel per-field arrays with a single entry. The array index becomes the keypad request
	 * offset, which is why the setTransKeyResult methods accept only requestCode 0.
	 */
	private final int[] mTransKeyTextIds = { R.id.digital_id_password_input };
	private final int[] mTransKeyTextStrings = { R.string.password };
	private final int[] mTransKeyMaxLength = { 150 };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.type_digital_id);

		mPasswordTryCount = 0;
		// -1 when the caller gives no media ID.
		mMediaID = this.getIntent().getIntExtra(mMediaIDKey, -1);
		mCallMode = this.getIntent().getStringExtra(mCallModeKey);
		if (mCallMode == null) mCallMode = mCallModeSign;
		// Index 0 of the parsed data is the type code that picks the icon, and index 2 is the
		// subject that is both displayed and passed to verifyPassword.
		mSelectedData = new XDetailData(this.getIntent().getStringArrayExtra(mSelectedCertDataKey), 3);

		
		ImageView imageview = (ImageView) findViewById(R.id.icon);
		TextView textview = (TextView) findViewById(R.id.main_text);
		TextView subTextView1 = (TextView) findViewById(R.id.sub_text1);
		TextView subTextView2 = (TextView) findViewById(R.id.sub_text2);

		// Any type code other than "0", "1" or "2" leaves the icon that the layout sets.
		if ("0".equals(mSelectedData.getValue(0)))
			imageview.setImageResource(R.drawable.type_digital_id_icon_personal);
		else if ("1".equals(mSelectedData.getValue(0)))
			imageview.setImageResource(R.drawable.type_digital_id_icon_business);
		else if ("2".equals(mSelectedData.getValue(0)))
			imageview.setImageResource(R.drawable.type_digital_id_icon_virtual);

		textview.setText(XUtil.getCNFromRDN(mSelectedData.getValue(2)));
		subTextView1.setText(mSelectedData.getKeyText(3) + " : "
				+ mSelectedData.getValue(3));
		subTextView2.setText(mSelectedData.getKeyText(4) + " : "
				+ mSelectedData.getValue(4));
		
		Button button = (Button) findViewById(R.id.button_1);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});

		// The random value is stored in the util before setMTransKey. A focus change on the field
		// can open the keypad, and the value has to be there when that happens.
		if (EnvironmentConfig.mMTransKeyEncryptionUsage == true) {
			SecureRandom random = new SecureRandom();
			random.nextBytes(mRandomValue);
			mTransKeyUtil.setRandomValue(mRandomValue);
		}
		// A null pad-type array makes the util use its default pad type for this field.
		mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, null);
	}

	/**
	 * Reached from the button and from doNext, which passes a null view; the view is not read.
	 */
	private void onOKButtonClick(View view) {
		boolean inputValue = false;
		CertMgr certMgr = CertMgr.getInstance();
		XTopView topView = (XTopView) findViewById(R.id.type_digital_id_top_view);
		EditText passwordEdit = (EditText) findViewById(R.id.digital_id_password_input);
		int errorCode = 0;

		mCoreUtil.resetError();

		// Emptiness is checked on whichever form the current mode fills: the encrypted string or
		// the plain bytes.
		if (EnvironmentConfig.mMTransKeyEncryptionUsage == true) {
			if (mEncryptedData == null || mEncryptedData.length() == 0) {
				inputValue = true;
			}
		} else {
			if (mPassword == null || mPassword.length == 0) {
				inputValue = true;
			}
		}

		if (inputValue == true) {
			// 비밀번호를 입력해 주십시요.
			topView.setDescription(this.getString(R.string.password_not_empty));
		} else {
			String subjectStr = mSelectedData.getValue(2);
			
			if (EnvironmentConfig.mMTransKeyEncryptionUsage == true) {
				// The encrypted path sends the random value with the string, so the pair must be
				// the same one given to the keypad in onCreate.
				errorCode = certMgr.verifyPassword(mMediaID, subjectStr, mRandomValue, mEncryptedData);
			} else {
				errorCode = certMgr.verifyPassword(mMediaID,
						14, subjectStr, mPassword);
			}

			// A non-zero code is a failure. Both password forms are cleared so the next keypad
			// entry starts empty. The count goes 1, 2 with the screen kept open, and at 3 the
			// screen closes with RESULT_PASSWD_FAIL.
			if (errorCode != 0) {
				topView.setDescription(mCoreUtil.lastErrMsg());
				// 재시도를 위해 Password를 Clear해야 함.
				mPassword = null;
				mEncryptedData = null;
				passwordEdit.setText("");
				mPasswordTryCount++;
				
				if (mPasswordTryCount < 3) {
					// 아무것도 하지 않음(passwordEdit text 초기화만 한다.)
				} else {
					// Cancel
					setResult(RESULT_PASSWD_FAIL);
					finish();
				}
			} else {
				// In this branch the screen stays open and waits for request 72900, which
				// onActivityResult maps to a result before finishing.
				if (mCallMode.equals(mCallModeExportCertificate) == true) {
					// Start ConnectToYessignApp
					Intent intent = new Intent(this,
							ConnectToYessignApp.class);
					if (mCallMode.equals(mCallModeExportCertificate) == true) {
						intent.putExtra("ChoiceAction", 0);
					}
					if (mCallMode.equals(mCallModeExportCertificateEX) == true) {
						intent.putExtra("ChoiceAction", 2);
					}
					// Media ID and cert data are passed on so the next screen works on the same
					// certificate.
					intent.putExtra("export_cert_media_id_key",
							mMediaID);
					intent.putExtra(
							"export_cert_selected_cert_data_key",
							mSelectedData.getValueArray());
					startActivityForResult(intent, 72900);
				} else {
					if (mCallMode.equals(mCallModeExportCertificateEX) == true) {
						// Hands the certificate and media to ExportCertificateToYessign and
						// returns without intent data.
						ExportCertificateToYessign.setCertificate(mSelectedData, mMediaID);
						setResult(RESULT_VERIFY_PASSWORD_OK);
					} else if (mCallMode.equals(mCallModeExportCertificateByCertShare) == true) {
						// The plain password bytes go with the cert data.
						// FLAG_ACTIVITY_FORWARD_RESULT sends that screen's result to this screen's
						// caller, because this screen finishes right after.
						Intent intent = new Intent(this, ExportCertWithCertShare.class);
						intent.putExtra("export_cert_media_id_key", mMediaID);
						intent.putExtra("export_cert_selected_cert_data_key", mSelectedData.getValueArray());
						intent.putExtra("export_cert_selected_cert_password_key", mPassword);
						intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						startActivity(intent);
					} else {
						// Set Result
						Intent intent = new Intent();
						if (EnvironmentConfig.mMTransKeyEncryptionUsage == true) {
							intent.putExtra(mRandomValueKey, mRandomValue.clone());
							intent.putExtra(mEncryptedDataKey, mEncryptedData);
						} else {
							intent.putExtra(mPasswordKey, mPassword.clone());
						}
						setResult(RESULT_OK, intent);
					}
					finish();
				}
			}
		}
	}

	/**
	 * Every result goes to TransKeyUtil first, and it ignores codes below its own base. For 72900,
	 * 4 becomes RESULT_OK, 6 is passed through, and a cancel stays a cancel; any other code leaves
	 * the result unset, but the screen still finishes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);

		switch (requestCode) {
		case 72900:
			switch (resultCode) {
			case 4:
				setResult(RESULT_OK);
				break;
			case 6:
				setResult(6);
				break;
			case RESULT_CANCELED:
				setResult(RESULT_CANCELED);
				break;
			}
			finish();
		}
	}

	public void onBackPressed() {
		// Both byte arrays are reset before the screen goes away by the back key.
		XUtil.resetByteArray(mPassword, mRandomValue);
		super.onBackPressed();
	}

	/**
	 * Only field index 0 is handled. A null string, as sent after a cancelled keypad, keeps the
	 * earlier value.
	 */
	public void setTransKeyResult(int requestCode, String encryptedData) {
		if (requestCode == 0) {
			if (encryptedData != null)
				mEncryptedData = encryptedData;
		}
	}

	/**
	 * The bytes are cloned because TransKeyUtil zeroes its own array right after doNext returns.
	 */
	public void setTransKeyResult(int requestCode, byte[] password) {
		if (requestCode == 0) {
			if (password != null)
				mPassword = password.clone();
		}
	}

	/**
	 * This is called after each keypad result. It presses OK automatically when input arrived,
	 * and zeroes the password and random value once the screen is closing.
	 */
	@Override
	public void doNext() {
		if (EnvironmentConfig.mMTransKeyEncryptionUsage == true) {
			if (mTransKeyUtil.isResultsNotEmpty(mEncryptedData) == true) {
				onOKButtonClick(null);
			}
		} else {
			if (mTransKeyUtil.isResultsNotEmpty(mPassword) == true) {
				onOKButtonClick(null);
			}
		}
		
		if (isFinishing()) XUtil.resetByteArray(mPassword, mRandomValue);
	}
}
