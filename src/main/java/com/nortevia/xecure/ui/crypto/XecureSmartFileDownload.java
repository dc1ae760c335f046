/*
 * Runs a file download for a caller that is waiting on a blocker handoff, then reports the outcome
 * back through that handoff. onCreate reads the connection and file parameters from the launching
 * Intent, builds an XSFileDownload bound to the session id, and calls runFileDownload.
 * runFileDownload shows a progress dialog and starts a worker thread, which stores the string
 * returned by downloadFile in mResult and then calls finish. The dialog's cancel button asks the
 * downloader to cancel and also calls finish. finish packs mResult into an Intent, treats any
 * non-empty result as success, and releases the blocker before closing the activity.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.nortevia.xecure.crypto.XSFileDownload;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;

public class XecureSmartFileDownload extends Activity {
    private BlockerActivityResult mBlockerParam;

    private XSFileDownload mXSFileDownload;
    /**
     * Extra key under which finish places the download's result string; the keys below name the
     * Intent extras that onCreate reads.
     */
    static final public String mResultKey = "result_key";




    static final public String mSessionIDKey = "session_id_key";
    static final public String mXaddrKey = "xaddr_key";
    static final public String mPathKey = "path_key";
    static final public String mQueryStringKey = "query_string_key";
    static final public String mHostNameKey = "host_name_key";
    static final public String mPortKey = "port_key";
    static final public String mTargetFilePathKey = "target_file_path_key";
    static final public String mDownloadPathKey = "download_file_path_key";
    static final public String mEncStringKey = "enc_string_key";
    static final public String mCookie = "cookie_key";


    private long mSessionID;
    private String mXaddr;
    private String mPath;
    private String mQueryString;
    private String mHostName;
    private int mPort;
    private String mTargetFilePath;
    private String mDownloadPath;
    private String mEncString;
    /**
     * Stays null when the caller supplies no cookie extra, which selects the downloadFile overload
     * without a cookie argument.
     */
    private String mCookieString = null;

    private ProgressDialog mProgressDialog;
    private Thread mFileDownloadThread;
    
    /**
     * Starts empty, so a finish reached before the worker stores a result, such as from the cancel
     * button, is reported as RESULT_CANCELED.
     */
    private String mResult = "";

    public void finish() {
        Intent i = new Intent(this, XecureSmartFileDownload.class);
        i.putExtra(mResultKey, mResult);

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        
        // Interrupts the worker if finish is reached while it is still running, for example after
        // the cancel button.
        if (mFileDownloadThread != null && mFileDownloadThread.isAlive()) {
            mFileDownloadThread.interrupt();
        }

        // A null or empty result counts as cancellation; any other string, whatever its content,
        // is reported as RESULT_OK.
        if (mResult != null && mResult.length() > 0) {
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

        Intent intent = getIntent();
        mBlockerParam = BlockerActivityUtil.getParam(this, intent);
        
        // -1 here, and -1 for the port below, are the defaults used when the caller omits those
        // extras.
        mSessionID = (long) intent.getLongExtra(mSessionIDKey, -1);

        mXaddr = (String) intent.getStringExtra(mXaddrKey);

        mPath = (String) intent.getStringExtra(mPathKey);

        mQueryString = (String) intent.getStringExtra(mQueryStringKey);

        mHostName = (String) intent.getStringExtra(mHostNameKey);

        mPort = (int) intent.getIntExtra(mPortKey, -1);

        mTargetFilePath = (String) intent.getStringExtra(mTargetFilePathKey);

        mDownloadPath = (String) intent.getStringExtra(mDownloadPathKey);

        mEncString = (String) intent.getStringExtra(mEncStringKey);
        
        try {
        	mCookieString = (String) intent.getStringExtra(mCookie);
        } catch (Exception e) {
        	
        }

        mXSFileDownload = new XSFileDownload(mSessionID);

        runFileDownload();
    }

    protected void runFileDownload() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("파일을 다운로드하는 중입니다.");
        // Back and outside touches cannot dismiss the dialog, so its negative button is the only
        // way for the user to stop the download from this screen.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(
        	DialogInterface.BUTTON_NEGATIVE,
        	"취소",
        	new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			mXSFileDownload.cancel();
                    finish();
        		}
        	});
        mProgressDialog.show();

        mFileDownloadThread = new Thread(new Runnable() {
            public void run() {
                try {
                	// An empty cookie string is treated the same as a missing one.
                	if (mCookieString == null || mCookieString.length() == 0) {
                		 mResult = mXSFileDownload.downloadFile(mXaddr, mPath, mQueryString,
                                 mHostName, mPort, mTargetFilePath, mDownloadPath,
                                 mEncString, 0);
                	} else {
                		 mResult = mXSFileDownload.downloadFile(mXaddr, mPath, mQueryString,
                                 mHostName, mPort, mTargetFilePath, mDownloadPath,
                                 mEncString, mCookieString, 0);
                	}
                   
                    finish();
                } catch (Exception e) {
                    finish();
                }
            }
        });

        mFileDownloadThread.start();
    }
}
