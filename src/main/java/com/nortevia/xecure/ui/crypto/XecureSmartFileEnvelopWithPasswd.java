/*
 * Runs XSFileEnvelope.envelopeFileWithPasswd on a background thread with a progress screen, then
 * passes the numeric result back through the blocker mechanism. onCreate takes the session id, the
 * input and output paths, and a password byte array from the Intent, sets up the progress views,
 * and starts EnvelopeRunner. The runner's first message makes mHandler launch ProgressPoller,
 * which triggers a screen refresh every 200 ms from the envelope's file name and percent. When the
 * envelope call returns, the runner posts done or canceled; the handler stops the poller and calls
 * finish, which reports 0 as RESULT_OK.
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

public class XecureSmartFileEnvelopWithPasswd extends Activity {

    static final public String mResultKey = "result_key";
    static final public String mSessionIDKey = "session_id_key";
    static final public String mInFilePathKey = "infile_path_key";
    static final public String mOutFilePathKey = "outfile_path_key";
    static final public String mPasswordKey = "password_key";

    private BlockerActivityResult mBlockerParam;

    private long mSessionID;
    private String mInFilePath;
    private String mOutFilePath;
    private byte[] mPassword;

    /**
     * Handler message codes; done and canceled both lead to finish.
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
     * Cleared at start and set by the handler on the final message; this is the only exit
     * condition of ProgressPoller.
     */
    private boolean mIsCanceled = false;
    /**
     * Replaced by the return value of envelopeFileWithPasswd; until then -1 would be reported as a
     * cancellation.
     */
    private int mResult = -1;

    private XSFileEnvelope mXSFileEnvelope;

    /**
     * Only signals the envelope to cancel; closing waits for the runner's final message.
     */
    private void onCancelButtonClick(View v) {
        mXSFileEnvelope.cancel();
    }

    /**
     * Back no longer closes the screen directly; like the cancel button, it only requests
     * cancellation.
     */
    @Override
    public void onBackPressed() {
        mXSFileEnvelope.cancel();
    }

    private void runFileEnvelope() {
        new Thread(new EnvelopeRunner()).start();
    }

    public void finish() {
        Intent i = new Intent(this, XecureSmartFileEnvelopWithPasswd.class);
        // The result goes out as an int: 0 with RESULT_OK, any other value with RESULT_CANCELED.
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

        // The password arrives as a byte array rather than a String and is passed unchanged to
        // envelopeFileWithPasswd; it is null if the caller omits the extra.
        mPassword = (byte[]) intent.getByteArrayExtra(mPasswordKey);

        mXSFileEnvelope = new XSFileEnvelope(mSessionID);

        mTextViewMsg = (TextView) findViewById(R.id.text_view_msg);
        mTextViewMsg.setText(R.string.xecure_file_enveloping);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // A maximum of 100 matches the percent value the handler writes into the bar.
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
            // Lets the handler start the poller on its own thread while this thread blocks in the
            // envelope call.
            mHandler.sendEmptyMessage(mStatusStartProgress);

            mResult = mXSFileEnvelope.envelopeFileWithPasswd(mInFilePath,
                    mOutFilePath, mPassword);

            // Any non-zero return takes the canceled path, which the handler treats the same as
            // done.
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
                    // About five refreshes per second; an interrupt is only logged and does not
                    // end the loop.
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
                // Polling starts only after the runner has signalled that it is running.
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
                // Stops further refresh messages and closes the screen with whatever result the
                // runner stored.
                mIsCanceled = true;
                finish();
                break;
            }
        }
    };
}
