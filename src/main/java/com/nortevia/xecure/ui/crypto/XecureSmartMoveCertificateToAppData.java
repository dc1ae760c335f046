/*
 * Moves a certificate from one storage medium to another after checking its password. onCreate
 * builds an XDetailData from the selected certificate's string array and shows its type icon,
 * subject, issuer and validity date. OK checks the password against the source medium; after three
 * failures the screen closes with RESULT_PASSWD_FAIL. A correct password opens a confirmation
 * dialog. YES saves the certificate to the destination medium and, only if that succeeds, deletes
 * it from the source, then returns RESULT_OK with 3 under "xecure_smart_cert_mgr_result_key".
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;
import com.tnkfactory.ad.R;

public class XecureSmartMoveCertificateToAppData extends Activity {
	
			public static final int mXecureSmartMoveCertofocateToAppDataID = 120000;
			public static final String mPasswordKey                  	   = "sign_cert_password_password_key";
			public static final String mOldPasswordKey                	   = "old_cert_password_password_key";
			public static final String mSelectedCertDataKey           	   = "sign_cert_password_selected_cert_data_key";
			public static final String mMediaIDKey                  	   = "sign_cert_password_media_id_key";

			/**
			 * Custom result code returned after the third wrong password, and also set when the
			 * save or delete step fails.
			 */
			public static final int RESULT_PASSWD_FAIL				  	   = 2;
	
			private String mPassword      							   = null;
			private XDetailData mSelectedData;
			/**
			 * Indexes into the XDetailData: 7 is the subject DN value that is shown and passed to
			 * verify, save and delete; 4 and 6 are the values shown with their labels.
			 */
			private int mDetailDataType                               = 0;
			private int mDetailDataCertSubjectKey                     = 7;
			private int mDetailDataCertIssuerKey                      = 4;
			private int mDetailDataCertToKey                          = 6;
			/**
			 * Counts wrong passwords on this screen; reaching 3 ends the screen.
			 */
			private int mPasswordTryCount								= 0;
			/**
			 * Both media IDs default to 1 and are replaced by the "mSrcMediaID" and "mDstMediaID"
			 * extras in onCreate.
			 */
			private int mSrcMediaID                                         = 1;
			private int mDstMediaID                                         = 1;
			private XCoreUtil mCoreUtil = new XCoreUtil();

	
			/**
			 * OK버튼 클릭이벤트
			 * @param v OK버튼
			 */
			private void onOKButtonClick(View v){
				EditText passwordEditText = (EditText)findViewById(2131296569);
				XTopView myxTopView = (XTopView)findViewById(2131296678);
				// Cleared first so that lastErrMsg reports this attempt's failure rather than an
				// earlier one.
				mCoreUtil.resetError();
				mPassword = passwordEditText.getText().toString();
				if( mPassword.length() == 0){
					myxTopView.setDescription(getString(2131624255));
					return;
				}
				
				// Any nonzero result is treated as a wrong password.
				int verFyResult = CertMgr.getInstance().verifyPassword(mSrcMediaID, 14, mSelectedData.getValue(mDetailDataCertSubjectKey), mPassword);
				
				
				if( verFyResult != 0){
					myxTopView.setDescription(mCoreUtil.lastErrMsg());
					mPassword = "";
					passwordEditText.setText("");
					mPasswordTryCount ++;
					// For example, the first and second failures only clear the field; the third
					// raises the count to 3 and closes with code 2.
					if(mPasswordTryCount >= 3){
				    	setResult(RESULT_PASSWD_FAIL);
				    	finish();
					}
					return;
				}				
			    
			    // Choosing NO just dismisses the dialog; the verified password stays in mPassword,
			    // so OK can be pressed again.
			    new AlertDialog.Builder(this)
			    .setTitle("주의")
			    .setMessage("APPDATA로 인증서를 이동시 기존SDCARD의 인증서는 삭제됩니다. 계속하시겠습니까?")
			    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface alertDialog, int which) {
			            XTopView myxTopView = (XTopView)findViewById(2131296678);
			            Intent dataIntent = new Intent();
			            int intCertCopyRet;
						// The certificate is saved to the destination before the source copy is
						// touched, so a failed save leaves the source certificate in place.
						intCertCopyRet = CoreWrapper.saveCert(mSelectedData.getValue(mDetailDataCertSubjectKey), mPassword.getBytes(), mSrcMediaID, 3, 14, mDstMediaID);
						XSLog.d(this.getClass().getName() + "::Save to APPDATA Cert result : " + intCertCopyRet);
						if( intCertCopyRet != 0){
							myxTopView.setDescription("APPDATA로 인증서 이동에 실패하였습니다.");
							// The result is set but the screen stays open, showing the error; the
							// code reaches the caller only when the screen later finishes.
							setResult(RESULT_PASSWD_FAIL, dataIntent);
							return;
						} else {
							int intCertDelRet = 0;
							// Runs only after a successful save; if it fails, the certificate may
							// exist on both media.
							intCertDelRet = CertMgr.getInstance().deleteCertificateWithSubjectDN(mSrcMediaID, 3, mSelectedData.getValue(mDetailDataCertSubjectKey));
							XSLog.d(this.getClass().getName() + "::DeleteCert result : " + intCertDelRet);
							if( intCertDelRet != 0){
								myxTopView.setDescription("인증서 삭제에 실패하였습니다.");
								setResult(RESULT_PASSWD_FAIL, dataIntent);
								return;
							}
							
							// Success is reported with the fixed value 3 alongside RESULT_OK.
							dataIntent.putExtra("xecure_smart_cert_mgr_result_key", 3);
					    	setResult(Activity.RESULT_OK, dataIntent);
					    	finish();
							return;
						}
			        }
			    })		    
			    .setNegativeButton("NO", null)
			    .show();
				
			}

		    @Override
			public void onCreate(Bundle icicle) {
		    	
		    	super.onCreate(icicle);
		       	setContentView(2131492926);
		       	
		       	// Each new screen starts with a full allowance of three password attempts.
		       	mPasswordTryCount = 0;
		    	mSrcMediaID = getIntent().getIntExtra("mSrcMediaID", 1);
		    	mDstMediaID = getIntent().getIntExtra("mDstMediaID", 1);

		       	mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), mDetailDataType);
				
				ImageView cetIconImageView = (ImageView)findViewById(R.id.icon);
				TextView subjectTextView = (TextView)findViewById(2131296537);
				TextView issuerTextView = (TextView)findViewById(2131296637);
				TextView validDateTextView = (TextView)findViewById(2131296638);
				
				// The type value at index 0 picks the icon for "0", "1" or "2"; any other value
				// keeps the layout's default image.
				if( "0".equals(mSelectedData.getValue(0))){
					cetIconImageView.setImageResource(2131230804);
				}else if( "1".equals(mSelectedData.getValue(0))){
					cetIconImageView.setImageResource(2131230806);
				}else if( "2".equals(mSelectedData.getValue(0))){
					cetIconImageView.setImageResource(2131230805);
				}
				subjectTextView.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
				
				// Each line pairs the field's label text with its value, separated by " : ".
				issuerTextView.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
				validDateTextView.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));
				
				Button okButton = (Button)findViewById(2131296676);
				okButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onOKButtonClick(v);
					}
				});	   	    

		    	
		    }	    

}
