/*
 * Shows the details of a certificate stored on the USIM and collects its password with the secure
 * keypad for signing. onCreate reads the USIM handle, position and the plain text to sign from the
 * intent, shows the certificate labels, and binds one password field to TransKeyUtil. Keypad
 * output comes through onActivityResult to setTransKeyResult, which copies it into mSmartPassword.
 * doNext runs the OK check and then wipes the password. The OK handler rejects a missing or empty
 * password with a message in the top view.
 */
package com.nortevia.xecure.ui.transkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.tnkfactory.ad.R;

import lannotix.SmartUsimHandle;

public class UsimSignCertPasswordWindowWithTranskey extends Activity implements TransKeyResultInterface {
	public static final int mSignCertPasswordWindowUsimID = 160000;
	public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
	/**
	 * Key under which a signing result is meant to be returned to the caller.
	 */
	public static final String mUsimCertSignResultKey = "sign_usim_cert_result";


	/**
	 * Result code for password failure that is exposed to callers.
	 */
	public static final int RESULT_PASSWD_FAIL = 3;

	private XDetailData	mSelectedData;
	private int			mCertPosition = -1;

	private SmartUsimHandle mSmartUsim = null;

	/**
	 * Fields for the signing result and the text to sign. Only mPlainText is set in this class,
	 * from the "sign_plain_text_data" extra.
	 */
	private byte[] mUsimCertSignResult;
	private String mUsimCertSignResultString;
	private String mPlainText;

	XTopView			mTopView = null;

	// mTransKey
	private byte[] mSmartPassword = null;
	/**
	 * Positions in mSelectedData for the area label (2), the issuer line (6) and the line built
	 * from key 5.
	 */
	private int mPasswordTryCount = 0;
	private int				mDetailDataCertSubjectKey = 2;
	private int				mDetailDataCertIssuerKey = 6;
	private int				mDetailDataCertToKey = 5;
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
    /**
     * There is a single keypad field, so index 0 in setTransKeyResult always refers to the
     * password field.
     */
    private final int[] mTransKeyTextIds = {
          2131296617,
    };
    private final int[] mTransKeyTextStrings = {
          R.string.password,
    };
    /**
     * The password field accepts at most 150 characters.
     */
    private final int[] mTransKeyMaxLength = {
          150,
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.smartusim_password_checkwindow);
		
		Intent in = getIntent();
		SmartUsimParcelable parcelable = (SmartUsimParcelable)in.getParcelableExtra("SmartUsim");
		mSmartUsim = parcelable.getSmartUsim();
		mCertPosition = in.getIntExtra("Position", 0);
		// This is null when the caller does not send the "sign_plain_text_data" extra.
		mPlainText = in.getStringExtra("sign_plain_text_data");
		
		{ // Init detail view data.
			String[] detail = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
			// The detail strings are wrapped with type argument 4, the same layout the label
			// indices below rely on.
			mSelectedData = new XDetailData(detail, 4);		
		}
		
		ImageView iconView = (ImageView)findViewById(R.id.icon);
		TextView areaNameView = (TextView)findViewById(R.id.cert_area_label);
		TextView subjectDnView = (TextView)findViewById(R.id.subject_dn_label);
		TextView validityView = (TextView)findViewById(R.id.cert_issuer_label);
		
		// The type code in value 0 picks the icon for "0", "1" or "2", and any other value keeps
		// the layout's default icon.
		if ( "0".equals(mSelectedData.getValue(0)) ) {	//금융인증서
			iconView.setImageResource(R.drawable.cert_list_ic_finance);
		}
		else if ( "1".equals(mSelectedData.getValue(0)) ) {	//전자세금계산서용공동인증서
			iconView.setImageResource(R.drawable.cert_list_ic_tax);
		}
		else if ( "2".equals(mSelectedData.getValue(0)) ) {	//기업인증서
			iconView.setImageResource(R.drawable.cert_list_ic_company);
		}
		
		areaNameView.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
		// Label text is the key text, " : ", then the value, for example getKeyText(5) + " : " +
		// getValue(5) for the last line.
		subjectDnView.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
		validityView.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));
		
		{ // Buttons.
			Button okButton = (Button)findViewById(R.id.confirm_button);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOKButtonClick(v);
				}
			});
		}

		// init Virtual Keypad
		{
			// Keypad types are passed as null here, unlike the two-field screen, so TransKeyUtil's
			// own default setup is used.
			mTransKeyUtil.setMTransKey(UsimSignCertPasswordWindowWithTranskey.this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, null);
		}
	}

	@Override
	public void onBackPressed() {
		// The password is wiped and endUnBind runs before the normal back handling closes the
		// screen.
		XUtil.resetByteArray(mSmartPassword);
		endUnBind();
		super.onBackPressed();
	}

	private void endUnBind() {
	}

	@SuppressLint("NewApi")
	private void onOKButtonClick(View view) {
		mTopView = (XTopView)findViewById(2131296678);

		EditText passwordField = (EditText)findViewById(2131296617);

		// A null or zero-length password stops the flow with the empty-input message.
		if (mSmartPassword == null || mSmartPassword.length == 0) {
			mTopView.setDescription(getString(R.string.smart_verify_password_empty_error_message));
			return;
		}
	}

	public void doNext() {
		// The OK check runs only when the keypad result is non-empty. The password is wiped
		// afterwards either way, whether or not the check ran.
		if ( mTransKeyUtil.isResultsNotEmpty(mSmartPassword) ) {
			onOKButtonClick(null);
		}
		XUtil.resetByteArray(mSmartPassword);
	}

	public void setTransKeyResult(int index, byte[] results) {
		switch ( index ) {
		case 0:
			if ( results != null ) {
				// Index 0 is the only field. A null result keeps the earlier value, and a non-null
				// one is copied with clone.
				mSmartPassword = results.clone();
			}
			break;
		}
	}

	@Override
	public void setTransKeyResult(int index, String results) {
	}

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Forwards every result to TransKeyUtil with the field ids so it can be matched back to
    	// field index 0.
    	mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
    }
}
