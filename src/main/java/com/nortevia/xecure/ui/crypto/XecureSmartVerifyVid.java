/*
 * Asks the user for a VID, and for the certificate password unless the media ID is 401. It then
 * verifies ownership of the certificate passed in the launching intent and reports the outcome to
 * the caller. The OK button checks the password with the certificate manager and requires a
 * non-empty VID. It then calls returnResult directly or, for media 401, first runs the PKCS11
 * password screen and calls returnResult only when that screen comes back RESULT_OK. Input errors
 * are written to the top view's description and leave the screen open.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.tnkfactory.ad.R;

/**
 * VID를 입력받는 화면
 */
public class XecureSmartVerifyVid extends Activity {
    /////////////////////////////////////////////////////////////////////
    // Public Variables.
    /////////////////////////////////////////////////////////////////////
    public static final int mXecureSmartVerifyVidID = 79000;

    /**
     * Intent extra key for the selected certificate's value array, from which the subject DN, icon
     * kind and validity lines are read.
     */
    public static final String mSelectedCertDataKey = "xecure_smart_verify_vid_data_key";
    /**
     * Intent extra key for the media ID; the value 401 switches to the PKCS11 flow.
     */
    public static final String mMediaIDKey = "xecure_smart_verify_vid_media_id_key";

    /////////////////////////////////////////////////////////////////////
    // Private Variables.
    /////////////////////////////////////////////////////////////////////
    private int mMediaID;
    /**
     * Set by the OK button and read later by returnResult, so they must be filled before it runs,
     * including across the PKCS11 screen.
     */
    private String mSubjectDN = "";
    private String mPassword = "";
    private String mVid = "";

    private XDetailData mSelectedData;

    private XCoreUtil mCoreUtil = new XCoreUtil();


    private void onOKButtonClick(View v) {
        CertMgr certMgr = CertMgr.getInstance();
        XTopView topView = (XTopView) findViewById(R.id.xecure_smart_verify_vid_top_view);
        TextView pwd = (TextView) findViewById(R.id.xecure_smart_verify_vid_cert_password_edit_text);
        TextView vid = (TextView) findViewById(R.id.xecure_smart_verify_vid_text_edit_text);

        // Stored here so returnResult can use it after the PKCS11 screen returns.
        mSubjectDN = mSelectedData.getValue(7 /*subject dn*/);
        mPassword = pwd.getText().toString();

        // Cleared before the password check, whose failure text is then read back from the same
        // object.
        mCoreUtil.resetError();

        // Media 401 skips the password check entirely; its password layout is hidden in onCreate.
        if (mMediaID != 401) {

            if (mPassword.length() <= 0) {
                topView.setDescription(getString(R.string.verify_pwd_null_fail_message));
                return;
            } else {

                // A nonzero return means the check failed: the manager's message is shown and the
                // field is cleared for another try.
                if (certMgr.verifyPassword(mMediaID, 14, mSelectedData.getValue(7 /*subject dn*/), mPassword) != 0) {

                    topView.setDescription(mCoreUtil.lastErrMsg());
                    //비번 검증이 실패하더라도 활동을 종료하지 않는다.
                    pwd.setText("");
                    return;
                }
            }
        }

        mVid = vid.getText().toString();
        // Checked after the password, so an empty VID is reported only once the password passes.
        if (mVid.length() == 0) {
            topView.setDescription(getString(R.string.verify_vid_null_fail_message));
            return;
        }

        //매체 401은 PKCS11 비밀번호 화면을 거친 뒤 결과를 전달함
        if (mMediaID == 401) {
            Intent intentPassword = new Intent(this, PKCS11Password.class);
            startActivityForResult(intentPassword, PKCS11Password.mPKCS11PasswordID);
        } else {
            returnResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only the PKCS11 screen's result is handled; RESULT_OK continues to the owner check.
        if (requestCode == PKCS11Password.mPKCS11PasswordID) {
            if (resultCode == Activity.RESULT_OK) {
                returnResult();
            } else {
                // Result code 100 is passed through to the caller; any other code finishes without
                // setResult, so the caller sees RESULT_CANCELED.
                if (resultCode == 100) setResult(resultCode);
                finish();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.verify_vid);

        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing, which takes the password path.
        mMediaID = intent.getIntExtra(mMediaIDKey, -1);
        // Value indexes used below: 0 selects the icon kind, 4 and 6 the two validity lines, and 7
        // the subject DN.
        mSelectedData = new XDetailData(intent.getStringArrayExtra(mSelectedCertDataKey), 0);

        if (mMediaID == 401)
            findViewById(R.id.xecure_smart_verify_vid_password_layout_constraint_layout).setVisibility(View.GONE);

        ImageView divIV = (ImageView) findViewById(R.id.icon);
        TextView subjectIV = (TextView) findViewById(R.id.cert_list_item_subject_text_view);
        TextView validTimeIV = (TextView) findViewById(R.id.cert_list_item_valid_time_text_view);
        TextView validTimeKeyIV = (TextView) findViewById(R.id.cert_list_item_valid_time_key_text_view);

        //구분값별 아이콘
        if ("0".equals(mSelectedData.getValue(0)))
            divIV.setImageResource(R.drawable.ic_cert_android);
        else if ("1".equals(mSelectedData.getValue(0)))
            divIV.setImageResource(R.drawable.ic_cert_server);
        else if ("2".equals(mSelectedData.getValue(0)))
            divIV.setImageResource(R.drawable.ic_cert_mobile);

        //사용자 DN
        subjectIV.setText(mSelectedData.getValue(7));

        validTimeIV.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));
        validTimeKeyIV.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));

        Button okButton = (Button) findViewById(R.id.xecure_smart_verify_vid_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });


        //설명 뷰가 터치로 포커스를 받을 수 있도록 함
        TextView descriptionTextView = (TextView) findViewById(R.id.xecure_smart_verify_vid_description_text_view);
        descriptionTextView.setFocusableInTouchMode(true);
    }


    /**
     * 인증서 소유자 검증의 결과 전달
     */
    void returnResult() {
        CertMgr certMgr = CertMgr.getInstance();
        // Uses the DN, password and VID stored by onOKButtonClick; a return of zero means the
        // owner check passed.
        int verifyCertOwnerResult = certMgr.verifyCertOwner(mMediaID, 14, mSubjectDN, mPassword, mVid);
        Intent intent = new Intent(this, XecureLannoTixMgrUser.class);
        // Success returns RESULT_OK with a zero result extra; any other outcome returns result
        // code 2 without that extra, and both paths finish the activity.
        if (0 == verifyCertOwnerResult) {
            intent.putExtra("xecure_smart_cert_mgr_result_key", 0);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            setResult(2, intent);
        }
        finish();
    }
}
