/*
 * Collects a VID on the secure keypad and hands it back to the blocker caller. onCreate fills a
 * 20-byte random value when EnvironmentConfig.mMTransKeyEncryptionUsage is on and registers the
 * one vid field with TransKeyUtil. Keypad results arrive through onActivityResult and land in the
 * setTransKeyResult overloads, which keep either the encrypted string or a cloned byte array.
 * doNext or the OK button then checks the value for the active mode and returns a copy with
 * RESULT_OK. Back returns RESULT_CANCELED instead. The same flag decides, everywhere, which of the
 * two stored values is read.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.crypto.XecureSmartInputVID;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XUtil;

import java.security.SecureRandom;

import kr.or.alvivik.openauth.R;

public class XecureSmartInputVIDWithTransKey extends Activity implements TransKeyResultInterface
{
    public final static int mXecureSmartInputVidID = 80000;
    public final static String mXecureSmartInputVidKey = "xecure_smart_input_vid_key";

    /**
     * Read from the launching Intent in onCreate; the OK result, the cancel result and
     * finishBlockerActivity all go through it, so it must exist before any handler runs.
     */
    private BlockerActivityResult mBlockerParam;

    private byte[] mVid = null;

    private String mEncryptedData = null;
    /**
     * Random bytes go in only in encryption mode; in raw mode this array is never put into the
     * result.
     */
    private byte[] mRandomValue = new byte[20];

    private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
    /**
     * Parallel one-element arrays describing the single keypad field: view id, label, max length
     * 13 and keypad type; position 0 matches case 0 in setTransKeyResult.
     */
    private final int[] mTransKeyTextIds = {R.id.vid};
    private final int[] mTransKeyTextStrings = {2131624278};
    private final int[] mTransKeyMaxLength = {13};
    private final int[] mTransKeyTextKeypadTypes = {4};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mBlockerParam = BlockerActivityUtil.getParam(this, getIntent());

        setContentView(2131492947);
        Button ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onOKButtonClick(view);
            }
        });

        if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
            SecureRandom rand = new SecureRandom();
            // The same array is later cloned into the result next to the encrypted data.
            rand.nextBytes(mRandomValue);
            mTransKeyUtil.setRandomValue(mRandomValue);
        }

        mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength,
                mTransKeyTextKeypadTypes);
    }

    /**
     * Keypad completion hook: reuses the OK path only when TransKeyUtil reports a value for the
     * active mode.
     */
    public void doNext()
    {
        boolean isSuccess = false;

        if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
            isSuccess = mTransKeyUtil.isResultsNotEmpty(mEncryptedData);
        } else {
            isSuccess = mTransKeyUtil.isResultsNotEmpty(mVid);
        }

        if(isSuccess) {
            onOKButtonClick(null);
        }

        // Wipes the raw VID and random value once the screen is closing; the caller got copies.
        if (isFinishing()) XUtil.resetByteArray(mVid, mRandomValue);
    }

    /**
     * Every exit through finish, including the OK path, wipes the raw VID before the blocker is
     * released; the random value is cleared by doNext and onBackPressed.
     */
    public void finish()
    {
        byte[][] params = {mVid};
        XUtil.resetByteArray(params);
        BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, intent, mTransKeyTextIds);
    }

    public void onBackPressed()
    {
        // Wiped before the cancel result is built; that Intent names only the target class and
        // carries no extras.
        XUtil.resetByteArray(mVid, mRandomValue);

        Intent i = new Intent(this, XecureSmartInputVID.class);
        mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, i);
        super.onBackPressed();
    }

    /**
     * Validates the active mode's value; an empty one sets a description and keeps the screen
     * open, for example encryption off and mVid of length 0.
     */
    private void onOKButtonClick(View view)
    {
        XTopView top = (XTopView) findViewById(R.id.top);
        boolean isEmpty = false;

        if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
            if(mEncryptedData == null || mEncryptedData.length() == 0) {
                isEmpty = true;
            }
        } else {
            if(mVid == null || mVid.length == 0) {
                isEmpty = true;
            }
        }

        if(isEmpty)
        {
            top.setDescription(getString(2131624341));
            return;
        }

        Intent i = new Intent(this, XecureSmartInputVID.class);

        if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
            // Clones go into the extras so the later wipe of mVid or mRandomValue cannot zero what
            // the caller receives.
            i.putExtra("random_value_key", mRandomValue.clone());
            i.putExtra("encrypted_data_key", mEncryptedData);
        } else {
            i.putExtra("vid_key", mVid.clone());
        }

        mBlockerParam.setBlockerResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Only id 0 (the vid field) is kept; a null value leaves the earlier one, and a later non-null
     * call replaces it.
     */
    public void setTransKeyResult(int id, String encryptedData)
    {
        switch (id) {
            case 0:
                if (encryptedData != null) {
                    mEncryptedData = encryptedData;
                }
                break;
            default:
                break;
        }
    }

    public void setTransKeyResult(int id, byte[] results)
    {
        switch (id) {
            case 0:
                if (results != null) {
                    // Stores a private copy, so wiping mVid and the keypad's own array do not
                    // affect each other.
                    mVid = results.clone();
                }
                break;
            default:
                break;
        }
    }
}
