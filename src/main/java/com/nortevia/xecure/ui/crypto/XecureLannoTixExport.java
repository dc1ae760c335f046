/*
 * Shows one certificate received through intent extras and exports it to a .pfx file under /sdcard
 * when the user confirms. onCreate stores the media id and the certificate's string array, then
 * fills the icon and text rows from that array. The OK button checks the current password with
 * CertMgr. If the two new passwords match, it calls exportCert with the path from buildExportPath,
 * reports the outcome through setResult and finishes.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.tnkfactory.ad.R;

import app.common.Logger;

public class XecureLannoTixExport extends Activity {

	/**
	 * Callers put the media id under mMediaIDKey and the certificate's string array under
	 * mSelectedCertDataKey before starting this activity.
	 */
	public static final int mXecureLannoTixExportID = 76000;
	public static final String mMediaIDKey = "xecure_smart_export_media_id_key";
	public static final String mSelectedCertDataKey = "xecure_smart_export_cert_data_key";
	
	private int mMediaID;
	private XDetailData mSelectedData;
	private XCoreUtil mCoreUtil = new XCoreUtil(); 
	private String   mPKCS8Password;
	private String   mPKCS12ConfirmPassword;
	private String   mPKCS12Password;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			setContentView(2131492933);
			
			Logger.debug("XecureLannoTixExport", "TESTESTSETSETSETSETSETSETSETETSE oncreate ");
			
			// A missing media extra leaves mMediaID at -1, and that value is passed unchanged to
			// CertMgr later.
			mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
			mSelectedData = new XDetailData(getIntent().getStringArrayExtra(
					mSelectedCertDataKey), 0);
			
	        ImageView imageIconSquare = (ImageView) findViewById(R.id.icon);
	        
	        TextView textListLeftMain = (TextView) findViewById(R.id.list_left_main);
	        TextView textListLeftSubFirst = (TextView)findViewById(R.id.list_left_sub_first);
	        TextView textListLeftSubSecond = (TextView)findViewById(R.id.list_left_sub_second);
	        
		        
	        // Value 0 picks the icon: only "0", "1" and "2" set an image, and any other value
	        // keeps the layout's default.
	        if("0".equals(mSelectedData.getValue(0))) {
				imageIconSquare.setImageResource(2131230804);
				
			} else if("1".equals(mSelectedData.getValue(0))) {
				imageIconSquare.setImageResource(2131230806);
	
			} else if("2".equals(mSelectedData.getValue(0))) {
				imageIconSquare.setImageResource(2131230805);
				
			}
	        
	        
	        // Value 7 is shown reduced to its CN, while its full form is the name later given to
	        // CertMgr; value 4 is reduced the same way, and value 6 is shown as is.
	        textListLeftMain.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
	        textListLeftSubFirst.setText(mSelectedData.getKeyText(4) + " : "
					+ XUtil.getCNFromRDN(mSelectedData.getValue(4)));
	        textListLeftSubSecond.setText(mSelectedData.getKeyText(6) + " : "
					+ mSelectedData.getValue(6));
			
			Button okBtn = (Button) findViewById(R.id.button_ok);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOKButtonClick(v);
				}
			});
	}
	
	private void onOKButtonClick(View v) {
		Logger.debug("XecureLannoTixExport", "TESTESTSETSETSETSETSETSETSETETSE onOKButtonClick ");
		CertMgr mCertMgr = CertMgr.getInstance();
		String certfullName = mSelectedData.getValue(7);
		String exportPath = buildExportPath(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
		
		XTopView topView = (XTopView) findViewById(R.id.top_view);
		
		TextView textPassword = (TextView) findViewById(R.id.text_password);
		mPKCS8Password = textPassword.getText().toString();
		
		// The error state is reset first, so lastErrMsg reports this attempt. An empty current
		// password stops with a message. A nonzero result from verifyPassword shows the last error
		// and empties both the field and the stored password.
		mCoreUtil.resetError();
		boolean isCorrectPasword = true;
		if (null == mPKCS8Password || mPKCS8Password.length() <= 0) {
			topView.setDescription(getString(2131624255));
			isCorrectPasword = false;
		} else if (0 != mCertMgr.verifyPassword(mMediaID,
				14,
				mSelectedData.getValue(7), mPKCS8Password)) {
			topView.setDescription(mCoreUtil.lastErrMsg());
			textPassword.setText("");
			mPKCS8Password = "";
			isCorrectPasword = false;
		}
		
		if (isCorrectPasword == true) {
			TextView textNewPassword = (TextView) findViewById(R.id.text_new_password);
			TextView textNewConfirmPassword = (TextView) findViewById(R.id.text_new_confirm_password);
			
			mPKCS12Password = textNewPassword.getText().toString();
			mPKCS12ConfirmPassword = textNewConfirmPassword.getText().toString();
			
			// An empty new password gets the same message as an empty current one. On a match,
			// exportCert runs only if a path was built: success sets RESULT_OK, while a null path
			// or a nonzero return sets result code 2, and the activity finishes either way. A
			// mismatch keeps the screen open.
			if(0 != mPKCS12Password.length()) {
				if(mPKCS12Password.equals(mPKCS12ConfirmPassword)) {
					if(exportPath != null && 0 == mCertMgr.exportCert(mMediaID, certfullName, mPKCS8Password, mPKCS12Password, exportPath)) {
						setResult(RESULT_OK);
						finish();						
					} else {
						setResult(2);
					}
					finish();
				} else {
					topView.setDescription(getString(2131624161));
				}
				
			} else {
				topView.setDescription(getString(2131624255));
			}	
		}
		
		
	}

	/**
	 * Returns null when the canonical target does not lie inside canonical /sdcard, or when
	 * canonicalizing throws. Example: "Alice" gives "/sdcard/Alice.pfx", while "../x" resolves
	 * outside and gives null.
	 */
	private static String buildExportPath(String certName) {
		File base = new File("/sdcard");
		File target = new File(base, certName + ".pfx");
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			if (!targetPath.startsWith(basePath + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return "/sdcard/" + certName + ".pfx";
	}
}
