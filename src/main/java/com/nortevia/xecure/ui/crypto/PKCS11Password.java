/*
 * Asks for the software token PIN and logs in through XCoreUtil, allowing three wrong tries per
 * screen before locking the PIN. Results go to a BlockerActivityResult when the Intent carries the
 * blocker parameter key, and to setResult otherwise. An optional CallBack taken from
 * ActivityData.parameters runs on a successful login. If the PIN is already locked at start, a
 * dialog offers to reinitialise the token or to return RESULT_TOKEN_LOCKED.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.CallBack;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;
import com.tnkfactory.ad.R;

public class PKCS11Password extends Activity {
	/**
	 * Counts failed attempts for this instance only; a new launch starts again at zero.
	 */
	private int mPasswordTryCount = 0;

	public static final int mPKCS11PasswordID = 90000;
	/**
	 * Returned when the locked-PIN dialog is cancelled and after the third failed attempt.
	 */
	public static final int RESULT_TOKEN_LOCKED = 100;

	private CallBack mCallBack = null;
	private BlockerActivityResult mBlockerParam = null;

	@Override
	public void finish() {
		// Only a screen started with the blocker parameter has blocker state to release.
		if (mBlockerParam != null) {
			BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		}

		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_pkcs11);

		Button okButton = (Button) findViewById(R.id.password_btn_ok);
		Button cancelButton = (Button) findViewById(R.id.password_btn_cancel);

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mBlockerParam == null) {
					setResult(0);
				} else {
					mBlockerParam.setBlockerResult(0);
				}

				finish();
			}
		});

		Intent intent = getIntent();

		//Param case - call back
		String callBackId = intent.getStringExtra("callback");
		// The callback object is removed from the shared map as soon as it is taken, so each id is
		// used once.
		if (callBackId != null) {
			mCallBack = (CallBack) ActivityData.parameters.get(callBackId);
			ActivityData.parameters.remove(callBackId);
		}
		//Param case - blocker activity
		String param = intent.getStringExtra("activity_data_param_key");
		if (param != null) {
			mBlockerParam = BlockerActivityUtil.getParam(this, intent);
		}

		final PKCS11Password activity = this;
		if (XCoreUtil.getInstance().isSoftwareTokenPINLocked()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.message_type_software_token_pin)
					.setPositiveButton(R.string.message_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									// Confirming reinitialises the token and reports whether that
									// worked, but leaves this screen open for a fresh PIN entry.
									int errCode = XCoreUtil.getInstance().initSoftwareToken();
									String message = "";
									if(errCode == 0) {
										message = getString(R.string.message_software_token_reset_finish);
									}
									else {
										message = getString(R.string.message_software_token_reset_fail);
									}
									new AlertDialog.Builder(activity)
											.setTitle(R.string.message_type_software_token_pin)
											.setPositiveButton(
													R.string.message_confirm,
													new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).setMessage(message).show();
								}
							})
					.setNegativeButton(R.string.message_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(RESULT_TOKEN_LOCKED);
									if (mBlockerParam != null) mBlockerParam.setBlockerResult(RESULT_TOKEN_LOCKED);

									finish();
								}
							})
					.setMessage(getString(R.string.message_software_locked))
					.show();
		}
	}

	private void onOKButtonClick(View v) {
		TextView edittext = (TextView) findViewById(R.id.envelop_img_password);
		String password = edittext.getText().toString();

		// An empty entry does nothing and does not count as a try.
		if (password.length() > 0) {
			// The && skips the login when checkPasswordFormat rejects the text, yet that case
			// still counts as a failed try below.
			if( (XUtil.checkPasswordFormat(password) == 0) && (XCoreUtil.getInstance().loginPKCS11("Nortevia PKCS#11", password) == 0)) {
				// The callback runs before the result is set and the screen closes.
				if (mCallBack != null) {
					mCallBack.onCallBack();
				}

				if (mBlockerParam == null) {
					setResult(Activity.RESULT_OK);
				} else {
					mBlockerParam.setBlockerResult(Activity.RESULT_OK);
				}

				finish();
			}
			else {
				// A failure result is recorded at once, so the caller sees 0 if the screen ends
				// without a later success.
				if (mBlockerParam == null) {
					setResult(0);
				} else {
					mBlockerParam.setBlockerResult(0);
				}
				
				mPasswordTryCount++;
				
				// On the third failure the PIN is locked and the dialog's button returns
				// RESULT_TOKEN_LOCKED; after the first and second failures the dialog only clears
				// the field for another attempt.
				if (mPasswordTryCount == 3) {
					String message = getString(R.string.error_pkcs11_password_wrong_25);
					
					XCoreUtil.getInstance().lockSoftwareTokenPIN();
					
					new AlertDialog.Builder(this)
							.setTitle(R.string.message_type_software_token_pin)
							.setPositiveButton(R.string.message_confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											setResult(RESULT_TOKEN_LOCKED);
											if (mBlockerParam != null) mBlockerParam.setBlockerResult(RESULT_TOKEN_LOCKED);

											finish();
										}
									}).setMessage(message).show();
				}
				else {
					String message = getString(R.string.error_pkcs11_password_wrong);
	
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.message_type_software_token_pin)
							.setPositiveButton(R.string.message_confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											TextView passwordEditText = (TextView) findViewById(R.id.envelop_img_password);
											passwordEditText.setText("");
										}
									}).setMessage(message).show();
	
				}
			}
		}
	}
}
