/*
 * Decrypts a password-enveloped file on a background thread and shows progress. onCreate reads the
 * input and output paths, session id and password bytes, builds an XSFileDeEnvelope and starts
 * DeenvelopWithPasswdTask. The task posts a start message, and mHandler answers it by starting a
 * poller thread that requests a progress refresh every 200 ms. Each refresh reads the current file
 * name and percentage directly from XSFileDeEnvelope. A done or canceled message stops the poller
 * and calls finish, which reports mResult through the blocker mechanism.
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

import com.nortevia.xecure.crypto.XSFileDeEnvelope;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XSLog;

import kr.or.alvivik.openauth.R;

public class XecureSmartFileDeenvelopWithPasswd extends Activity {

	public static final String mInFilePathKey = "infile_path_key";	
	public static final String mOutFilePathKey = "outfile_path_key";	
	public static final String mSessionIDKey = "session_id_key";	
	public static final String mPasswordKey = "password_key";	
	
	private static final int mStatusStartProgress = 1;
	private static final int mStatusOnProgress = 2;
	private static final int mStatusDone = 3;
	private static final int mStatusCanceled = 4;
	public static final String mResultKey = "result_key";
	
	private String mInFilePath;
	private String mOutFilePath;
	private long mSessionID;

	private XSFileDeEnvelope mXSFileDeEnvelope;
	
    /**
     * Holds -1 until the worker stores deenvelopeFileWithPasswd's return value. Only 0 becomes
     * RESULT_OK in finish.
     */
    private int mResult = -1;
	private boolean mIsCanceled = false;
	
	private TextView mTextViewMsg;
	private TextView mTextViewFileName;
	private TextView mTextViewPercent;
    private ProgressBar	mProgressBar;
    private Button mCancelButton;
    
	private BlockerActivityResult mBlockerParam;
	private byte mPassword[];
	
	/**
	 * Requests cancellation only. The activity finishes when the blocked deenvelope call returns
	 * and the task posts mStatusCanceled.
	 */
	private void onCancelButtonClick(View v) {
		mXSFileDeEnvelope.cancel();

	}

	@Override
	public void onBackPressed() {
		mXSFileDeEnvelope.cancel();
	}

	private class DeenvelopWithPasswdTask implements Runnable {
		public void run() {			
			mHandler.sendEmptyMessage(mStatusStartProgress);
			// Runs on the worker thread and blocks until decryption completes or is canceled. Any
			// nonzero return is reported as canceled.
			mResult = mXSFileDeEnvelope.deenvelopeFileWithPasswd(mInFilePath, mOutFilePath, mPassword);
			if (mResult == 0)
				mHandler.sendEmptyMessage(mStatusDone);
			else
				mHandler.sendEmptyMessage(mStatusCanceled);							
		}				
	}

	private class ProgressPollerWithPasswd implements Runnable {
		public void run() {
			// Posts a refresh every 200 ms until the handler sets mIsCanceled. An interrupt is
			// logged and the loop continues.
			while (!mIsCanceled) {
				mHandler.sendEmptyMessage(mStatusOnProgress);
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					XSLog.e("InterruptedException in progress");
				}
			}
		}
	}
	

	private void runFileDeenvelope() {
		new Thread(new DeenvelopWithPasswdTask()).start();
	}
	
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mStatusStartProgress:
				new Thread(new ProgressPollerWithPasswd()).start();
				break;
			case mStatusOnProgress:
				int percent; 
				// Reads the name and percentage from XSFileDeEnvelope at the moment each poll
				// arrives. For example, a percent of 37 sets the bar to 37 of its maximum of 100
				// and shows "37%".
				mTextViewFileName.setText(mXSFileDeEnvelope.getFileName());				
				percent = mXSFileDeEnvelope.getPercent();
				mProgressBar.setProgress(percent);
				mTextViewPercent.setText(String.valueOf(percent) + "%");				
				break;
			case mStatusDone:
			case mStatusCanceled:	
				// Stops the poller thread before finishing, so no refresh messages are queued
				// after the activity closes.
				mIsCanceled = true;
				finish();
				break;
			}
		}
	};

	
	/**
	 * Overrides Activity.finish without an annotation. It reports mResult under mResultKey,
	 * releases the blocker and then calls super.finish.
	 */
	public void finish() {
		Intent result = new Intent(
				XecureSmartFileDeenvelopWithPasswd.this,
				XecureSmartFileDeenvelopWithPasswd.class);
		result.putExtra(mResultKey, mResult);
		mBlockerParam.setBlockerResult((mResult == 0) ? RESULT_OK
				: RESULT_CANCELED, result);

		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);

		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_encryption_progress_dialog);
		Intent in = getIntent();
		// The blocker parameter is read first because finish depends on it.
		mBlockerParam = BlockerActivityUtil.getParam(XecureSmartFileDeenvelopWithPasswd.this, in);

		mSessionID = in.getLongExtra(mSessionIDKey, -1);		
		mInFilePath = in.getStringExtra(mInFilePathKey);
		mOutFilePath = in.getStringExtra(mOutFilePathKey);		
		mPassword = in.getByteArrayExtra(mPasswordKey);

		mXSFileDeEnvelope = new XSFileDeEnvelope(mSessionID);

		mTextViewMsg  =(TextView)findViewById(R.id.tv_msg);
		mTextViewMsg.setText(R.string.msg_progress_deencrypting);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mTextViewFileName  =(TextView)findViewById(R.id.tv_filename);
		mTextViewPercent =(TextView)findViewById(R.id.tv_progress_percentage);
		mCancelButton = (Button)findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancelButtonClick(v);
			}
		});
		// The worker thread is started only after the progress views exist, because the handler
		// writes to them.
		runFileDeenvelope();
	}
}
