/*
 * Hooks password EditTexts to the external TransKeyActivity keypad and turns what it returns into
 * a byte array or a string for the host activity, as EnvironmentConfig.mMTransKeyEncryptionUsage
 * selects. setMTransKey blocks the system keyboard on each field and opens the keypad on focus or
 * click, tagging the request with a base ID plus the field index. The host's onActivityResult must
 * forward to transKeyActivityResult, which removes that offset, runs the returned key and cipher
 * data through f_2, shows dummy text in the field, and calls the host's setTransKeyResult and then
 * doNext. The host must implement TransKeyResultInterface, and setRandomValue must come before the
 * keypad opens for the random value to be sent. A separate path passes the raw cipher and dummy
 * data to a WebView page.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XSLog;
import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.f_2;

import java.security.SecureRandom;

public class TransKeyUtil {
	/**
	 * Base request code to which a field index is added. For example, index 0 is sent as 9000000,
	 * and on return 9000000 minus the base gives 0, which selects mTransKeyTextIds[0].
	 */
	private final int mTransKeyID = 9000000;

	/**
	 * Filled only in plain mode, given to the host, then zeroed by resetPlainData at the end of
	 * each result.
	 */
	private byte[] mPassword = null;
	/**
	 * This field and the three after it hold data from the last result that was not cancelled and
	 * are kept afterwards, so getDecryptCipherData can reuse them.
	 */
	private String mCipherData = null;
	private String mDummyData = null;
	private byte[] mSecureKey = null;
	private byte[] mRandomValue = null;
	private int mRealDataLength = 0;

	/**
	 * Returning null accepts the change unchanged. This filter is installed only briefly so that
	 * setText with dummy data is not blocked by mNullInputFilter.
	 */
	private InputFilter[] mInputFilter = new InputFilter[] { new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			return null;
		}
	} };

	/**
	 * An insertion is replaced by empty text, and a deletion (empty source) is undone by returning
	 * the replaced span. The field therefore changes only through the setText in
	 * transKeyActivityResult.
	 */
	private InputFilter[] mNullInputFilter = new InputFilter[] { new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// 시스템키패드에서의 입력 차단
			if (source.length() < 1)
				return dest.subSequence(dstart, dend);
			return "";
		}
	} };

	public TransKeyUtil() {
	}

	/**
	 * Uses the stored key, cipher data and length from the latest result and returns null when
	 * f_2.j reports false.
	 */
	public byte[] getDecryptCipherData() {
		byte[] decryptCipherData = null;
		f_2 cipher = new f_2("SEED");
		cipher.n(mSecureKey);
		
		decryptCipherData = new byte[mRealDataLength];
		if (cipher.j(mCipherData, decryptCipherData) == false) {
			decryptCipherData = null;
		}
	
		return decryptCipherData;
	}

	/**
	 * Returns true for zero arguments and false at the first null or empty string.
	 */
	public boolean isResultsNotEmpty(String... results) {
		boolean flag = true;
		for (int index = 0; index < results.length; index++) {
			String result = results[index];
			if (result == null || "".equals(result)) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * Same rule for byte arrays; a host passing its single password array gets false when that
	 * array is null or has length 0.
	 */
	public boolean isResultsNotEmpty(byte[]... results) {
		boolean flag = true;
		for (int index = 0; index < results.length; index++) {
			byte[] result = results[index];
			if (result == null || result.length == 0) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * The array is zeroed before the reference is dropped, so the array given to the host no
	 * longer holds the password; hosts must copy it during setTransKeyResult.
	 */
	public void resetPlainData() {
		int index;
		
		if (mPassword != null) {
			for (index = 0; index < mPassword.length; index++) {
				mPassword[index] = 0;
			}
		}
		mPassword = null;
	}

	/**
	 * Same as the full overload with no length limit and the default pad type.
	 */
	public void setMTransKey(Activity activity, final int[] mTransKeyTextIds,
			final int[] mTransKeyTextStrings) {
		setMTransKey(activity, mTransKeyTextIds, mTransKeyTextStrings, null,
				null);
	}

	/**
	 * The optional arrays are read at the same index as mTransKeyTextIds. TYPE_NULL keeps the soft
	 * keyboard away, and the click listener covers a second tap on a field that already has focus,
	 * when no focus change fires.
	 */
	public void setMTransKey(Activity activity, final int[] mTransKeyTextIds,
			final int[] mTransKeyTextStrings, final int[] mTransKeyMaxLength,
			final int[] mTransKeyPadType) {
		for (int i = 0; i < mTransKeyTextIds.length; i++) {
			final EditText edittext = (EditText) activity.findViewById(mTransKeyTextIds[i]);
			final String label = activity.getString(mTransKeyTextStrings[i]);
			final int index = i;
			// Pad type defaults to 5 and max length to -1 when those arrays are null.
			final int type = mTransKeyPadType != null ? mTransKeyPadType[i] : 5;
			final int maxLength = mTransKeyMaxLength != null ? mTransKeyMaxLength[i] : -1;

			edittext.setInputType(InputType.TYPE_NULL);
			edittext.setFilters(mNullInputFilter);
			edittext.setTransformationMethod(new PasswordTransformationMethod());

			edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View view, boolean isFocused) {
					if (isFocused == true) {
						startTransKeyActivity(activity, label, index,
								maxLength, -1, type, null);
					}
				}
			});

			edittext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					startTransKeyActivity(activity, label, index, maxLength,
							-1, type, null);
				}
			});
		}
	}

	/**
	 * Copied element by element, so later changes or resets of the caller's array do not reach the
	 * copy sent to the keypad.
	 */
	public void setRandomValue(byte[] randomValue) {
		mRandomValue = new byte[randomValue.length];
		for(int idx = 0 ; idx < randomValue.length ; idx++) {
			mRandomValue[idx] = randomValue[idx];
		}
	}
	
	/**
	 * Crypt type starts at 0 and becomes 1 when a key is given or the encryption flag is on. In
	 * the second case a new 16-byte random key is made on each launch.
	 */
	public void startTransKeyActivity(Activity activity, String label,
			int requestCode, int maxLength, int inputType, int padType,
			String secureKey) {
		Intent intent = new Intent(activity, TransKeyActivity.class);

		intent.putExtra("mTK_keypadType", padType);

		// setMTransKey passes -1, which falls to the default and sends input type 2.
		switch (inputType) {
		case 0:
			intent.putExtra("mTK_inputType", 0);
			break;
		case 1:
			intent.putExtra("mTK_inputType", 1);
			break;
		case 2:
			intent.putExtra("mTK_inputType", 2);
			break;
		case 3:
			intent.putExtra("mTK_inputType", 3);
			break;
		default:
			intent.putExtra("mTK_inputType", 2);
			break;
		}
		intent.putExtra("mTK_label", label);
		intent.putExtra("mTK_cryptType", 0);

		// A value of 0 or less, such as the -1 from setMTransKey without lengths, leaves the limit
		// out.
		if (maxLength > 0) {
			intent.putExtra("mTK_maxLength", maxLength);
		}

		if (secureKey != null) {
			intent.putExtra("mTK_cryptType", 1);
			// Converted with the platform default charset.
			intent.putExtra("mTK_secureKey", secureKey.getBytes());
			if ( EnvironmentConfig.mMTransKeyEncryptionUsage == true ) {
				intent.putExtra("mTK_Pbkdf_randkey", mRandomValue);
			}
		} else {
			if ( EnvironmentConfig.mMTransKeyEncryptionUsage == true ) {
				byte[] randomKey = new byte[16];
				SecureRandom random = new SecureRandom();
				random.nextBytes( randomKey );
				intent.putExtra("mTK_cryptType", 1);
				intent.putExtra("mTK_secureKey", randomKey);
				intent.putExtra("mTK_Pbkdf_randkey", mRandomValue);
			}
		}

		activity.startActivityForResult(intent, mTransKeyID + requestCode);
	}

	/**
	 * The web keypad always uses index 0, so its result code is the base itself.
	 */
	public void startTransKeyActivityForWeb(Activity activity, String label,
			int padType, int inputType, int maxLength, String secureKey) {
		startTransKeyActivity(activity, label, 0, maxLength, inputType,
				padType, secureKey);
	}

	/**
	 * Codes below the base belong to other requests and return at once.
	 */
	public void transKeyActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data, final int[] mTransKeyTextIds) {
		if (requestCode < mTransKeyID) {
			return;
		}

		requestCode -= mTransKeyID;

		String encryptedString = null;

		if (resultCode != Activity.RESULT_CANCELED) {
			mCipherData = data.getStringExtra("mTK_cipherData");
			mDummyData = data.getStringExtra("mTK_dummyData");
			mSecureKey = data.getByteArrayExtra("mTK_secureKey");
			mRealDataLength = data.getIntExtra("mTK_dataLength", 0);
			// A zero length returns before the host callbacks, so doNext is not called for that
			// result.
			if (mRealDataLength == 0) {
				return;
			}

			try {
				f_2 cipher = new f_2("SEED");

				cipher.n(mSecureKey);
				
				// In encryption mode the host gets the string from f_2.k. Otherwise it gets a byte
				// array of the reported length filled by f_2.j, or null when j returns false.
				if ( EnvironmentConfig.mMTransKeyEncryptionUsage == true ) {
					encryptedString = cipher.k(mCipherData);
				} else {
					mPassword = new byte[mRealDataLength];
					
					if (cipher.j(mCipherData, mPassword) == false) {
						mPassword = null;
					}
				}

				// An id of -1 means no field. Otherwise the dummy text is set with the
				// pass-through filter in place and the blocking filter is then put back.
				if (mTransKeyTextIds[requestCode] != -1) {
					EditText edittext = (EditText) activity.findViewById(mTransKeyTextIds[requestCode]);
					edittext.setFilters(mInputFilter);
					edittext.setText(mDummyData);
					edittext.setFilters(mNullInputFilter);
				}
			} catch (NullPointerException exception) {
				// Exceptions are only logged, and the host callbacks below still run with whatever
				// value was reached.
				XSLog.e("NullPointer Exception");
			} catch (ArrayIndexOutOfBoundsException exception) {
				XSLog.e("Array is out of Bounds");
			} catch (Exception exception) {
				XSLog.e("Unknown Exception");
			}
		} else if (data != null) {
			// After a cancel the host is still notified; it gets a null string in encryption mode,
			// and in plain mode the array left after the last resetPlainData, which is null.
			String resultMessage = data.getStringExtra("mTK_errorMessage");
			if (resultMessage == null) {
				resultMessage = "";
			}
			XSLog.e("Error", resultMessage);
		}

		// The callbacks run in this order so doNext sees the value just stored. The cast needs the
		// activity to implement TransKeyResultInterface.
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage == true ) {
			((TransKeyResultInterface) activity).setTransKeyResult(requestCode, encryptedString);
		} else {
			((TransKeyResultInterface) activity).setTransKeyResult(requestCode, mPassword);
		}
		
		((TransKeyResultInterface) activity).doNext();
		
		// Runs after doNext, so the host has already used or copied the bytes.
		resetPlainData();
	}

	/**
	 * The cipher and dummy data are passed to the page's setTransKeyResult without going through
	 * f_2; a cancel calls nothing on the page.
	 */
	public void transKeyActivityResultForWeb(WebView webView, int resultCode,
			Intent data) {
		String cipherData = null;
		String dummyData = null;

		if (resultCode != Activity.RESULT_CANCELED) {
			cipherData = data.getStringExtra("mTK_cipherData");
			dummyData = data.getStringExtra("mTK_dummyData");

			webView.loadUrl("javascript:setTransKeyResult('" + escapeForJavaScript(cipherData)
					+ "','" + escapeForJavaScript(dummyData) + "')");
		} else if (data != null) {
			data.getStringExtra("mTK_errorMessage");
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal.
	private static String escapeForJavaScript(String value) {
		if (value == null) {
			return "null";
		}
		// Backslashes are escaped first so the backslashes added before quotes are not doubled.
		// For example, a'b becomes a\'b, while quotes-first order would give a\\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}
}
