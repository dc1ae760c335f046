/*
 * Decrypts an enveloped file with a certificate on a background thread and shows progress while it
 * runs. onCreate reads the paths, media id, subject DN, password bytes and session id, builds an
 * XSFileDeEnvelope for that session and starts DeenvelopWithCertTask. The task posts a start
 * message, and mHandler answers it by starting a poller thread that posts progress messages every
 * 200 ms until mIsCanceled is set. When deenvelopeFileWithCert returns, the task posts done or
 * canceled, and both set mIsCanceled and call finish. finish then hands mResult to the blocker
 * mechanism.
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

public class XecureSmartFileDeenvelopWithCert extends Activity {

	public static final String mInFilePathKey = "infile_path_key";
	public static final String mOutFilePathKey = "outfile_path_key";
	public static final String mMediaIDKey = "media_id_key";
	public static final String mSessionIDKey = "session_id_key";
	public static final String mSubjectDNKey = "subject_dn_key";
	public static final String mPasswordKey = "password_key";

	private static final int mStatusStartProgress = 1;
	private static final int mStatusOnProgress = 2;
	private static final int mStatusDone = 3;
	private static final int mStatusCanceled = 4;
	public static final String mResultKey = "result_key";

	private String mInFilePath;
	private String mOutFilePath;
	private int mMediaID;
	private String mSubjectDN;
	private long mSessionID;
	private XSFileDeEnvelope mXSFileDeEnvelope;

	/**
	 * Stays -1 until the worker thread stores the deenvelope return value. finish maps only 0 to
	 * RESULT_OK.
	 */
	private int mResult = -1;
	private boolean mIsCanceled = false;

	private TextView mTextViewMsg;
	private TextView mTextViewFileName;
	private TextView mTextViewPercent;
	private ProgressBar mProgressBar;
	private Button mCancelButton;

	private BlockerActivityResult mBlockerParam;
	private byte[] mPassword;

	/**
	 * Cancel only asks XSFileDeEnvelope to stop. The activity closes later, when the deenvelope
	 * call returns and the canceled message arrives.
	 */
	private void onCancelButtonClick(View v) {
		mXSFileDeEnvelope.cancel();

	}

	private class DeenvelopWithCertTask implements Runnable {
		public void run() {
			mHandler.sendEmptyMessage(mStatusStartProgress);
			// Blocks the worker thread until decryption ends or is canceled. The handler message
			// that follows reaches finish only after mResult has been written.
			mResult = mXSFileDeEnvelope.deenvelopeFileWithCert(mInFilePath,
					mOutFilePath, mMediaID, mSubjectDN, mPassword);
			if (mResult == 0)
				mHandler.sendEmptyMessage(mStatusDone);
			else if (!(mResult == 0))
				mHandler.sendEmptyMessage(mStatusCanceled);
		}
	}

	private class ProgressPollerWithCert implements Runnable {
		public void run() {
			// Loops until the handler sets mIsCanceled on the done or canceled message. Each pass
			// posts one progress message and then sleeps 200 ms.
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
		new Thread(new DeenvelopWithCertTask()).start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mStatusStartProgress:
				new Thread(new ProgressPollerWithCert()).start();
				break;
			case mStatusOnProgress:
				String temp;
				String temparr[] = null;
				// Expects msg.obj as "name;percent". For example, "a.txt;42" sets the bar to 42
				// and shows "a.txt" and "42%". A null or empty obj leaves the views unchanged.
				temp = (String) msg.obj;
				if (temp != null) {
					if (temp.length() >= 1)
						temparr = temp.split(";");
					else
						break;
					int i = Integer.parseInt(temparr[1]);
					mProgressBar.setProgress(i);
					mTextViewFileName.setText(temparr[0]);
					mTextViewPercent.setText(temparr[1] + "%");
				}
				break;
			case mStatusDone:
			case mStatusCanceled:
				// Setting the flag stops the poller thread before the activity closes.
				mIsCanceled = true;
				finish();
				break;
			}
		}
	};

	@Override
	public void finish() {
		// Every finish, whether from the handler or elsewhere, reports mResult under mResultKey
		// and sets RESULT_OK only for 0. It releases the blocker before super.finish.
		Intent result = new Intent(
				XecureSmartFileDeenvelopWithCert.this,
				XecureSmartFileDeenvelopWithCert.class);
		result.putExtra(mResultKey, mResult);
		mBlockerParam.setBlockerResult((mResult == 0) ? RESULT_OK
				: RESULT_CANCELED, result);

		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);

		super.finish();
	}

	@Override
	public void onBackPressed() {
		mXSFileDeEnvelope.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_encryption_progress_dialog);
		Intent in = getIntent();
		// mBlockerParam must be set before any finish, because finish passes it to
		// BlockerActivityUtil.
		mBlockerParam = BlockerActivityUtil.getParam(
				XecureSmartFileDeenvelopWithCert.this, in);

		// A missing session id defaults to -1 and is passed to the XSFileDeEnvelope constructor as
		// is.
		mSessionID = in.getLongExtra(mSessionIDKey, -1);
		mInFilePath = in.getStringExtra(mInFilePathKey);
		mOutFilePath = in.getStringExtra(mOutFilePathKey);

		mMediaID = in.getIntExtra(mMediaIDKey, -1);
		mSubjectDN = in.getStringExtra(mSubjectDNKey);
		mPassword = in.getByteArrayExtra(mPasswordKey);

		mXSFileDeEnvelope = new XSFileDeEnvelope(mSessionID);

		mTextViewMsg = (TextView) findViewById(R.id.tv_msg);
		mTextViewMsg.setText(R.string.msg_progress_deencrypting);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		mTextViewFileName = (TextView) findViewById(R.id.tv_filename);
		mTextViewPercent = (TextView) findViewById(R.id.tv_progress_percentage);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCancelButtonClick(v);
			}
		});
		// The worker thread starts after all views are bound, because the handler updates them.
		runFileDeenvelope();
	}
}
