/*
 * Runs XSFileEnvelope.envelopeFileWithPEM on a background thread while showing its progress, then
 * returns the numeric result through the blocker mechanism. onCreate reads the session id, the
 * input and output paths, and the PEM data and PEM file extras, sets up the progress layout, and
 * starts EnvelopeRunner. The runner posts a start message to mHandler, which launches
 * ProgressPoller. The poller posts a refresh every 200 ms, copying the envelope's file name and
 * percent to the screen. When envelopeFileWithPEM returns, the runner posts a final message; the
 * handler then stops the poller and calls finish, which maps 0 to RESULT_OK.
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

import com.nortevia.xecure.crypto.XSFileEnvelope;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XSLog;

public class XecureSmartFileEnvelopWithPEM extends Activity {

    static final public String mResultKey = "result_key";
    static final public String mSessionIDKey = "session_id_key";
    static final public String mInFilePathKey = "infile_path_key";
    static final public String mOutFilePathKey = "outfile_path_key";
    static final public String mPEMDataKey = "pem_data_key";
    static final public String mPEMFileKey = "pem_file_key";

    private BlockerActivityResult mBlockerParam;

    private long mSessionID;
    private String mInFilePath;
    private String mOutFilePath;
    private String mPEMData;
    private String mPEMFile;

    /**
     * Message codes handled by mHandler; the last two share one branch.
     */
    private static final int mStatusStartProgress = 1;
    private static final int mStatusOnProgress = 2;
    private static final int mStatusDone = 3;
    private static final int mStatusCanceled = 4;

    private ProgressBar mProgressBar;
    private TextView mTextViewMsg;
    private TextView mTextViewFileName;
    private TextView mTextViewPercent;
    private Button mCancelButton;

    /**
     * Set once the handler receives either final message; ProgressPoller checks it before each
     * refresh.
     */
    private boolean mIsCanceled = false;
    /**
     * -1 until envelopeFileWithPEM returns; finish treats every value except 0 as a cancellation.
     */
    private int mResult = -1;

    private XSFileEnvelope mXSFileEnvelope;

    /**
     * Requests cancellation without closing the activity, which waits for the envelope call to
     * return.
     */
    private void onCancelButtonClick(View v) {
        mXSFileEnvelope.cancel();
    }

    /**
     * Back behaves like the cancel button; finishing happens when envelopeFileWithPEM returns.
     */
    @Override
    public void onBackPressed() {
        mXSFileEnvelope.cancel();
    }

    private void runFileEnvelope() {
        new Thread(new EnvelopeRunner()).start();
    }

    public void finish() {
        Intent i = new Intent(this, XecureSmartFileEnvelopWithPEM.class);
        // Sends the raw int result so the caller can tell 0 from each non-zero code, such as the
        // initial -1.
        i.putExtra(mResultKey, mResult);

        if (mResult == 0) {
            mBlockerParam.setBlockerResult(Activity.RESULT_OK, i);
        } else {
            mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, i);
        }

        BlockerActivityUtil.finishBlockerActivity( mBlockerParam );
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xecure_smart_file_progress);

        Intent intent = getIntent();
        mBlockerParam = BlockerActivityUtil.getParam(this, intent);
        
        mSessionID = (long) intent.getLongExtra(mSessionIDKey, -1);
        
        mInFilePath = (String) intent.getStringExtra(mInFilePathKey);

        mOutFilePath = (String) intent.getStringExtra(mOutFilePathKey);

        // PEM data and PEM file are read as separate extras and passed unchanged to
        // envelopeFileWithPEM; either may be null if the caller omits it.
        mPEMData = (String) intent.getStringExtra(mPEMDataKey);

        mPEMFile = (String) intent.getStringExtra(mPEMFileKey);

        mXSFileEnvelope = new XSFileEnvelope(mSessionID);

        mTextViewMsg = (TextView) findViewById(R.id.text_view_msg);
        mTextViewMsg.setText(R.string.xecure_file_enveloping);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Setting the bar's maximum to 100 lets it take the envelope's percent without scaling.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        mTextViewFileName = (TextView) findViewById(R.id.text_view_file_name);
        mTextViewPercent = (TextView) findViewById(R.id.text_view_percent);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancelButtonClick(v);
            }
        });

        runFileEnvelope();
    }

    private class EnvelopeRunner implements Runnable {
        public void run() {
            // The start message makes the handler launch the poller while this thread blocks in
            // envelopeFileWithPEM.
            mHandler.sendEmptyMessage(mStatusStartProgress);

            mResult = mXSFileEnvelope.envelopeFileWithPEM(mInFilePath,
                    mOutFilePath, mPEMData, mPEMFile);

            if (mResult == 0) {
                mHandler.sendEmptyMessage(mStatusDone);
            } else if (mResult != 0) {
                mHandler.sendEmptyMessage(mStatusCanceled);
            }
        }
    }

    private class ProgressPoller implements Runnable {
        public void run() {
            while (!mIsCanceled) {
                mHandler.sendEmptyMessage(mStatusOnProgress);

                try {
                    // Sets the refresh rate to about five updates per second; an interrupt is
                    // logged and the loop continues.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                	XSLog.e("InterruptedException in progress");
                }
            }
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case mStatusStartProgress:
                // The poller is created here rather than in onCreate, so it only starts after the
                // runner has begun.
                new Thread(new ProgressPoller()).start();
                break;
            case mStatusOnProgress:
                // Reads the envelope's current file name and percent on each tick; the percent is
                // shown both on the bar and as text.
                mTextViewFileName.setText(mXSFileEnvelope.getFileName());

                int nPercent = mXSFileEnvelope.getPercent();
                mProgressBar.setProgress(nPercent);
                mTextViewPercent.setText(String.valueOf(nPercent) + "%");
                break;
            case mStatusDone:
            case mStatusCanceled:
                // Stops the polling loop before finish sends the stored result back through the
                // blocker.
                mIsCanceled = true;
                finish();
                break;
            }
        }
    };
}
