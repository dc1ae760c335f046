/*
 * Asks for a certificate password on the secure keypad and checks it against the selected
 * certificate on the source media. After a YES confirmation it moves the certificate by saving a
 * copy to the destination media and then deleting the source copy. onCreate reads both media IDs
 * and the certificate's detail array from the intent, fills in the icon, title and two detail
 * lines, and configures the keypad. Each wrong password is counted, and the third one closes the
 * screen with RESULT_PASSWD_FAIL. The password bytes are zeroed whenever the screen finishes or
 * back is pressed.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import kr.or.alvivik.openauth.R;

/**
 * 인증서를 APPDATA로 이동하기 전에 암호 인증을 할 수 있게 하는 UI.
 */
public class XecureSmartMoveCertificateToAppDataWithXK extends Activity {
    public static final int mXecureSmartMoveCertofocateToAppDataID = 120000;
    public static final int RESULT_PASSWD_FAIL = 2;
    /** 인증서를 이동할 대상 미디어 ID */
    private int mDstMediaID ;
    /** 선택한 인증서가 있는 원본 미디어 ID */
    private int mSrcMediaID ;
    /** 사용자가 선택한 인증서 */
    private XDetailData mSelectedData ;
    /** 사용자가 입력한 인증서 비밀번호 */
    private byte[] mPassword = null;
    /** 패스워드 실패 횟수 */
    private int mPasswordTryCount ;
    /** 코어로부터 에러를 가져오는 메소드를 제공받기 위함 */
    private XCoreUtil mCoreUtil = new XCoreUtil();
    private XKEditText mPasswordTextView = null ;

    public static final String mPasswordKey = "sign_cert_password_password_key";
    public static final String mOldPasswordKey = "old_cert_password_password_key";
    public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key" ;
    public static final String mMediaIDKey = "sign_cert_password_media_id_key" ;



