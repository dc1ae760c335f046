/*
 * Asks for the password of a selected certificate, checks it with CertMgr.verifyPassword, and then
 * acts on the call mode passed in the intent. Depending on that mode it launches the yessign
 * bridge for a result, registers the certificate for yessign export, forwards to CertShare export
 * with the password, or returns the password bytes to the caller. The third wrong password ends
 * the screen with RESULT_PASSWD_FAIL. onCreate fills the certificate summary from the selected
 * data array and wires the OK button.
 */
package com.nortevia.xecure.ui.crypto;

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
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecure.yessign.ConnectToYessignApp;
import com.nortevia.xecure.yessign.ExportCertificateToYessign;
import com.tnkfactory.ad.R;

import app.common.Logger;

public class SignCertPasswordWindow extends Activity
{
	/**
	 * These result codes are returned to the caller alongside RESULT_OK and RESULT_CANCELED.
	 */
	public static final int RESULT_PASSWD_FAIL 				= 2;
	public static final int RESULT_VERIFY_PASSWORD_OK 		= 3;
	public static final int RESULT_EXPORT_CERTIFICATE_OK 	= 4;
	
	public static final int mSignCertPasswordWindowID = 70510; // SignCertPasswordWindow Window ID
	public static final String mMediaIDKey = "sign_cert_password_media_id_key";
	public static final String mEncryptedDataKey = "sign_cert_password_encrypted_data_key";
	public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
	public static final String mRandomValueKey = "sign_cert_password_random_value_key";
	public static final String mPasswordKey = "sign_cert_password_password_key";
	public static final String mOldPasswordKey = "old_cert_password_password_key";
	public static final String mCallModeKey = "call_mode_key";
	public static final String mCallModeExportCertificate = "call_mode_export_certificate";
	public static final String mCallModeExportCertificateEX = "call_mode_export_certificate_ex";
	public static final String mCallModeExportCertificateByCertShare = "call_mode_export_certificate_certshare";
	public static final String mCallModeSign = "call_mode_sign";
	public static final String mNewEncryptedDataKey = "sign_cert_password_new_encrypted_data_key";
	private int mMediaID;
	private XDetailData mSelectedData;
	private String mPassword = null;
	private String mCallMode = null;
	
	/**
	 * Reset to zero in onCreate; it counts wrong passwords so that the third one closes the
	 * window.
	 */
	private int mPasswordTryCount;
	
	/**
	 * Its error state is reset before each check and read for the message after a failed verify.
	 */
	private XCoreUtil mCoreUtil = new XCoreUtil();

	private void onOKButtonClick(View v)
	{
		TextView passwdTxt 		= (EditText)findViewById(2131296569);			
		XTopView xTopView 		= (XTopView)findViewById(2131296678);

		mCoreUtil.resetError();
		mPassword   			= passwdTxt.getText().toString();
		
		
		if(mPassword.length() == 0) {
			xTopView.setDescription(getString(2131624255));
			
			return;
		}

		// Field 2 of the selected data is the same value the screen shows the CN from, and it is
		// verified against the entered password.
		int ret = CertMgr.getInstance().verifyPassword(mMediaID, 14, mSelectedData.getValue(2), mPassword);
		
		if(ret != 0) {
			xTopView.setDescription(mCoreUtil.lastErrMsg());
			
			mPassword = "";
			passwdTxt.setText("");
			
			mPasswordTryCount ++;
			
			// After failures 1 and 2 the window stays open for another try. Failure 3 falls
			// through to finish with RESULT_PASSWD_FAIL.
			if(mPasswordTryCount < 3)
				return;
			else 
				setResult(RESULT_PASSWD_FAIL);
		} else {
			// mCallMode comes from the intent with no default, so callers must pass mCallModeKey.
			if(mCallMode.equals(mCallModeExportCertificate)){
				Intent intent =new Intent(this, ConnectToYessignApp.class);

				if(mCallMode.equals(mCallModeExportCertificate))
					intent.putExtra("ChoiceAction", 0);
				if(mCallMode.equals(mCallModeExportCertificateEX))
					intent.putExtra("ChoiceAction", 2);
				
				intent.putExtra("export_cert_media_id_key", mMediaID);
				intent.putExtra("export_cert_selected_cert_data_key", mSelectedData.getValueArray());

				// the result arrives in onActivityResult, which finishes this window
				startActivityForResult(intent, 72900);
				return;
			}
			else if(mCallMode.equals(mCallModeExportCertificateEX)) {
				ExportCertificateToYessign.setCertificate(mSelectedData, mMediaID);
				setResult(RESULT_VERIFY_PASSWORD_OK);
			}
			else if (mCallMode.equals(mCallModeExportCertificateByCertShare)) {
				Intent intent = new Intent(this, ExportCertWithCertShare.class);
				
				intent.putExtra("export_cert_media_id_key", mMediaID);
				intent.putExtra("export_cert_selected_cert_data_key", mSelectedData.getValueArray());
				intent.putExtra("export_cert_selected_cert_password_key", mPassword.getBytes());
				
				// This flag sends the CertShare screen's result to whoever started this window for
				// a result, so this window can finish right away.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
			}
			else {
				Intent intent =new Intent();
				
				// Sign mode and any unrecognised mode return the verified password as bytes under
				// mPasswordKey.
				intent.putExtra(SignCertPasswordWindow.mPasswordKey, mPassword.getBytes());
				
				setResult(RESULT_OK, intent);
			}
		}

		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards the yessign screen's outcome. Code 4 becomes RESULT_OK with this window's own
		// launching intent as data, 6 passes through, and cancel is forwarded. Any other code
		// leaves the result unset before finishing.
		Intent intent = getIntent();
		if(resultCode == 4)
			setResult(RESULT_OK, intent);
		else if(resultCode == 6)
			setResult(6);
		else if(resultCode == RESULT_CANCELED)
			setResult(RESULT_CANCELED, intent);
			
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(2131492926);

		Logger.debug("test", "onCreate SignCertPasswordWindow===============");
		mPasswordTryCount = 0;
		
		mMediaID 			= getIntent().getIntExtra(SignCertPasswordWindow.mMediaIDKey, -1);
		mCallMode 			= getIntent().getStringExtra(mCallModeKey);
		// Fields 0 to 4 of this array drive the icon, the CN and the two issuer lines below.
		mSelectedData 		= new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 3);
		
		ImageView imgView    = (ImageView)findViewById(R.id.icon);
		TextView cnName      = (TextView)findViewById(2131296537);   		
		TextView issuerName1 = (TextView)findViewById(2131296637);
		TextView issuerName2 = (TextView)findViewById(2131296638);

		String certKind = mSelectedData.getValue(0);
		// Values "0", "1" and "2" each pick an icon; any other value keeps the layout's default
		// image.
		if("0".equals(certKind)) {
			imgView.setImageResource(2131230804);
		}
		else if("1".equals(certKind)) {
			imgView.setImageResource(2131230806);
		}
		else if("2".equals(certKind)) {
			imgView.setImageResource(2131230805);			
		}
		
		String cn = XUtil.getCNFromRDN(mSelectedData.getValue(2));
		cnName.setText(cn);
		
		String exData = mSelectedData.getKeyText(3) + " : " + mSelectedData.getValue(3);
		issuerName1.setText(exData);
		
		exData = mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4);
		issuerName2.setText(exData);
		
		Button okButton = (Button)findViewById(2131296676);
        okButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onOKButtonClick(v);
			}
        });		
	}
}
