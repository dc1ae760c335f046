/*
 * Runs one certificate-management operation (request, renew or reissue) against a CA on a
 * background thread while a progress screen that back cannot close is shown. onCreate binds the
 * blocker result, builds a main-thread Handler, reads the Intent extras into fields, then sets the
 * message and starts CMPOperationTask. The task picks a CMPMgr call from mCMPType and the
 * EnvironmentConfig encryption flags, then posts an OK or fail code to the Handler. The Handler
 * turns that code into the blocker result, finishes the activity and wipes the byte-array secrets.
 * The fields are written on the main thread before the thread starts, and the thread only reads
 * them.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.nortevia.xecure.crypto.CMPMgr;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XUtil;
import com.tnkfactory.ad.R;

public class CMPProgressDialog extends Activity {
	/**
	 * Operation codes carried in the Intent under mCMPTypeKey; they decide which extras
	 * initializeCMPValues reads, which progress message is shown and which CMPMgr call runs.
	 */
	public static final int mCMP_REQUEST = 0;
	public static final int mCMP_RENEW = 1;
	public static final int mCMP_REISSUE = 2;
	
	private int mOption;
	private int mCAport;
	private int mMediaID;
	private int mCAType;
	private int mCMPType;
	
	private String mSubjectDN;
	private String mCAaddr;
	private String mAuthCode;
	private String mRefNum;
	private String mCAName;	
	private String mRAName;
	
	/**
	 * Plain password arrays, used only when neither keypad-encryption flag is set; the Handler
	 * zeroes them, with mRandomValue, once a result message arrives.
	 */
	private byte[] mPassword;
	private byte[] mOldPassword;
	private byte[] mNewPassword;
	private byte[] mRandomValue = null;
	
	private String mEncryptedData = null;
	private String mNewEncryptedData = null;
	
	/**
	 * Handler message codes; on failure, mResultForCMPFail (3) is also passed on unchanged as the
	 * blocker result, while success is reported as Activity.RESULT_OK instead of 2.
	 */
	private int mResultForCMPOK = 2;
	private int mResultForCMPFail = 3;
		
	private Handler mHandler;
	
	private BlockerActivityResult mBlockerParam;
	
	public static final String mCMPTypeKey = "cmp_type_key";
	public static final String mCAportKey = "ca_port_key";
	public static final String mCAaddrKey = "ca_addr_key";
	public static final String mMediaIDKey = "media_id_key";
	public static final String mCATypeKey = "ca_type_key";
	
	public static final String mSubjectDNKey = "subject_dn_key";
	public static final String mOldPasswordKey = "old_password_key";
	public static final String mNewPasswordKey = "new_password_key";
	public static final String mOptionKey = "option_key";
	
	public static final String mRefNumKey = "ref_num_key";
	public static final String mAuthCodeKey = "auth_code_key";
	public static final String mPasswordKey = "password_key";
	public static final String mCANameKey = "ca_name_key";
	public static final String mRANameKey = "ra_name_key";
	
	public static final String mRandomValueKey = "random_value_key";
	public static final String mEncryptedDataKey = "encrypted_data_key";
	public static final String mNewEncryptedDataKey = "new_encrypted_data_key";
		
	/**
	 * Back does nothing, so the screen cannot be left while the worker thread is running; it
	 * closes only through the Handler.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	private void initializeCMPValues() {
		Intent intent = getIntent();
		
		// Missing int extras fall back to -1; a missing or unknown operation type matches no case,
		// so only the common connection fields are read.
		mCMPType = intent.getIntExtra(mCMPTypeKey, -1);
		mCAport = intent.getIntExtra(mCAportKey, -1);
		mCAaddr = intent.getStringExtra(mCAaddrKey);
		mMediaID = intent.getIntExtra(mMediaIDKey, -1);
		mCAType = intent.getIntExtra(mCATypeKey, -1);
		
		switch(mCMPType) {
		case mCMP_REQUEST:
			mRefNum = intent.getStringExtra(mRefNumKey);
			mAuthCode = intent.getStringExtra(mAuthCodeKey);
			mPassword = intent.getByteArrayExtra(mPasswordKey);
			mOption = intent.getIntExtra(mOptionKey, -1);
			mCAName = intent.getStringExtra(mCANameKey);
			mRAName = intent.getStringExtra(mRANameKey);
			
			break;
		case mCMP_RENEW:
			mSubjectDN = intent.getStringExtra(mSubjectDNKey);
			mOldPassword = intent.getByteArrayExtra(mOldPasswordKey);
			mNewPassword = intent.getByteArrayExtra(mNewPasswordKey);
			mOption = intent.getIntExtra(mOptionKey, -1);
			
			break;
		// Reissue reads the same reference number, auth code and password as a request, but no
		// option, CA name or RA name.
		case mCMP_REISSUE:
			mRefNum = intent.getStringExtra(mRefNumKey);
			mAuthCode = intent.getStringExtra(mAuthCodeKey);
			mPassword = intent.getByteArrayExtra(mPasswordKey);
		
			break;
		default:
			break;
		}
		
		// With either flag set, the worker sends the random value and encrypted strings in place of
		// the plain password arrays.
		if((EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)) {
			mRandomValue = intent.getByteArrayExtra(mRandomValueKey);
			mEncryptedData = intent.getStringExtra(mEncryptedDataKey);
			mNewEncryptedData = intent.getStringExtra(mNewEncryptedDataKey);
		}
	}
	
	private void showProgressDialog() {
		// The thread is only created here; it starts after the message is set, and it depends on
		// initializeCMPValues having already filled the fields.
		Thread CMPThread = new Thread(new CMPOperationTask());
		
		TextView progressMessage = (TextView)findViewById(R.id.progressdialog_message);
		String message = "";
		
		switch (mCMPType) {
		case mCMP_REQUEST:
			message = getString(R.string.message_cmp_request);
			break;
		case mCMP_RENEW:
			message = getString(R.string.message_cmp_renew);
			break;
		case mCMP_REISSUE:
			message = getString(R.string.message_cmp_reissue);
			break;
		default:
			break;
		}		
		progressMessage.setText(message);		
		CMPThread.start();
	}
	
	@Override
	public void finish() {
		// Lets BlockerActivityUtil act on mBlockerParam, whose result the Handler has just set,
		// before the activity closes.
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_progressdialog);
		
		// Must be set before the worker starts, because the Handler calls setBlockerResult on it.
		mBlockerParam = BlockerActivityUtil.getParam(this, this.getIntent());
				
		// Created on the main thread, so handleMessage runs there and may finish the activity; the
		// worker only posts codes to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == mResultForCMPOK) {
					mBlockerParam.setBlockerResult(Activity.RESULT_OK);
					
					finish();
				}
				else if(msg.what == mResultForCMPFail) {
					mBlockerParam.setBlockerResult(mResultForCMPFail);
					
					finish();
				}
				
				//Reset of sensitive data
				XUtil.resetByteArray(mPassword, mOldPassword, mNewPassword, mRandomValue);
			}			
		};
		
		// Order matters: values first, then showProgressDialog, which reads mCMPType and starts
		// the worker.
		initializeCMPValues();
		
		showProgressDialog();
	}
	
	private class CMPOperationTask implements Runnable {
		@Override
		public void run() {
			// Each branch passes either the random value with the encrypted strings or the raw
			// password arrays, matching what initializeCMPValues read under the same flag test.
			CMPMgr mgr = new CMPMgr();
			int ret = 0;
			
			switch (mCMPType) {
			case mCMP_REQUEST:
				if((EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)) {
					ret = mgr.requestCertificateEx(mCAport, mCAaddr, mMediaID, mRefNum, mAuthCode,
							mCAType, mRandomValue, mEncryptedData, mOption, mCAName, mRAName);
				}
				else {
					ret = mgr.requestCertificateEx(mCAport, mCAaddr, mMediaID, mRefNum, mAuthCode,
							mCAType, mPassword, mOption, mCAName, mRAName);
				}
				
				break;
			case mCMP_RENEW:
				if((EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)) {
					ret = mgr.renewCertificateEx(mCAport, mCAaddr, mSubjectDN, mMediaID, mCAType,
							mRandomValue, mEncryptedData, mNewEncryptedData, mOption);
				}
				else {
					ret = mgr.renewCertificateEx(mCAport, mCAaddr, mSubjectDN, mMediaID, mCAType,
							mOldPassword, mNewPassword, mOption);
				}
				
				break;
			case mCMP_REISSUE:
				if((EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)) {
					ret = mgr.reissueCertificate(mCAport, mCAaddr, mMediaID, mRefNum, mAuthCode, 
							mCAType, mRandomValue, mEncryptedData);
				}
				else {
					ret = mgr.reissueCertificate(mCAport, mCAaddr, mMediaID, mRefNum, mAuthCode, 
							mCAType, mPassword);
				}
				
				break;
			default:
				break;
			}
			
			// A zero return from CMPMgr counts as success; any other value is sent as the fail
			// code.
			if(ret == 0) {
				mHandler.sendMessage(mHandler.obtainMessage(mResultForCMPOK));
			}
			else {
				mHandler.sendMessage(mHandler.obtainMessage(mResultForCMPFail));
			}
		}
	}
}
