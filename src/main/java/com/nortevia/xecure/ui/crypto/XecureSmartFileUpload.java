/*
 * Uploads one file in the background, showing its progress, and returns the uploader's result
 * string to the caller. onCreate reads the server, path, query, encryption string and optional
 * cookie from the Intent and starts an UploadWorker thread. The worker asks the main-thread
 * Handler to start a ProgressPoller, then blocks in uploadFile. The poller posts a refresh every
 * 200 ms until mIsCanceled is set. The overridden finish() derives the result code from mResult,
 * so the outcome depends only on the string uploadFile returned.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevia.xecure.crypto.XSFileUpload;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XSLog;

public class XecureSmartFileUpload extends Activity {
	// Input Parameter
	public static final String mSessionIDKey		= "session_id_key";
	/**
	 * Intent extra keys read in onCreate; the cookie extra is optional and decides which
	 * uploadFile overload runs.
	 */
	public static final String mXaddrKey			= "xaddr_key";
	public static final String mHostNameKey			= "host_name_key";
	public static final String mPortKey				= "port_key";
	public static final String mInFilePathKey		= "infile_path_key";	
	public static final String mPathKey				= "path_key";
	public static final String mQueryStringKey		= "query_string_key";
	public static final String mEncStringKey		= "enc_string_key";
	public static final String mCookieKey		    = "cookie_key";

	public static final String mResultKey			= "result_key";

	// Status Define
	private static final int   mStatusStartProgress	= 1;
	private static final int   mStatusOnProgress	= 2;
	private static final int   mStatusDone			= 3;
	private static final int   mStatusCanceled		= 4;

	// UI Variable
	private TextView mTextViewMsg;
	private ProgressBar mProgressBar;
	private Button mCancelButton;
	private TextView mTextViewPercent;
	private TextView mTextViewFileName;

	private long mSessionID;
	private String mXaddr;
	private String mHostName;
	private int mPort;
	private String mPath;
	private String mQueryString;
	private String mEncString;
	private XSFileUpload mXSFileUpload;
	private BlockerActivityResult mBlockerParam;
	private String mCookieString;
	private String mInFilePath;
	/**
	 * Set by the Handler on both the done and canceled paths; despite its name it is the poller's
	 * stop signal, not a record of cancellation.
	 */
	private boolean mIsCanceled = false;

	/**
	 * Empty until the worker stores uploadFile's return value; finish() reads it to choose the
	 * result code.
	 */
	private String mResult = "";

	/**
	 * Forwards the request to the uploader; the screen closes only after uploadFile returns.
	 */
	private void onCancelButtonClick(View v){
		mXSFileUpload.cancel();
	}

	private class UploadWorker implements Runnable {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(mStatusStartProgress);
			// A null or empty cookie uses the overload without a cookie argument; any other value
			// is passed through. Both calls end with the argument 0.
			if (mCookieString == null || mCookieString.isEmpty()){
				mResult = mXSFileUpload.uploadFile(mXaddr, mPath, mQueryString, mHostName, mPort, mInFilePath, mEncString, 0);
			}
			else {
				mResult = mXSFileUpload.uploadFile(mXaddr, mPath, mQueryString, mHostName, mPort, mInFilePath, mEncString, mCookieString, 0);
			}

			// Only the exact string "OK" counts as success; every other return value, "CANCEL" or
			// error text included, takes the canceled path.
			if( mResult.equals("OK") ){
				mHandler.sendEmptyMessage(mStatusDone);
			}else{
				mHandler.sendEmptyMessage(mStatusCanceled);
			}
		}

	}

	/**
	 * Created on the main thread, so the view updates below run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch( msg.what ){
        	case mStatusStartProgress:
        		(new Thread(new ProgressPoller())).start();
        		break;
        	case mStatusOnProgress:
        		// Unlike the signing screen, the status text is not refreshed here; it stays as
        		// set once in onCreate.
        		mTextViewFileName.setText(mXSFileUpload.getFileName());
        		int percent = mXSFileUpload.getPercent();
        		mProgressBar.setProgress(percent);
        		mTextViewPercent.setText(String.valueOf(percent)+"%");
        		break;
        	case mStatusDone:
        		finish();
        		// falls through so the progress poller stops
        	case mStatusCanceled:
        		// Stops the poller loop on both the done and canceled paths, because the done case
        		// falls into this one.
        		mIsCanceled = true;
        		finish();
        		break;
        	}
	    }	        
	};

	private void runFileUpload(){
		(new Thread(new UploadWorker())).start();
	}

	@Override
	public void finish() {
		Intent dataIntent = new Intent(this, XecureSmartFileUpload.class);
		dataIntent.putExtra(mResultKey, mResult);
	
		if( mResult.equals("OK") ){
			mBlockerParam.setBlockerResult(Activity.RESULT_OK, dataIntent);
		}else{
			mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, dataIntent);
		}
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
	
		super.finish();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView(2131492958);

		Intent theBundle = getIntent();

		mBlockerParam = BlockerActivityUtil.getParam(this, theBundle);
		mSessionID = theBundle.getLongExtra( mSessionIDKey, -1);
		mXaddr = theBundle.getStringExtra( mXaddrKey);
		mPath = theBundle.getStringExtra( mPathKey);
		mQueryString = theBundle.getStringExtra(mQueryStringKey);
		mHostName = theBundle.getStringExtra(mHostNameKey);
		// A missing port becomes -1 and is passed straight to uploadFile.
		mPort = theBundle.getIntExtra(mPortKey, -1);
		mInFilePath = theBundle.getStringExtra(mInFilePathKey);
		mEncString = theBundle.getStringExtra(mEncStringKey);
		
		// Null is the no-cookie case; if reading the extra throws, the exception is swallowed and
		// the value stays null, so the upload proceeds without a cookie.
		mCookieString = null;
		
		try {
		    mCookieString = theBundle.getStringExtra(mCookieKey);
		} catch (Exception e) {
		}

		mXSFileUpload = new XSFileUpload( mSessionID );

		mTextViewMsg = (TextView)findViewById(2131296480);
		// Fixed status text for the whole upload.
		mTextViewMsg.setText(2131624151);
		mProgressBar = (ProgressBar)findViewById(2131296478);
		mProgressBar.setMax(100); 
		mProgressBar.setProgress(0);
		mTextViewFileName = (TextView)findViewById(2131296481);
		mTextViewPercent = (TextView)findViewById(2131296482);
		mCancelButton = (Button)findViewById(2131296479);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancelButtonClick(v);
			}
		});
		
		// Uploading starts as soon as the screen is created.
		runFileUpload();

		return;
	}

	private class ProgressPoller implements Runnable{

		@Override
		public void run() {
			// Polls every 200 ms until mIsCanceled is set; an interruption is only logged and
			// polling goes on.
			while( !mIsCanceled ){
				mHandler.sendEmptyMessage(mStatusOnProgress);
				try {
					Thread.sleep(200);
				} catch (InterruptedException ignore) {
					XSLog.e("InterruptedException in progress");
				}
			}
		}

	}

}
