/*
 * Collects the storage media ID and, for media 101 and 1401, a new password, and returns both
 * through the blocker result set up from the launching intent. onCreate reads the media ID and the
 * blocker parameter and hides the storage spinner. OK checks the password and hands the result
 * back, and finish releases the blocker copy before closing.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XUtil;

public class RequestCertificate extends Activity
{
	public static final int mRequestCertificateWindowID = 77000; // RequestCertificate Window ID
	public static final String mMediaIDKey = "request_cert_window_mediaid_key";
	public static final String mPasswordKey = "request_cert_window_password_key";
	/**
	 * Overwritten in onCreate, where a missing extra gives -1 and so skips the password checks.
	 */
	private int mMediaID = 1401;
	private static final int MEDIA_SDCARD = 0;
	private static final int MEDIA_PKCS11 = 1;
	
	private Spinner mSelectStorage;
	private String mPassword = null;
	private String mPasswordConfirm = null;
	private BlockerActivityResult mBlockerParam;

	private void onOKButtonClick(View v)
	{
		// only these media need a password
		if(mMediaID == 101 || mMediaID == 1401) {
			XTopView topView = (XTopView)findViewById(2131296678);
			
			TextView passwordText = (EditText)findViewById(2131296569);			
			TextView confirmText = (EditText)findViewById(2131296568);
			
			mPassword = passwordText.getText().toString();
			mPasswordConfirm = confirmText.getText().toString();	
			
			if(mPassword.length() == 0) {
				topView.setDescription(getString(2131624255));
				return;
			}
			else {
				// Codes 3, 4 and 5 are rejections, each with its own message; any other code is
				// accepted.
				int formatRet = XUtil.newCheckPasswordFormat(mPassword);
				if(formatRet == 3) { 
					topView.setDescription(getString(2131624226));
					return;
				}
				else if(formatRet == 4) { 
					topView.setDescription(getString(2131624227));
					return;
				}
				else if(formatRet == 5) { 
					topView.setDescription(getString(2131624225));
					return;
				}
				else{
					if(!mPassword.equals(mPasswordConfirm)) {
						topView.setDescription(getString(2131624161));
						return;
					}
				}
			}
		}
		else {
			// Other media still send the password extra, holding a zero-length byte array.
			mPassword = "";
		}
		
		Intent intent = new Intent();
		intent.putExtra(RequestCertificate.mMediaIDKey, mMediaID);
		// String.getBytes encodes with the platform default charset.
		intent.putExtra(RequestCertificate.mPasswordKey, mPassword.getBytes());
		
		mBlockerParam.setBlockerResult(RESULT_OK, intent);
		finish();
	}
	
	private void setSpinner() {
		mSelectStorage = (Spinner)findViewById(2131296610);
		
		mSelectStorage.setVisibility(View.INVISIBLE);
		// It is given zero size as well as made invisible, so it takes no room in the layout.
		mSelectStorage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
	}
	
	@Override
	public void finish()
	{
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam); // Blocker 복사본 삭제
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(2131492987);		

		setSpinner();
		
		Intent activityIntent = getIntent();
		mMediaID = activityIntent.getIntExtra(mMediaIDKey, -1);
		
		// Both onOKButtonClick and finish use this parameter.
		mBlockerParam = BlockerActivityUtil.getParam(this, activityIntent);
		
		Button okButton = (Button)findViewById(2131296676);
        okButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onOKButtonClick(v);
			}
        });
	}
}
