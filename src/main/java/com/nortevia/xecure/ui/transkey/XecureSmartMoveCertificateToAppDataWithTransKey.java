/*
 * Moves a selected certificate from a source medium to a destination medium once its password has
 * been checked on the secure keypad. onCreate reads both media ids and the certificate fields from
 * the Intent, shows the icon, CN, nation and issuer, and registers one password field. Keypad
 * results are stored by the setTransKeyResult overloads. doNext or OK verify the password with
 * CertMgr, allowing three failures, then open a confirmation dialog whose YES runs
 * moveCertificate. moveCertificate saves the certificate to the destination, deletes it from the
 * source, and returns RESULT_OK with 3 under xecure_smart_cert_mgr_result_key.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;

import java.security.SecureRandom;

import kr.or.alvivik.openauth.R;

public class XecureSmartMoveCertificateToAppDataWithTransKey extends Activity implements TransKeyResultInterface
{
    public final static int mXecureSmartMoveCertofocateToAppDataID = 120000;

    public final static String mMediaIDKey = "sign_cert_password_media_id_key";
    public final static String mPasswordKey = "sign_cert_password_password_key";
    public final static String mOldPasswordKey = "old_cert_password_password_key";
    public final static String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
    /**
     * Returned after the third failed password check and when the save or the delete fails.
     */
    public final static int RESULT_PASSWD_FAIL = 2;

    private byte[] mPassword = null;

    private String mEncryptedData = null;
    private byte[] mRandomValue = new byte[20];

    private int mSrcMediaID;
    private int mDstMediaID;
    /**
     * Failed verifications in this screen instance; it is pre-incremented, so the third failure
     * ends the screen.
     */
    private int mPasswordTryCount;
    private XCoreUtil mCoreUtil = new XCoreUtil();
    /**
     * Fields of the selected certificate: index 0 picks the icon, 4 and 6 give the nation and
     * issuer lines, and 7 is the subject DN passed to CertMgr and CoreWrapper.
     */
    private XDetailData mSelectedData;

    private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
    private final int[] mTransKeyTextIds = {R.id.password};
    private final int[] mTransKeyTextStrings = {R.string.password};
    /**
     * One field of up to 150 characters; setMTransKey gets null keypad types for this screen.
     */
    private final int[] mTransKeyMaxLength = {150};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(2131492926);

        mPasswordTryCount = 0;
        // Both media ids fall back to 1 when the extra is missing.
        mSrcMediaID  = getIntent().getIntExtra("mSrcMediaID", 1);
        mDstMediaID  = getIntent().getIntExtra("mDstMediaID", 1);
        mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);

        ImageView imageView = (ImageView) findViewById(R.id.icon);
        TextView textView   = (TextView) findViewById(R.id.cn);
        TextView nationView = (TextView) findViewById(R.id.nation);
        TextView issuerView = (TextView) findViewById(R.id.issuer);

        // Any value other than "0", "1" or "2" leaves the layout's icon unchanged.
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

        // Only the CN taken from the subject DN is shown.
        textView.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
        nationView.setText(mSelectedData.getKeyText(4)+" : "+mSelectedData.getValue(4));
        issuerView.setText(mSelectedData.getKeyText(6)+" : "+mSelectedData.getValue(6));

        if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
            SecureRandom rand = new SecureRandom();
            rand.nextBytes(mRandomValue);
            mTransKeyUtil.setRandomValue(mRandomValue);
        }

        mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength,
                null);

        Button ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onOKButtonClick(view);
            }
        });
    }

    /**
     * Keypad completion callback; submits when the active mode has a result. The password and
     * random value are wiped once the move is done (or on back), since the confirm dialog needs them.
     */
    public void doNext()
    {
        boolean isSuccess = false;

        if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
            isSuccess = mTransKeyUtil.isResultsNotEmpty(mEncryptedData);
        } else {
            isSuccess = mTransKeyUtil.isResultsNotEmpty(mPassword);
        }

        if(isSuccess) {
            onOKButtonClick(null);
        }
    }

    /**
     * Keypad results are forwarded first. Result codes 4 and 6 from any child activity also close
     * this screen: 4 becomes RESULT_OK with an empty Intent, and 6 is passed through unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, intent, mTransKeyTextIds);

        Intent i = new Intent();

        if (resultCode == 4) {
            setResult(Activity.RESULT_OK, i);
            finish();
        } else if (resultCode == 6) {
            setResult(6);
            finish();
        }
    }

    public void onBackPressed()
    {
        // No result is set here, so the caller gets the default cancel, unless moveCertificate
        // already set RESULT_PASSWD_FAIL.
        XUtil.resetByteArray(mPassword, mRandomValue);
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
            default:
                break;
        }
    }

    /**
     * Only id 0 is stored, as a clone; null keeps the previous password.
     */
    public void setTransKeyResult(int id, byte[] results)
    {
        switch (id) {
            case 0:
                if (results != null) {
                    mPassword = results.clone();
                }
                break;
            default:
                break;
        }
    }

    private void onOKButtonClick(View view)
    {
        XTopView top = (XTopView) findViewById(R.id.top);
        TextView textView = (EditText) findViewById(R.id.password);
        boolean isEmpty = false;

        // Cleared first so that lastErrMsg on failure reflects this verification.
        mCoreUtil.resetError();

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

        CertMgr certMgr = CertMgr.getInstance();
        String subjectDN = mSelectedData.getValue(7);

        int ret;

        // Encrypted mode sends the random value with the encrypted string; raw mode sends the
        // password bytes with the constant 14, as moveCertificate does.
        if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
            ret = certMgr.verifyPassword(mSrcMediaID, subjectDN, mRandomValue, mEncryptedData);
        } else {
            ret = certMgr.verifyPassword(mSrcMediaID, 14,  subjectDN, mPassword);
        }

        // On failure the raw password reference is dropped and the field cleared, so the next try
        // needs fresh keypad input. Example: failures one and two leave the count at 1 and 2; the
        // third makes it 3, sets RESULT_PASSWD_FAIL and finishes.
        if (ret != 0)
        {
            top.setDescription(mCoreUtil.lastErrMsg());

            mPassword = null;
            textView.setText("");

            if((++mPasswordTryCount) >= 3) {
                setResult(RESULT_PASSWD_FAIL);
                finish();
            }
        }
        else {
            // NO just dismisses the dialog; pressing OK again verifies the password again before
            // showing the dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener clkListener = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (which == AlertDialog.BUTTON_POSITIVE)
                    {
                        moveCertificate();
                    }
                }
            };

            alertDialog.setTitle("주의");
            alertDialog.setMessage("APPDATA로 인증서를 이동시 기존SDCARD의 인증서는 삭제됩니다. 계속하시겠습니까?");
            alertDialog.setPositiveButton("YES", clkListener);
            alertDialog.setNegativeButton("NO", null);
            alertDialog.show();
        }

    }

    /**
     * The source copy is deleted only after a successful save, so a failed save leaves it in
     * place. Buffers are wiped and the screen finished only when both calls return 0. On either
     * failure the result is set, but the screen stays open with a message.
     */
    private void moveCertificate()
    {
        CertMgr certMgr = CertMgr.getInstance();
        String subjectDN = mSelectedData.getValue(7);
        XTopView top = (XTopView) findViewById(R.id.top);
        int ret;
        int retCb;

        final Intent i = new Intent();

        if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
            ret = CoreWrapper.saveCertWithKDF(subjectDN, mRandomValue, mEncryptedData, mSrcMediaID,
                    3, 14, mDstMediaID);
        } else {
            ret = CoreWrapper.saveCert(subjectDN, mPassword, mSrcMediaID,
                    3, 14, mDstMediaID);
        }

        XSLog.d(getClass().getName() + "::Save to APPDATA Cert result : " + ret);
        if (ret != 0)
        {
            top.setDescription("APPDATA로 인증서 이동에 실패하였습니다.");
            setResult(RESULT_PASSWD_FAIL, i);
            return;
        }

        // Deletes from the source medium using the same 3 that was passed to the save call.
        retCb = certMgr.deleteCertificateWithSubjectDN(mSrcMediaID, 3, subjectDN);
        XSLog.d(getClass().getName() + "::DeleteCert result : " + retCb);

        if (retCb == 0) {
            i.putExtra("xecure_smart_cert_mgr_result_key", 3);
            XUtil.resetByteArray(mPassword, mRandomValue);
            setResult(Activity.RESULT_OK, i);
            finish();
        } else {
            top.setDescription("인증서 삭제에 실패하였습니다.");
            setResult(RESULT_PASSWD_FAIL, i);
        }
    }
}
