/*
 * Asks for the password of a selected certificate and verifies it through CertMgr. Depending on
 * the call mode from the launching intent, it then returns the password data to the caller or
 * starts one of the export flows. onCreate reads the media ID, call mode, certificate data and
 * optional title, configures the keypad, and wires three close buttons and the OK button.
 * onOKButtonClick encrypts or reads the input, verifies it and counts failures, ending the window
 * after the third. onActivityResult maps results from the activities it launched onto its own
 * result and finish.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.xecure.certshare.ExportCertWithCertShare;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecure.yessign.ConnectToYessignApp;
import com.nortevia.xecure.yessign.ExportCertificateToYessign;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;

import kr.or.alvivik.openauth.R;

import app.common.PopupDialog;
import app.common.VibrationHelper;
import app.common.Logger;

public class SignCertPasswordWindowWithXK extends Activity
{
    public static final String mMediaIDKey = "sign_cert_password_media_id_key";
    public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
    public static final String mPasswordKey = "sign_cert_password_password_key";
    public static final String mOldPasswordKey = "old_cert_password_password_key";

    public static final String mEncryptedDataKey = "sign_cert_password_encrypted_data_key";
    public static final String mNewEncryptedDataKey = "sign_cert_password_new_encrypted_data_key";
    public static final String mRandomValueKey = "sign_cert_password_random_value_key";

    public static final String mCallModeKey = "call_mode_key";
    public static final String mCallModeSign = "call_mode_sign";
    public static final String mCallModeExportCertificate = "call_mode_export_certificate";
    public static final String mCallModeExportCertificateByCertShare = "call_mode_export_certificate_certshare";
    public static final String mCallModeExportCertificateEX = "call_mode_export_certificate_ex";
    
    public static final String mTitle = "title_name";
    
    public static final int mSignCertPasswordWindowID = 70510;
    /**
     * RESULT_PASSWD_FAIL is set after three failed verifications, and RESULT_VERIFY_PASSWORD_OK by
     * the export-EX mode.
     */
    public static final int RESULT_PASSWD_FAIL = 2;
    public static final int RESULT_VERIFY_PASSWORD_OK = 3;
    public static final int RESULT_EXPORT_CERTIFICATE_OK = 4;
    
    private int mMediaID;
    private byte[] mPassword = null;
    private XDetailData mSelectedData;
    private String mCallMode = null;
    /**
     * Failed verifications in this window; reset to 0 in onCreate and compared against 3 after
     * each failure.
     */
    private int mPasswordTryCount;
    private XCoreUtil mCoreUtil = new XCoreUtil();
    private XKEditText mPasswordTextView = null;
    /**
     * With keypad encryption enabled, this field and mRandomValue hold the encrypted input and the
     * 20 random bytes it was produced with; both are regenerated on each OK press and sent onward
     * together.
     */
    private String mEncryptedData = null;
    private byte[] mRandomValue = new byte[20];
    
    private static final String TAG = "SignCertPasswordWindowWithXK";

    private void onOKButtonClick( View v )
    {
        mCoreUtil.resetError();
        if( EnvironmentConfig.mXecureKeypadEncryptionUsage )
        {
            // A fresh random value is drawn on each press, so the encrypted form sent onward
            // always pairs with the random value from the same press.
            SecureRandom random = new SecureRandom();
            random.nextBytes( mRandomValue );
            mEncryptedData = mPasswordTextView.getEncryptedData( mRandomValue );
        }
        if( EnvironmentConfig.mXecureKeypadEncryptionUsage )
        {
            // An empty encrypted result shows the error popup and returns before verification, so
            // it does not count toward the three tries.
            if( mEncryptedData == null || mEncryptedData.length() == 0 )
            {            	
            	Logger.debug(TAG, "onOKButtonClick verify0");
                new PopupDialog( this ).showMessage( getString( 2131624234 ) );
                return;
            }
        }
        
        int resultOfVerifyPW;
        CertMgr certMgr = CertMgr.getInstance();
        
        // The encrypted path verifies with the random value and the encrypted data; the plain path
        // reads the keypad text as bytes and passes them with the extra argument 14.
        if( EnvironmentConfig.mXecureKeypadEncryptionUsage )
        {
            resultOfVerifyPW = certMgr.verifyPassword( mMediaID, mSelectedData.getValue( 2 ), mRandomValue, mEncryptedData );
        }
        else
        {
            mPassword = mPasswordTextView.getData().getBytes();
            resultOfVerifyPW = certMgr.verifyPassword( mMediaID, 14, mSelectedData.getValue( 2 ), mPassword );
        }
        
        if( resultOfVerifyPW == 0 )
        {
            if( EnvironmentConfig.mXecureKeypadEncryptionUsage )
            	Logger.debug(TAG, "onOKButtonClick verify2 검증 성공  ");
            else
            	Logger.debug(TAG, "onOKButtonClick verify2");
            // mCallMode comes from the launching intent and must be non-null, since each branch
            // calls equals on it. Export starts ConnectToYessignApp for a result, and export-EX
            // hands the certificate to ExportCertificateToYessign. Certshare forwards to
            // ExportCertWithCertShare, and any other mode returns the password data with
            // RESULT_OK.
            if( mCallMode.equals( mCallModeExportCertificate ) )
            {
                if( EnvironmentConfig.mXecureKeypadEncryptionUsage )
                	Logger.debug(TAG, "onOKButtonClick verify2-1 : 인증서 내보내기1 ");
                else
                	Logger.debug(TAG, "onOKButtonClick verify2-1");
                Intent i = new Intent(SignCertPasswordWindowWithXK.this, ConnectToYessignApp.class);
                if (mCallMode.equals(mCallModeExportCertificate)) {
                    i.putExtra("ChoiceAction", 0);
                }
                if (mCallMode.equals(mCallModeExportCertificateEX)){
                    i.putExtra("ChoiceAction", 2);
                }
                i.putExtra("export_cert_media_id_key", mMediaID);
                i.putExtra("export_cert_selected_cert_data_key", mSelectedData.getValueArray());
                // This window stays open; the outcome arrives in onActivityResult, which sets this
                // window's result and finishes.
                startActivityForResult(i, 72900);
            }
            else if( mCallMode.equals( mCallModeExportCertificateEX ) )
            {
                if( EnvironmentConfig.mXecureKeypadEncryptionUsage )
                	Logger.debug(TAG, "onOKButtonClick verify2-2 미사용 ");
                else
                	Logger.debug(TAG, "onOKButtonClick verify2-2");
                ExportCertificateToYessign.setCertificate( mSelectedData, mMediaID );
                setResult( RESULT_VERIFY_PASSWORD_OK );
                finish();
            }
            else if( mCallMode.equals( mCallModeExportCertificateByCertShare ) )
            {
                if( EnvironmentConfig.mXecureKeypadEncryptionUsage )
                	Logger.debug(TAG, "onOKButtonClick verify2-3 내보내기2 ");
                else
                	Logger.debug(TAG, "onOKButtonClick verify2-3");
                Intent intent = new Intent(SignCertPasswordWindowWithXK.this, ExportCertWithCertShare.class);
                intent.putExtra( "export_cert_media_id_key", mMediaID );
                intent.putExtra( "export_cert_selected_cert_data_key", mSelectedData.getValueArray() );
                if( EnvironmentConfig.mXecureKeypadEncryptionUsage )
                {
                    // In encryption mode the plain text is also read here, so the export activity
                    // gets both the plain bytes and the random/encrypted pair.
                    mPassword = mPasswordTextView.getData().getBytes();
                }
                intent.putExtra( "export_cert_selected_cert_password_key", mPassword );
                
                if( EnvironmentConfig.mXecureKeypadEncryptionUsage )
                {
                    intent.putExtra( mRandomValueKey, mRandomValue );
                    intent.putExtra( mEncryptedDataKey, mEncryptedData );
                    // FLAG_ACTIVITY_FORWARD_RESULT passes this window's caller on to the export
                    // activity, so its result goes back to whoever opened this window, and this
                    // one can finish at once.
                    intent.addFlags( Intent.FLAG_ACTIVITY_FORWARD_RESULT );
                    startActivity( intent );
                }
                else
                {
                    intent.putExtra( "export_cert_selected_cert_password_key", mPassword );
                    intent.addFlags( Intent.FLAG_ACTIVITY_FORWARD_RESULT );
                    startActivity( intent );
                }
                finish();
            }
            else
            {
            	Logger.debug(TAG, "onOKButtonClick verify2-4");
                Intent intent = new Intent();
                // The caller reads either mRandomValueKey and mEncryptedDataKey, or mPasswordKey
                // as bytes plus mOldPasswordKey as the keypad's string, depending on the same
                // encryption flag.
                if( EnvironmentConfig.mXecureKeypadEncryptionUsage )
                {
                    intent.putExtra( mRandomValueKey, mRandomValue );
                    intent.putExtra( mEncryptedDataKey, mEncryptedData );
                }
                else
                {
                    intent.putExtra( mPasswordKey, mPassword );
                    intent.putExtra( mOldPasswordKey, mPasswordTextView.getData() );
                }
                setResult( RESULT_OK, intent );
                finish();
            }
        }
        else
        {
        	Logger.debug(TAG, "onOKButtonClick verify1");
            new PopupDialog( this ).showMessage( getString( 2131624234 ) );
            
            // Example: the first and second failures only show the popup; the third makes
            // mPasswordTryCount 3, sets RESULT_PASSWD_FAIL and finishes.
            mPasswordTryCount++;
            if( mPasswordTryCount >= 3 )
            {
                setResult( RESULT_PASSWD_FAIL );
                finish();
            }
        }
        
        // Runs after every branch that reaches it, success or failure, so plaintext bytes read in
        // this press are zeroed.
        XUtil.resetByteArray( mPassword );
    }

    /**
     * Keypad type 1 always. View type 1, with an input button and the password string resource as
     * subtitle, applies only when the full-view flag is set; otherwise the normal-view flag may
     * switch the layout identifier. The vibration helper is attached in every case.
     */
    private void setKeyPad()
    {
        mPasswordTextView = (XKEditText)findViewById( R.id.passwd_textview );

        // view type 1: full view with input button, 0: plain keypad view
        int viewType = 0;
        boolean useFullView = EnvironmentConfig.mXecureKeypadFullViewUsage;
        if( useFullView )
        {
            mPasswordTextView.setSubTitle( "비밀번호" );
            viewType = 1;
        }
        else if( EnvironmentConfig.mXecureKeypadNormalViewUsage )
        {
            mPasswordTextView.setLayoutIdentifier( 2131296713 );
        }

        mPasswordTextView.setXKViewType( viewType );
        mPasswordTextView.setXKKeypadType( 1 );

        if( viewType == 1 )
        {
            mPasswordTextView.setUseInputButton(true);
            mPasswordTextView.setSubTitle( getString( R.string.password ) );
        }
        
        VibrationHelper.attachVibrator(mPasswordTextView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if (resultCode == 4)
        {
            setResult( RESULT_OK );
        }
        else if( resultCode == 6 )
        {
            setResult( 6 );
        }
        else if( resultCode == 200000 )
        {
            // the keypad failed to create its index
            Toast.makeText( this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT ).show();
            return;
        }
        else if( resultCode == RESULT_CANCELED )
        {
        	if( requestCode == XKConstants.XKKeypadRequestCode ){
        		return;
        	}
        	setResult( RESULT_CANCELED );
        }
        else
        {
            return;
        }
        
        finish();
    }
    
    @Override
    public void onBackPressed() 
    {
        // Zeroes the last plain password bytes, if any, before default back handling closes the
        // window.
        XUtil.resetByteArray( mPassword );
        super.onBackPressed();
    }
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( 2131492902 );

        mPasswordTryCount = 0;
        
        Intent intent = getIntent();
        mMediaID = intent.getIntExtra( mMediaIDKey, -1 );
        mCallMode = intent.getStringExtra( mCallModeKey );
        // Wraps the certificate data array for the getValue(2) and getValueArray calls in the OK
        // handler.
        mSelectedData = new XDetailData( intent.getStringArrayExtra( mSelectedCertDataKey ), 3 );

        String name = intent.getStringExtra(mTitle);
        // The layout's default title stays unless the caller passes a non-empty title.
        if( name != null && !name.equals("") )
        	((TextView)findViewById( R.id.title_name )).setText(name);
        
        setKeyPad();
        
        // Each of the three close buttons finishes without setting a result, so the caller gets
        // the default canceled result unless one was set earlier.
        final View topLeft = findViewById( R.id.top_left_button );
        topLeft.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finish();
            }
        });

        final View bottomLeft = findViewById( R.id.bottom_left_button );
        bottomLeft.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finish();
            }
        });

        final View topBack = findViewById( R.id.top_back_button );
        topBack.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finish();
            }
        });
        
        final Button okButton = (Button)findViewById( R.id.ok_button );
        okButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                onOKButtonClick( v );
            }
        });
    }
}
