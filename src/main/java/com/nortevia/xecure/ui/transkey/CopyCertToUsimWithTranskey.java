/*
 * Shows a selected certificate's details and, once two passwords are entered through the secure
 * keypad, exports the certificate and its key and passes them to the USIM client. onCreate fills
 * the detail views from the intent's certificate string array, sets up or hides the storage
 * spinner, and binds two keypad fields. Keypad results are handed to TransKeyUtil in
 * onActivityResult, and setTransKeyResult stores byte copies of the values it receives. The OK
 * button and doNext both run onOKButtonClick, which verifies the certificate password before
 * copying and closes the activity after three failed attempts. Both password arrays are wiped on
 * finish and on back press.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.ImageTextSpinnerAdapter;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.tnkfactory.ad.R;

import java.util.ArrayList;
import java.util.HashMap;

import lannotix.SmartUsimHandle;
import v0.SmartUsimClient;

public class CopyCertToUsimWithTranskey extends Activity implements TransKeyResultInterface {
	public static final int mXecureSmartCopyCertoUsimID = 130000;

	protected static final int PINCODE_LOCK_ERROR = 0;
	/**
	 * Result code set when the password check fails for the third time.
	 */
	public static final int RESULT_PASSWD_FAIL = 2;

	public static final String mPasswordKey				= "sign_cert_password_password_key";
	public static final String mMediaIDKey				= "sign_cert_password_media_id_key";
	/**
	 * Names the string-array extra that onCreate parses into mSelectedData.
	 */
	public static final String mSelectedCertDataKey		= "sign_cert_password_selected_cert_data_key";

	/**
	 * Counts failed verifications since onCreate; reaching 3 ends the activity with
	 * RESULT_PASSWD_FAIL.
	 */
	private int mPasswordTryCount;

	/**
	 * Index 0 picks the icon, 4 and 6 are shown as expiry and issuer, and 7 is shown through
	 * getCNFromRDN and also passed to verifyPassword and exportRawCert.
	 */
	private XDetailData mSelectedData;

	private int mSrcMediaID;

	/**
	 * Certificate password bytes; it is wiped by finish and onBackPressed and set to null after a
	 * failed verification.
	 */
	private byte[] mPassword = null;

	private SmartUsimHandle mSmartUsim;
	/**
	 * Second keypad entry, which is required before verification and passed to SmartUsimClient
	 * with the exported data.
	 */
	private byte[] mSmartPassword = null;
	/**
	 * Set by the spinner to DREAMSECURE or RAONSECURE; the list has one entry, so only position 0
	 * can be selected.
	 */
	private int SELECT_BENDER;
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
	public Handler mHandler = new Handler();

	private final int END_BIND = 101;

	private final String mServerAddress = "203.0.113.45";
	private final int mServerPort    = 25189;

	private byte[] mCertificateDER = null;
	private byte[] mKeyDER = null;

	private XCoreUtil mCoreUtil = new XCoreUtil();

	private final int flag_JOIN = 102;

	/**
	 * Exports the certificate from mSrcMediaID, reads back the raw DER certificate and key from
	 * CertMgr, and passes them with mSmartPassword to SmartUsimClient; errors reported through
	 * onErrorUsimAuth appear in the top view.
	 */
	private void copyCertToUsim() {
		XTopView topView = (XTopView)findViewById(R.id.top_view);

		Intent i = new Intent();
		CertMgr.getInstance().exportRawCert(mSrcMediaID, mSelectedData.getValue(7));
		mCertificateDER = CertMgr.getInstance().getExportRawSignCert();
		mKeyDER = CertMgr.getInstance().getExportRawSignKey();
		SmartUsimClient.copyCertificate(mCertificateDER, mKeyDER, mSmartPassword, new SmartUsimHandle() {
			@Override
			public void onErrorUsimAuth(int code, String message) {
				topView.setDescription(message);
			}
		});
	}

	private void endUnBind(){
	}

	private final int MEDIA_DREAMSECURITY_USIM = 0;
	private final int MEDIA_RAONSECURE_USIM = 1;
	
	private final int DREAMSECURE = 0;
	private final int RAONSECURE = 1;

	private void onOKButtonClick(View view){
		mCoreUtil.resetError();

		int errorCode = 0;
		int ret = -1;

		XTopView topView = (XTopView)findViewById(R.id.top_view);

		TextView passwordTextView = (EditText)findViewById(R.id.password_edit_text);
		TextView passwordConfirmTextView = (EditText)findViewById(2131296617);

		errorCode = 0;

		// Both keypad entries must be non-empty; if either is missing, one message is shown and
		// the try count does not change.
		if (mPassword == null || mPassword.length == 0) {
			errorCode = 1;
		} else if (mSmartPassword == null || mSmartPassword.length == 0) {
			errorCode = 1;
		}

		if (errorCode == 1) {
			String error = getString(2131624255);

			topView.setDescription(error);
			return;
		}


		//Password verify !!!
		ret = CertMgr.getInstance().verifyPassword(mSrcMediaID,14, mSelectedData.getValue(7), mPassword);

		// Any nonzero verifyPassword result counts as a failure: the core error is shown, and both
		// stored passwords and both fields are cleared so they must be entered again. Example:
		// after the first and second failures the user may retry, and the third failure makes the
		// count 3 and finishes the activity.
		if(ret != 0) {
			String error = mCoreUtil.lastErrMsg();
			topView.setDescription(error);

			mPassword = null;
			mSmartPassword = null;

			passwordTextView.setText("");
			passwordConfirmTextView.setText("");

			mPasswordTryCount++;

			if(mPasswordTryCount >= 3){
				this.setResult(RESULT_PASSWD_FAIL);
				finish();
			}
			return;
		}
		copyCertToUsim();
	}

	/**
	 * Builds a single-entry image and text list for the storage spinner; selecting position 0 sets
	 * SELECT_BENDER to DREAMSECURE.
	 */
	private void setSpinner(){
		Spinner spin = (Spinner)findViewById(R.id.select_storage_spin);

    	ArrayList<HashMap<String,Object>> aList = new ArrayList<HashMap<String,Object>>();
    	HashMap<String,Object> map = new HashMap<String,Object>();
    	map.put("image", R.drawable.ic_unbind_ubi);
    	map.put("text", "유심(드림)");
    	aList.add(map);


    	ImageTextSpinnerAdapter imgTextAdapter = new ImageTextSpinnerAdapter(this, aList);
		spin.setAdapter(imgTextAdapter);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					SELECT_BENDER = DREAMSECURE;
					break;

				case 1:
					SELECT_BENDER = RAONSECURE;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Posts to the handler created with the activity, so a toast can be requested from any thread.
	 */
	private void showToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CopyCertToUsimWithTranskey.this, msg, Toast.LENGTH_LONG).show();
            }
        }); 
	}
	
	/**
	 * Runs after keypad input and goes to the OK flow only when TransKeyUtil reports both password
	 * results as present.
	 */
	@Override
	public void doNext() {
		if (mTransKeyUtil.isResultsNotEmpty(mSmartPassword, mPassword)) {
			onOKButtonClick(null);
		}
	}

	/**
	 * Wipes both passwords on every finish, including the three-failure path, before the activity
	 * closes.
	 */
	@Override
	public void finish() {
		XUtil.resetByteArray(mSmartPassword);
		XUtil.resetByteArray(mPassword);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to TransKeyUtil first along with the field ids; for flag_JOIN, a
		// RESULT_OK result then runs the copy directly.
		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);

		switch (requestCode) {
		case END_BIND:
			endUnBind();
			break;
		case flag_JOIN:
			if(resultCode == RESULT_OK)
				copyCertToUsim();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		XUtil.resetByteArray(mSmartPassword);
		XUtil.resetByteArray(mPassword);

		super.onBackPressed();
	}

	/**
	 * Parallel arrays, one slot per keypad field: the view id, the hint string, and a maximum
	 * length of 150.
	 */
	private final int[] mTransKeyTextIds = new int[] {2131296617, R.id.password_edit_text};
	private final int[] mTransKeyTextStrings = new int[] {2131624297, 2131624069};
	private final int[] mTransKeyMaxLength = new int[] {150, 150};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copy_cert_to_usim);

		mPasswordTryCount = 0;

		Intent intent = getIntent();
		// Source medium defaults to 1 when the extra is absent.
		mSrcMediaID = intent.getIntExtra("mSrcMediaID", 1);

		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);

		ImageView iconImg 			= (ImageView)findViewById(R.id.icon);
		TextView	commonNameText 	= (TextView)findViewById(R.id.common_name);
		TextView	notAfterText		 = (TextView)findViewById(R.id.expire_date);
		TextView	issuerText		= (TextView)findViewById(R.id.issuer);

		// Value 0 of "0", "1" or "2" picks the icon; any other value keeps the icon from the
		// layout.
		if("0".equals(mSelectedData.getValue(0)))
			iconImg.setImageResource(R.drawable.ic_certdb_signcert);
		else if("1".equals(mSelectedData.getValue(0)))
			iconImg.setImageResource(R.drawable.ic_certdb_bank);
		else if("2".equals(mSelectedData.getValue(0)))
			iconImg.setImageResource(R.drawable.ic_certdb_signcert_stock);

		commonNameText.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
		notAfterText.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));
		issuerText.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));
		

		/* setSpinner Adapter */
		if(EnvironmentConfig.mUsimUse)
			setSpinner();
		else{
			// Without USIM support the spinner is shrunk to zero size and hidden, so SELECT_BENDER
			// stays at 0, which is DREAMSECURE.
			View v = (View)findViewById(R.id.select_storage_spin);
			v.setLayoutParams(new LinearLayout.LayoutParams(0,0));
			v.setVisibility(View.INVISIBLE);
		}

		mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, null);

		Button okBtn = (Button)findViewById(R.id.ok_button);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});
	}

	/**
	 * Id 0 fills mSmartPassword and id 1 fills mPassword, each with a clone that the caller can
	 * clear on its own; a null value keeps the previous entry.
	 */
	@Override
	public void setTransKeyResult(int id, byte[] value) {
		switch (id) {

		case 0:
			if (value != null)
				mSmartPassword = value.clone();
			break;

		case 1:
			if (value != null)
				mPassword = value.clone();
			break;
		}
	}

	/**
	 * String results are ignored, because this screen works only with the raw byte results.
	 */
	@Override
	public void setTransKeyResult(int id, String value) {
	}
}