    /**
     * 선택한 인증서를 대상 미디어로 복사한 뒤 원본 인증서를 삭제
     */
    private void moveCertificate() {
        XTopView topView = (XTopView)findViewById(R.id.input_password_top_view) ;

        Intent intent = new Intent() ;
        CertMgr certMgr = CertMgr.getInstance() ;
        int error = 0 ;

        // 선택한 인증서를 먼저 복사.
        String subjectDN = mSelectedData.getValue(7) ;
        // The copy is made with the subject DN from detail index 7, the entered password and both
        // media IDs; the 3 and 14 are passed through as they stand. 0 means success.
        error = CoreWrapper.saveCert(subjectDN, mPassword, mSrcMediaID, 3, 14, mDstMediaID) ;
        XSLog.d(this.getClass().getName() + "::Save to APPDATA Cert result : " + error);

        // Deletion happens only after a successful save, so a failed copy leaves the original
        // certificate in place. On either failure the screen stays open with a message, and the
        // result is set to RESULT_PASSWD_FAIL in case it closes later.
        if( error != 0 ) {
            topView.setDescription("APPDATA\ub85c \uc778\uc99d\uc11c \uc774\ub3d9\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
        } else {
            error = certMgr.deleteCertificateWithSubjectDN(mSrcMediaID, 3, subjectDN);
            XSLog.d(this.getClass().getName() + "::DeleteCert result : " + error) ;
            if( error != 0 ) {
                topView.setDescription("\uc778\uc99d\uc11c \uc0ad\uc81c\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.");
            } else {
                // On success RESULT_OK is returned with value 3 under the result key, and finish()
                // zeroes the password.
                intent.putExtra("xecure_smart_cert_mgr_result_key", 3) ;
                setResult(RESULT_OK, intent);
                finish();
                return ;
            }
        }

        // 에러 발생시 리턴
        setResult(RESULT_PASSWD_FAIL, intent);

    }

    /**
     * 확인 버튼에 대한 이벤트 핸들러
     */

    private void onOKButtonClick(View v) {

        XTopView topView = (XTopView)findViewById(R.id.input_password_top_view);
        // The stored core error is cleared first, so that lastErrMsg() below reports the error
        // from this verification.
        mCoreUtil.resetError();
        // Get cert password
        mPassword = mPasswordTextView.getData().getBytes();
        if(mPassword == null || mPassword.length == 0) {
            topView.setDescription(getString(R.string.pem_password_wrong_msg)) ;
        } else {
            // mPassword 검증
            CertMgr certMgr = CertMgr.getInstance() ;
            // verifyPassword returns 0 when the password matches the certificate identified by its
            // subject DN on the source media.
            int errorCode = certMgr.verifyPassword(mSrcMediaID, 14
                                            , mSelectedData.getValue(7), mPassword);
            if( errorCode != 0 ) {
                topView.setDescription(mCoreUtil.lastErrMsg());
                // The count starts at 0 in onCreate. For example, the first two wrong entries only
                // show the core message, and the third brings the count to 3 and closes the screen
                // with RESULT_PASSWD_FAIL.
                mPasswordTryCount++;
                if (mPasswordTryCount >= 3) {
                    setResult(XecureSmartMoveCertificateToAppDataWithXK.RESULT_PASSWD_FAIL);
                    finish();
                }
            } else {

                // The move runs only from YES. NO just dismisses the dialog, and the verified
                // password stays in mPassword until finish or back.
                new AlertDialog.Builder(this)
                        .setTitle( "\uc8fc\uc758" )
                        .setMessage("APPDATA\ub85c \uc778\uc99d\uc11c\ub97c \uc774\ub3d9\uc2dc \uae30\uc874SDCARD\uc758 \uc778\uc99d\uc11c\ub294 \uc0ad\uc81c\ub429\ub2c8\ub2e4. \uacc4\uc18d\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?")
                        .setPositiveButton( "YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                moveCertificate();
                            }
                        })
                        .setNegativeButton( "NO", null )
                        .show();

            }
        }
    }



    private void setKeyPad() {

        mPasswordTextView = (XKEditText)findViewById(R.id.passwod_for_keypad) ;

        int XKViewType = 0 ;
        // set full keypad
        if(EnvironmentConfig.mXecureKeypadFullViewUsage) {
            XKViewType = 1 ;
            mPasswordTextView.setSubTitle("\ube44\ubc00\ubc88\ud638");
        }
        // set normal keypad only support nubmer, symbol
        else if(EnvironmentConfig.mXecureKeypadNormalViewUsage){
            mPasswordTextView.setLayoutIdentifier(R.id.normal_input_view);
        }

        // set common keypad (full keypad)
        if(XKViewType == 1) {
            mPasswordTextView.setUseInputButton(true);
            mPasswordTextView.setSubTitle(getString(R.string.password));
        }

        mPasswordTextView.setXKViewType(XKViewType);
        // Keypad type 1 is used for the password, and no maximum length is set on this field.
        mPasswordTextView.setXKKeypadType(1);

    }

    @Override
    public void finish()
    {
        // Every exit through finish() zeroes the password, including the success path and the
        // third failed attempt.
        XUtil.resetByteArray(mPassword);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is the same keypad-result handling as the identity-number screen: only code 200000
        // from the keypad request shows a toast.
        if (requestCode != XKConstants.XKKeypadRequestCode || resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == 200000) {
                Toast.makeText(this, "\uc778\ub371\uc2a4 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * back 키가 눌렸을 때
     */
    @Override
    public void onBackPressed() {
        // The password is zeroed here and again in finish(), which the default back handling
        // calls.
        XUtil.resetByteArray(mPassword);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_cert_password_view);

        mPasswordTryCount = 0 ;
        // Both media IDs default to 1 when the extra is missing.
        mSrcMediaID = getIntent().getIntExtra("mSrcMediaID", 1) ;
        mDstMediaID = getIntent().getIntExtra("mDstMediaID", 1) ;
        // The detail array is read by index. Index 0 is a type code for the icon, 4 and 6 fill the
        // two description lines, and 7 is the subject DN used for the title, verification, copy
        // and delete.
        mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0) ;

        ImageView iconView = (ImageView)findViewById(R.id.icon) ;
        TextView titleView = (TextView)findViewById(R.id.title) ;
        TextView descript1View = (TextView)findViewById(R.id.detail1) ;
        TextView descript2View = (TextView)findViewById(R.id.detail2) ;

        { // set icon
            // Type codes "0", "1" and "2" pick the three icons. Any other value, including null,
            // leaves the layout's image unchanged.
            if( "0".equals(mSelectedData.getValue(0)) ){
                iconView.setImageResource(R.drawable.sign_file);
            } else if( "1".equals(mSelectedData.getValue(0)) ){
                iconView.setImageResource(R.drawable.km_file);
            }else if( "2".equals(mSelectedData.getValue(0)) ) {
                iconView.setImageResource(R.drawable.mac_file);
            }
        }

        // set title
        titleView.setText(XUtil.getCNFromRDN(mSelectedData.getValue( 7 )));

        { // set description 1
            String str = mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4) ;
            descript1View.setText(str) ;
        }

        { // set description 2
            String str = mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6) ;

            descript2View.setText(str) ;
        }

        setKeyPad();

        Button okButton = (Button)findViewById(R.id.button_ok) ;
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });
    }
}
