/*
 * Checks that the user owns a selected certificate, using its password and a VID, both entered on
 * the secure keypad. onCreate reads the media id and certificate fields, hides the password label
 * for media 401, shows the certificate details and registers two keypad fields. The
 * setTransKeyResult overloads store each value by field index. doNext submits through
 * onOKButtonClick, which verifies the password except for media 401 and checks the VID. It then
 * either starts PKCS11Password for media 401 or calls CertMgr.verifyCertOwner and finishes with
 * its outcome.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.crypto.PKCS11Password;
import com.nortevia.xecure.ui.crypto.XecureLannoTixMgrUser;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

import java.security.SecureRandom;

import kr.or.alvivik.openauth.R;

public class XecureSmartVerifyVidWithTransKey extends Activity implements TransKeyResultInterface
{
    public final static int mXecureSmartVerifyVidID = 79000;

    public final static String mMediaIDKey = "xecure_smart_verify_vid_media_id_key";
    public final static String mSelectedCertDataKey = "xecure_smart_verify_vid_data_key";

    private byte[] mPassword = null;
    private byte[] mVid = null;

    private String mEncryptedData = null;
    private String mVIDEncryptedData = null;
    private byte[] mRandomValue = new byte[20];

    private int mMediaID;
    private XCoreUtil mCoreUtil = new XCoreUtil();
    private XDetailData mSelectedData;
    private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
    /**
     * Set to 0 only when onOKButtonClick reaches the verifyCertOwner branch; doNext then wipes the
     * password, VID and random value.
     */
    private int mTransKeyComplete = -1;
    /**
     * Parallel arrays in the same order as the switch cases in setTransKeyResult: 0 is the
     * password (up to 150), 1 is the VID (up to 13).
     */
    private final int[] mTransKeyTextIds = {R.id.password, R.id.vid};
    private final int[] mTransKeyTextStrings = {R.string.password, 2131624278};
    private final int[] mTransKeyMaxLength = {150, 13};
    private final int[] mTransKeyTextKeypadTypes = {5, 4};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(2131492951);

        // A missing extra gives -1, which takes the non-401 path with password verification.
        mMediaID  = getIntent().getIntExtra(mMediaIDKey, -1);
        mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);

        // For media 401 only the label is hidden; the password keypad field is still registered
        // below.
        if(mMediaID == 401)
        {
            View passwordLabel = findViewById(R.id.password_label);
            passwordLabel.setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView) findViewById(R.id.icon);
        TextView textView   = (TextView) findViewById(R.id.cn);
        TextView nationView = (TextView) findViewById(R.id.nation);
        TextView issuerView = (TextView) findViewById(R.id.issuer);

        if("0".equals(mSelectedData.getValue(0)))
        {
            imageView.setImageResource(2131230804);
        }
        else if("1".equals(mSelectedData.getValue(0)))
        {
            imageView.setImageResource(2131230806);
        }
        else if("2".equals(mSelectedData.getValue(0)))
        {
            imageView.setImageResource(2131230805);
        }

        // Shows the full value at index 7, the subject DN used later for CertMgr calls.
        textView.setText(mSelectedData.getValue(7));
        nationView.setText(mSelectedData.getKeyText(4)+" : "+mSelectedData.getValue(4));
        issuerView.setText(mSelectedData.getKeyText(6)+" : "+mSelectedData.getValue(6));

        Button ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onOKButtonClick(view);
            }
        });

        if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
            SecureRandom rand = new SecureRandom();
            rand.nextBytes(mRandomValue);
            mTransKeyUtil.setRandomValue(mRandomValue);
        }

        mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength,
                mTransKeyTextKeypadTypes);
    }

    /**
     * Both stored values for the active mode go to isResultsNotEmpty. The wipe afterwards runs
     * only if onOKButtonClick reached verifyCertOwner, so an early return on an empty field or a
     * wrong password keeps the entered values.
     */
    public void doNext()
    {
        boolean isSuccess = false;

        if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
            isSuccess = mTransKeyUtil.isResultsNotEmpty(mEncryptedData, mVIDEncryptedData);
        } else {
            isSuccess = mTransKeyUtil.isResultsNotEmpty(mPassword, mVid);
        }

        if(isSuccess) {
            onOKButtonClick(null);
        }

        if(mTransKeyComplete == 0) {
            XUtil.resetByteArray(mPassword, mVid, mRandomValue);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, intent, mTransKeyTextIds);
    }

    public void onBackPressed()
    {
        // Wipes all three buffers and leaves the default cancelled result.
        XUtil.resetByteArray(mPassword, mVid, mRandomValue);
        super.onBackPressed();
    }

    public void setTransKeyResult(int id, String encryptedData)
    {
        switch (id) {
            case 0:
                if (encryptedData != null) {
                    mEncryptedData = encryptedData;
                }
                break;
            case 1:
                if (encryptedData != null) {
                    mVIDEncryptedData = encryptedData;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Routes by field index: 0 keeps a clone of the password, 1 a clone of the VID; null leaves
     * the earlier value.
     */
    public void setTransKeyResult(int id, byte[] results)
    {
        switch (id) {
            case 0:
                if (results != null) {
                    mPassword = results.clone();
                }
                break;
            case 1:
                if (results != null) {
                    mVid = results.clone();
                }
                break;
            default:
                break;
        }
    }

    private void onOKButtonClick(View view) {
        CertMgr certMgr = CertMgr.getInstance();
        XTopView top = (XTopView) findViewById(R.id.top);
        TextView textView = (TextView) findViewById(R.id.password);
        boolean isEmpty = false;
        int ret;
        String subjectDN = mSelectedData.getValue(7);

        // Cleared so the lastErrMsg shown after a failed password check comes from this call.
        mCoreUtil.resetError();

        if(mMediaID != 401)
        {// media 401 skips the password check
            if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
                if(mEncryptedData == null || mEncryptedData.length() == 0) {
                    isEmpty = true;
                }
            } else {
                if(mPassword == null || mPassword.length == 0) {
                    isEmpty = true;
                }
            }

            if(isEmpty)
            {
                top.setDescription(getString(2131624255));
                return;
            }

            if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
                ret = certMgr.verifyPassword(mMediaID, subjectDN, mRandomValue, mEncryptedData);
            } else {
                ret = certMgr.verifyPassword(mMediaID, 14, subjectDN, mPassword);
            }

            // A wrong password clears the visible field but keeps mPassword, and the screen stays
            // open.
            if (ret != 0)
            {
                top.setDescription(mCoreUtil.lastErrMsg());
                textView.setText("");
                return;
            }
        }

        // isEmpty is still false here, since every empty case above returned; from here it tracks
        // only the VID.
        if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
            if(mVIDEncryptedData == null || mVIDEncryptedData.length() == 0) {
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

        // Media 401 hands over to PKCS11Password with request code 90000; this screen's
        // onActivityResult only forwards results to TransKeyUtil.
        if(mMediaID == 401)
        {
            startActivityForResult(new Intent(this, PKCS11Password.class), 90000);
        }
        else
        {
            // Marked before verifyCertOwner, so doNext wipes the buffers whether ownership is
            // confirmed or not.
            mTransKeyComplete = 0;
            Intent i = new Intent(this, XecureLannoTixMgrUser.class);

            if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
                ret = certMgr.verifyCertOwner(mMediaID, subjectDN, mRandomValue, mEncryptedData, mVIDEncryptedData);
            } else {
                ret = certMgr.verifyCertOwner(mMediaID, 14,  subjectDN,  mPassword, mVid);
            }

            // 0 means ownership confirmed: RESULT_OK with 0 under
            // xecure_smart_cert_mgr_result_key. Any other value gives result code 2 with no extra.
            // The screen finishes in both cases.
            if (ret == 0)
            {
                i.putExtra("xecure_smart_cert_mgr_result_key", 0);
                setResult(Activity.RESULT_OK, i);
                finish();
            }
            else
            {
                setResult(2, i);
            }
            finish();
        }
    }
}
