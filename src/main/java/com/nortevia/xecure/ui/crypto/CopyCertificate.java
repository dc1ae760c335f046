/*
 * Copies a selected certificate from one storage medium to another after the user supplies a
 * password and passes the PKCS#11 PIN screen. onCreate reads the certificate details and the
 * source and destination media IDs, fills the summary views and shows a confirmation alert. The OK
 * button collects the password and launches PKCS11Password. onActivityResult performs the copy
 * through CoreWrapper.saveCert only when that screen returned neither 0 nor RESULT_TOKEN_LOCKED.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.tnkfactory.ad.R;

public class CopyCertificate extends Activity {
	private int mSrcMediaID;
	private int mDstMediaID;
	
	private XDetailData mSelectedData;
	
	public static final int mCopyCertificateID = 110000;
	
	public static final String mSrcMediaIDKey = "copy_cert_src_media_id_key";
	public static final String mDstMediaIDKey = "copy_cert_dst_media_id_key";
	public static final String mSelectedCertDataKey = "copy_cert_selected_cert_data_key";
	
	
	private String mPassword;
	private String mNewPassword;
	private String mNewPasswordConfirm;

	private XCoreUtil mCoreUtil = new XCoreUtil();

	private void onOKButtonClick(View v) {
		mCoreUtil.resetError();
		
		// Destination 401 takes the password from a single field; any other destination needs a
		// new password typed twice, and an empty or mismatched entry only updates the top view's
		// description and keeps the screen open.
		if(mDstMediaID == 401) {
			mPassword = ((TextView)findViewById(R.id.copycert_img_password)).getText().toString();
		}	
		else {
			XTopView topView = (XTopView)findViewById(R.id.copycert_topview);
			TextView password = (TextView)findViewById(R.id.copycert_edit_password);
			TextView passwordConfirm = (TextView)findViewById(R.id.copycert_edit_password_confirm);
			
			mNewPassword = password.getText().toString();
			mNewPasswordConfirm = passwordConfirm.getText().toString();
			
			if(mNewPassword.length() == 0) {
				topView.setDescription(getString(R.string.message_input_confirm_password));
				return;
			}
			if(!mNewPassword.equals(mNewPasswordConfirm)) {
				topView.setDescription(getString(R.string.message_password_diff));
				return;
			}
			
			mPassword = mNewPassword;
		}
		// The copy itself waits for the PIN screen's result in onActivityResult.
		startPKCS11PasswordActivity();
	}

	private void showMessage() {
		String message = "";
		
		if (mSrcMediaID == 401) {
			message = getString(R.string.message_copy_cert_to_doc_confirm);
		}
		else {
			message = getString(R.string.message_copy_cert_to_img_confirm);
		}

		new AlertDialog.Builder(this).
				setMessage(message).
				setPositiveButton("확인", null).
				show();
	}
	
	private void startPKCS11PasswordActivity() {
		Intent pin = new Intent(CopyCertificate.this, PKCS11Password.class);
		startActivityForResult(pin, PKCS11Password.mPKCS11PasswordID);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == PKCS11Password.mPKCS11PasswordID) {
			// A cancelled PIN (0) and a locked token are passed straight back without copying;
			// every other result code, RESULT_OK included, goes on to the save.
			if(resultCode == 0) {
				setResult(0);
			}
			else if(resultCode == PKCS11Password.RESULT_TOKEN_LOCKED) {
				setResult(resultCode);
			}
			else {
				// Fixed arguments to saveCert; value 7 of the detail data is the same entry shown
				// as the certificate name through getCNFromRDN.
				int x500Type = 3;
				int encryptionLevel = 14;
				
				int ret = CoreWrapper.saveCert(mSelectedData.getValue(7), mPassword.getBytes(), mSrcMediaID, x500Type, encryptionLevel, mDstMediaID);
				
				// Results set here: RESULT_OK after a zero return from saveCert, and 2 for any
				// other return.
				if (ret == 0) {
					setResult(Activity.RESULT_OK);
					
					// Integer division rounds the destination ID down to its hundred, e.g. 401
					// becomes 400 and 101 becomes 100, before the media list is requested.
					CertMgr.getInstance().getMediaList(mDstMediaID / 100 * 100, 0, 1);
				}
				else { 
					setResult(2);
				}
			}
			// Closes after every PIN result, whether or not a copy was attempted.
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copy_certificate);
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);
		mSrcMediaID = getIntent().getIntExtra(mSrcMediaIDKey, -1);
		mDstMediaID = getIntent().getIntExtra(mDstMediaIDKey, -1);

		ImageView iconImageView = (ImageView) findViewById(R.id.icon);
		TextView nameTextView = (TextView) findViewById(R.id.cert_name);
		TextView issueTextView = (TextView) findViewById(R.id.cert_issuer);
		TextView purposeTextView = (TextView) findViewById(R.id.cert_purpose);

		// Value 0 chooses the icon; any value other than "0", "1" or "2" leaves the image
		// untouched by this code.
		if ("0".equals(mSelectedData.getValue(0))) {
			iconImageView.setImageResource(R.drawable.xecure_ico_cert_main_personal);
		} else if ("1".equals(mSelectedData.getValue(0))) {
			iconImageView.setImageResource(R.drawable.xecure_ico_cert_main_enterprise);
		} else if ("2".equals(mSelectedData.getValue(0))) {
			iconImageView.setImageResource(R.drawable.xecure_ico_cert_main_financial);
		}

		nameTextView.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
		issueTextView.setText(mSelectedData.getKeyText(4) + " : " + XUtil.getCNFromRDN(mSelectedData.getValue(4)));
		purposeTextView.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));

		// Destination 101 hides the password section and keeps copycert_pw; every other
		// destination hides copycert_pw instead.
		if(mDstMediaID == 101) {
			findViewById(R.id.copycert_password_pw).setVisibility(View.GONE);
		}else {
			findViewById(R.id.copycert_pw).setVisibility(View.GONE);
		}

		Button okButton = (Button) findViewById(R.id.copycert_btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});

		showMessage();
	}

}
