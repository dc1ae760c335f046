/*
 * Shows the chosen certificate's details and collects two secure keypad inputs: a password and a
 * second value kept in mVid. onCreate reads the USIM handle, position and parsed detail strings
 * from the intent, fills the labels, then registers both input fields with TransKeyUtil. Keypad
 * results come in through onActivityResult, which hands them to TransKeyUtil, and reach
 * setTransKeyResult, where they are copied into mSmartPassword or mVid by field index. doNext and
 * the OK button both run onOKButtonClick, which needs both arrays to be non-empty. finish and back
 * press wipe both arrays.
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

import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.tnkfactory.ad.R;

import lannotix.SmartUsimHandle;

public class UsimCertVerifyOwnerWithTranskey extends Activity implements TransKeyResultInterface {
	public static final int mXecureSmartVerifyOwnerCertoUsimID = 150000;
	/**
	 * Intent extra key for the parsed certificate detail strings that onCreate wraps in
	 * XDetailData.
	 */
	public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";

	private XDetailData	mSelectedData;
	/**
	 * Stays -1 until onCreate reads the "Position" extra, which becomes 0 when the extra is
	 * missing.
	 */
	private int			mCertPosition = -1;

	private SmartUsimHandle mSmartUsim = null;

	XTopView			mTopView = null;

	// mTransKey
	private byte[]		mSmartPassword = null;
	/**
	 * Keypad result for field index 1. It is null until that field is completed.
	 */
	private byte[]		mVid = null;
	/**
	 * Positions in mSelectedData for the area label (2), the issuer line (6) and the line built
	 * from key 5.
	 */
	private int			mDetailDataCertSubjectKey = 2;
	private int			mDetailDataCertIssuerKey = 6;
	private int			mDetailDataCertToKey = 5;
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
	/**
	 * The four arrays are parallel: entry i of each describes input field i, and setTransKeyResult
	 * gets back that same i, so 0 is the password field and 1 is the mVid field.
	 */
	private final int[] mTransKeyTextIds = {
			2131296617, 
			R.id.current_accountno_edittext,
	};
	private final int[] mTransKeyTextStrings = {
			R.string.password,
			R.string.smart_verify_vid_virtual_keyboard,
	};
	/**
	 * Maximum input length for each field, by the same index: 150 for the password, 13 for the
	 * second field.
	 */
	private final int[] mTransKeyMaxLength = {
			150,
			13,
	};
	// Keypad type for each secure input field.
	private final int[] mTransKeyTextKeypadTypes = {
			5,
			4,
	};

	@Override
	public void finish() {
		// The byte arrays are wiped before the activity closes, so the secrets do not stay in
		// memory after this screen.
		XUtil.resetByteArray(mSmartPassword);
		XUtil.resetByteArray(mVid);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Both arrays are wiped in one varargs call before the normal back handling.
		XUtil.resetByteArray(mSmartPassword, mVid);
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.verify_certowner);
		
		Intent in = getIntent();
		// The "SmartUsim" extra must be a SmartUsimParcelable, and the handle inside it is kept
		// for this screen.
		SmartUsimParcelable parcelable = (SmartUsimParcelable)in.getParcelableExtra("SmartUsim");
		mSmartUsim = parcelable.getSmartUsim();
		mCertPosition = in.getIntExtra("Position", 0);

		
		{ // Init detail view data.
			String[] detail = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
			// The detail strings are wrapped with type argument 4, and the getValue/getKeyText
			// indices used below depend on that layout.
			mSelectedData = new XDetailData(detail, 4);
		}
		
		ImageView iconView = (ImageView)findViewById(R.id.icon);
		TextView areaNameView = (TextView)findViewById(R.id.cert_area_label);
		TextView subjectDnView = (TextView)findViewById(R.id.subject_dn_label);
		TextView validityView = (TextView)findViewById(R.id.cert_issuer_label);

		// Value 0 holds a type code. "0", "1" and "2" each pick an icon, and any other value keeps
		// the icon from the layout.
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
		// Each line is shown as key text, " : ", then the value, for example getKeyText(6) + " : "
		// + getValue(6) for the issuer line.
		subjectDnView.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
		validityView.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));

		{ // Button to verify password.
			Button okButton = (Button)findViewById(R.id.confirm_button);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onOKButtonClick(v);
				}
			});
		}

		// init Virtual Keypad
		{
			// Binds both fields to the virtual keypad, using this activity as the target for
			// results and doNext. It passes the per-field types 5 and 4.
			mTransKeyUtil.setMTransKey(UsimCertVerifyOwnerWithTranskey.this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, mTransKeyTextKeypadTypes);
		}
	}

	private void onOKButtonClick(View view) {
		mTopView = (XTopView)findViewById(2131296678);

		EditText passwordField = (EditText)findViewById(2131296617);
		EditText vidField = (EditText)findViewById(R.id.current_accountno_edittext);

		Intent intent = new Intent();

		// Both inputs are required. If either array is null or empty, an error is shown in the top
		// view and nothing else happens.
		if (mSmartPassword == null || mSmartPassword.length == 0 || mVid == null || mVid.length == 0) {
			mTopView.setDescription(getString(R.string.smart_verify_password_empty_error_message));
			return;
		}
	}

	public void doNext() {
		// Continues to the OK handling only when TransKeyUtil reports both results as non-empty.
		if ( mTransKeyUtil.isResultsNotEmpty(mSmartPassword, mVid) ) {
			onOKButtonClick(null);
		}
	}

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every activity result goes to TransKeyUtil along with the field ids, so it can map the
    	// result back to a field index.
    	mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
    }

	@Override
	public void setTransKeyResult(int index, byte[] results) {
		// The index matches the position in mTransKeyTextIds. A null result keeps the earlier
		// value, and a non-null one is cloned so this field owns its own copy.
		switch ( index ) {
		case 0:
			if ( results != null ) {
				mSmartPassword = results.clone();
			}
			break;
		case 1	:
			if ( results != null ) {
				mVid = results.clone();
			}
			break;
		}
	}

	@Override
	public void setTransKeyResult(int index, String results) {
	}
}
