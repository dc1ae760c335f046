/*
 * Runs XSFileEnvelope.envelopeFileWithCert on a background thread while showing its progress, then
 * hands the numeric result back through the blocker mechanism. onCreate reads the session id, the
 * input and output paths, and the media-id and subject-DN lists from the Intent, wires up the
 * progress layout, and starts EnvelopeRunner. The runner posts a start message to mHandler, which
 * launches ProgressPoller. The poller posts an update every 200 ms, and each update copies the
 * envelope's current file name and percent onto the screen. When the envelope call returns, the
 * runner posts a final message, and the handler stops the poller and calls finish.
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

public class XecureSmartFileEnvelopWithCert extends Activity {

    static final public String mResultKey = "result_key";
    static final public String mSessionIDKey = "session_id_key";
    static final public String mInFilePathKey = "infile_path_key";
    static final public String mOutFilePathKey = "outfile_path_key";
    static final public String mMediaIDListKey = "media_id_list_key";
    static final public String mSubjectDNListKey = "subject_dn_list_key";

    private BlockerActivityResult mBlockerParam;

    private long mSessionID;
    private String mInFilePath;
    private String mOutFilePath;
    private String mMediaIDList;
    private String mSubjectDNList;

    /**
     * Message codes for mHandler; the done and canceled codes are handled identically.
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
     * Set by the handler on either final message, which ends the ProgressPoller loop at its next
     * check.
     */
    private boolean mIsCanceled = false;
    /**
     * Starts at -1, a non-zero value, and is replaced by the return value of envelopeFileWithCert;
     * only 0 is reported as success.
     */
    private int mResult = -1;

    private XSFileEnvelope mXSFileEnvelope;

    /**
     * Only requests cancellation; the activity closes later, when envelopeFileWithCert returns and
     * the runner posts its final message.
     */
    private void onCancelButtonClick(View v) {
        mXSFileEnvelope.cancel();
    }

    /**
     * Overrides the default back behaviour, so back does not close the activity directly; it
     * requests cancellation the same way the cancel button does.
     */
    @Override
    public void onBackPressed() {
        mXSFileEnvelope.cancel();
    }

    private void runFileEnvelope() {
        new Thread(new EnvelopeRunner()).start();
    }

    public void finish() {
        // The result extra is an int here: 0 is sent with RESULT_OK, and any other value,
        // including the initial -1, is sent with RESULT_CANCELED.
        Intent i = new Intent(this, XecureSmartFileEnvelopWithCert.class);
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

        mMediaIDList = (String) intent.getStringExtra(mMediaIDListKey);

        mSubjectDNList = (String) intent.getStringExtra(mSubjectDNListKey);

        mXSFileEnvelope = new XSFileEnvelope(mSessionID);

        mTextViewMsg = (TextView) findViewById(R.id.text_view_msg);
        mTextViewMsg.setText(R.string.xecure_file_enveloping);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // A range of 0 to 100 lets the bar take the envelope's percent directly.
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
            // Sent before the long call so that the poller is started on the handler's thread
            // while the envelope work runs on this one.
            mHandler.sendEmptyMessage(mStatusStartProgress);

            mResult = mXSFileEnvelope.envelopeFileWithCert(mInFilePath,
                    mOutFilePath, mMediaIDList, mSubjectDNList);

            // Any non-zero result goes through the canceled message, which the handler treats the
            // same as done.
            if (mResult == 0) {
                mHandler.sendEmptyMessage(mStatusDone);
            } else {
                mHandler.sendEmptyMessage(mStatusCanceled);
            }
        }
    }

    private class ProgressPoller implements Runnable {
        public void run() {
            while (!mIsCanceled) {
                mHandler.sendEmptyMessage(mStatusOnProgress);

                try {
                    // A 200 ms pause gives about five display refreshes per second. An interrupt
                    // is only logged, and the loop keeps running until mIsCanceled is set.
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
                // Polling starts only after the runner's first message arrives, so updates begin
                // once the envelope thread is underway.
                new Thread(new ProgressPoller()).start();
                
                break;
            case mStatusOnProgress:
                mTextViewFileName.setText(mXSFileEnvelope.getFileName());

                int nPercent = mXSFileEnvelope.getPercent();
                mProgressBar.setProgress(nPercent);
                mTextViewPercent.setText(String.valueOf(nPercent) + "%");
                break;
            case mStatusDone:
            case mStatusCanceled:
                // Ends the poller loop, then closes the activity with whatever result the runner
                // stored.
                mIsCanceled = true;
                finish();
                break;
            }
        }
    };
}
