/*
 * Runs a file-signing job in the background while showing its progress, then returns the signer's
 * result string to the caller. onCreate reads the inputs from the launching Intent, builds an
 * XSFileSign for the session and starts a SignWorker thread. The worker first asks the main-thread
 * Handler to start a ProgressPoller, then blocks in fileSign. The poller posts a refresh message
 * every 200 ms, and the Handler copies the signer's stage, file name and percent into the views.
 * When fileSign returns, finish(int) raises mStopProgressFlag to end polling and passes mResult to
 * BlockerActivityUtil before closing.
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

import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.XSFileSign;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XSLog;

/**
 * The Intent extra keys below are read once in onCreate; mResultKey names the extra that carries
 * the signer's result string back.
 */
public class XecureSmartFileSign extends Activity {
	// Input parameter
	public static final String mSessionIDKey		= "session_id_key";
	public static final String mXaddrKey			= "xaddr_key";
	public static final String mInFilePathKey		= "infile_path_key";
	public static final String mOutDirKey			= "out_dir_key";	
	public static final String mMediaIDKey			= "media_id_key";
	public static final String mSignOptionKey		= "sign_option_key";
	public static final String mPasswordKey			= "password_key";
	public static final String mSubjectDNKey		= "subject_dn_key";

	// Output Parameter
	public static final String mResultKey			= "result_key";

	// Status Define
	private static final int   mStatusStartProgress	= 1;
	/**
	 * Handler message codes: 1 starts the poller, 2 refreshes the views, and 3 and 4 close the
	 * screen with RESULT_OK or RESULT_CANCELED.
	 */
	private static final int   mStatusOnProgress	= 2;
	private static final int   mStatusDone			= 3;
	private static final int   mStatusCanceled		= 4;

	// UI Variable
	private TextView mTextViewMsg;
	private ProgressBar mProgressBar;
	private Button mCancelButton;
	private TextView mTextViewPercent;
	private TextView mTextViewFileName;

	private int mMediaID;
	private String mSubjectDN;
	/**
	 * Password bytes exactly as received in the Intent, handed unchanged to fileSign.
	 */
	private	byte[] mPassword;
	private long mSessionID;
	private int mSignOption;
	private String mXaddr;
	private String mInFilePath;
	private String mOutFilePath;
	private XSFileSign mXSFileSign;
	private BlockerActivityResult mBlockerParam;

	/**
	 * Set only by finish(int); the poller thread reads it on every pass and exits its loop once it
	 * is true.
	 */
	private boolean mStopProgressFlag = false;
	/**
	 * Stays empty until the worker stores fileSign's return value; finish(int) sends whatever it
	 * holds at that moment.
	 */
	private String mResult = "";

	/**
	 * Only forwards the request to the signer; the screen closes later, when fileSign returns and
	 * the worker reports the outcome.
	 */
	private void onCancelButtonClick(View v){
		mXSFileSign.cancel();
	}

	/**
	 * Runs on its own thread because fileSign blocks until signing ends, which would otherwise
	 * freeze the UI.
	 */
	private class SignWorker implements Runnable {

		@Override
		public void run() {
			// Sent before the blocking call so that the progress display is running while signing
			// is under way.
			mHandler.sendEmptyMessage(mStatusStartProgress);
			mResult = mXSFileSign.fileSign(mSignOption, mXaddr, mInFilePath, mOutFilePath, mMediaID, mSubjectDN, mPassword);
			// Only the exact string "CANCEL" counts as cancellation; any other return value, error
			// text included, closes with RESULT_OK.
			if( mResult.equals("CANCEL") ){
				mHandler.sendEmptyMessage(mStatusCanceled);
			}else{
				mHandler.sendEmptyMessage(mStatusDone);
			}
		}

	}

	/**
	 * Built in a field initializer on the main thread, so handleMessage runs there and may touch
	 * the views.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	switch( msg.what ){
        	case mStatusStartProgress:
        		(new Thread(new ProgressPoller())).start();
        		break;
        	case mStatusOnProgress:
        		// Stage 1 or 2 picks the status text; any other stage leaves the current text in
        		// place.
        		if( mXSFileSign.getProgressStatus() == 1 ){
        			mTextViewMsg.setText(2131624149);
        		}else if( mXSFileSign.getProgressStatus() == 2 ){
        			mTextViewMsg.setText(2131624150);
        		}
        		mTextViewFileName.setText(mXSFileSign.getFileName());
        		// The percent feeds both the bar, whose max is 100, and the label; for example 42
        		// shows a bar at 42 and the text "42%".
        		int percent = mXSFileSign.getPercent();
        		mProgressBar.setProgress(percent);
        		mTextViewPercent.setText(String.valueOf(percent)+"%");
        		break;
        	case mStatusDone:
        		finish(Activity.RESULT_OK);
        		break;
        	case mStatusCanceled:
        		finish(Activity.RESULT_CANCELED);
        		break;
        	}
	    }	        
	};

	private void runFileSign(){
		(new Thread(new SignWorker())).start();
	}

	/**
	 * Takes an explicit result code, so the done and canceled paths each choose their own code.
	 */
	public void finish(int resultCode) {
		// Raised first so the poller stops posting refresh messages to an Activity that is
		// closing.
		mStopProgressFlag = true;

		Intent dataIntent = new Intent(this, XecureSmartFileSign.class);
		dataIntent.putExtra(mResultKey, mResult);
	
		// The result must be stored on the blocker parameter before finishBlockerActivity hands it
		// on.
		mBlockerParam.setBlockerResult(resultCode, dataIntent);
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
	
		super.finish();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		setContentView(2131492958);

		Intent theBundle = getIntent();

		mBlockerParam = BlockerActivityUtil.getParam(this, theBundle);
		// A missing session ID becomes -1 and is passed on to the XSFileSign constructor.
		mSessionID = theBundle.getLongExtra( mSessionIDKey, -1);
		mXaddr = theBundle.getStringExtra( mXaddrKey);
		mInFilePath = theBundle.getStringExtra(mInFilePathKey);
		// The value stored under the output-directory key is passed to fileSign as its output
		// path.
		mOutFilePath = theBundle.getStringExtra(mOutDirKey);
		mMediaID = theBundle.getIntExtra(mMediaIDKey, XecureSmart.mDefaultMediaID);
		mSubjectDN = theBundle.getStringExtra(mSubjectDNKey);
		mSignOption = theBundle.getIntExtra(mSignOptionKey, 0);
		mPassword = theBundle.getByteArrayExtra(mPasswordKey);

		// The signer must exist before runFileSign, the cancel button and the Handler use it.
		mXSFileSign = new XSFileSign( mSessionID );

		mTextViewMsg = (TextView)findViewById(2131296480);
		mProgressBar = (ProgressBar)findViewById(2131296478);
		// A maximum of 100 matches the percent values the signer reports.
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

		// Signing starts as soon as the screen is created; there is no separate start action.
		runFileSign();
		
		return;
	}

	/**
	 * Sends a refresh every 200 ms; each message reads the signer's state on the main thread. An
	 * interruption is only logged, and polling continues until the stop flag is set.
	 */
	private class ProgressPoller implements Runnable{

		@Override
		public void run() {
			while( !mStopProgressFlag ){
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
