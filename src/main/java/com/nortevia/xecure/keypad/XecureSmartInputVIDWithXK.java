/*
 * Collects an identity number on the secure keypad in a screen opened as a blocker activity, and
 * hands the value back through the BlockerActivityResult taken from the launching intent. onCreate
 * reads that result holder, configures the keypad and wires the OK button. On OK the entered bytes
 * go into a result intent, optionally with a fresh random value and the keypad's encrypted form of
 * the entry. finish() then zeroes the local buffer and releases the blocker. Back instead returns
 * a cancel result with an empty value.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.ui.crypto.XecureSmartInputVID;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import kr.or.alvivik.openauth.R;

/**
 * 보안 키패드로 신원확인번호를 입력받는 화면.
 * BlockerActivityUtil 를 이용하여 구현됨.
 */
public class XecureSmartInputVIDWithXK extends Activity {

    /** block activity 로 켤 때 사용하는 인텐트의 key */
    public static final String mXecureSmartInputVidKey = "xecure_smart_input_vid_key"; // intent key
    public static final int mXecureSmartInputVidID = 80000; // return resultCode
     private BlockerActivityResult mBlockerParam = null;
    private byte[] mVid = null;
    private XKEditText mVidTextView = null ;


    /**
     * 확인 버튼에 대한 이벤트 핸들러
     */

    private void onOKButtonClick(View v) {
        XTopView topView = (XTopView)findViewById(R.id.input_password_top_view) ;

        // The keypad text is turned into bytes with the platform default charset. On an empty
        // entry the top view shows an error and the screen stays open for another try.
        mVid = mVidTextView.getData().getBytes() ;
        if( mVid == null || mVid.length == 0 ) {
            topView.setDescription(getString(R.string.smkscommon_credential_null_error_msg));
        } else {
            Intent intent = new Intent(XecureSmartInputVIDWithXK.this, XecureSmartInputVID.class);
            // A clone goes into the intent so that finish(), which zeroes mVid, does not also
            // clear the bytes the caller receives.
            intent.putExtra("vid_key", mVid.clone());
            if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {  // the caller then reads a random value and the keypad's encrypted form
                // 20 bytes from SecureRandom are passed to getEncryptedData and are also returned
                // in the intent, so the caller gets the random value that goes with the encrypted
                // data.
                byte[] random = new byte[20];
                new java.security.SecureRandom().nextBytes(random);
                intent.putExtra("random_value_key", random).putExtra("encrypted_data_key", mVidTextView.getEncryptedData(random));
            }

            // The result is stored before finish(), because finish() hands the blocker parameter
            // to finishBlockerActivity.
            mBlockerParam.setBlockerResult(Activity.RESULT_OK, intent) ;
            finish() ;
        }
    }



    private void setKeyPad() {

        mVidTextView = (XKEditText)findViewById(R.id.vid_for_keypad);

        // 0 keeps the default keypad view and 1 selects the full view. In the full-view case the
        // sub-title is set twice, and the call inside the second block is the one that remains.
        int XKViewType = 0 ;
        // set full keypad
        if(EnvironmentConfig.mXecureKeypadFullViewUsage) {
            XKViewType = 1 ;
            mVidTextView.setSubTitle("\uc2e0\uc6d0\ud655\uc778\ubc88\ud638");
        }
        // set normal keypad only support nubmer, symbol
        else if(EnvironmentConfig.mXecureKeypadNormalViewUsage){
            mVidTextView.setLayoutIdentifier(R.id.normal_input_view);
        }

        // set common keypad (full keypad)
        if(XKViewType == 1) {
            mVidTextView.setUseInputButton(true);
            mVidTextView.setSubTitle(getString(R.string.pem_password_view_title));
        }

        mVidTextView.setXKViewType(XKViewType);
        mVidTextView.setXKKeypadType(0);
        // Entry is capped at 13 characters. The keypad type is fixed at 0 here, while the password
        // screen uses 1.
        mVidTextView.setXKKeypadMaxLength(13);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.keypadarea );

        // This must run before the OK or back handlers, since both of them and finish()
        // dereference mBlockerParam.
        mBlockerParam = BlockerActivityUtil.getParam(this, getIntent());

        setKeyPad();

        Button okButton = (Button)findViewById(R.id.button_ok) ;
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOKButtonClick(v);
            }
        });


    }

    @Override
    public void finish() {
        // Wipes the entered VID before closing; the result intent holds a copy.
        XUtil.resetByteArray(mVid) ;
        BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
        super.finish() ;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the keypad request are acted on. A result code of 200000 from the
        // keypad shows a short toast, and cancels and other codes are ignored.
        if (requestCode != XKConstants.XKKeypadRequestCode || resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == 200000) {
                Toast.makeText(this, "\uc778\ub371\uc2a4 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * back 키가 눌렸을 때 취소 결과를 돌려줌.
     */
    @Override
    public void onBackPressed() {
        // The cancel result is set first; super.onBackPressed() then finishes, which wipes and
        // releases the blocker.
        XUtil.resetByteArray(mVid) ;
        Intent intent = new Intent(XecureSmartInputVIDWithXK.this, XecureSmartInputVID.class);
        // The cancel result carries an empty string under the same key that holds a byte array on
        // success.
        intent.putExtra("vid_key", "");

        mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, intent) ;
        super.onBackPressed();
    }


}
