/*
 * Collects a new password and its confirmation from two secure-keypad fields and returns them,
 * with a media ID, to the activity that launched it. onCreate reads the media ID and blocker
 * parameter from the launching intent, hides the save-type spinner and configures both keypads
 * through setKeyPad. The OK button drives onOKButtonClick, which validates the input through
 * checkInputPassword. On an error it shows a message in the top view; otherwise it stores the
 * result on mBlockerParam and finishes. The two password arrays are shared fields, zeroed in
 * finish and onBackPressed.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.ImageTextSpinnerAdapter;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import java.util.ArrayList;
import java.util.HashMap;

import kr.or.alvivik.openauth.R;

public class RequestCertificateWithXK extends Activity
{
    public static final int mRequestCertificateWindowID = 77000;
    /**
     * Intent extra keys shared with the caller: onCreate reads the media ID under mMediaIDKey, and
     * the result intent carries the media ID and password (or random value) back under these same
     * keys.
     */
    public static final String mMediaIDKey = "request_cert_window_mediaid_key";
    public static final String mPasswordKey = "request_cert_window_password_key";

    private static final int MEDIA_SDCARD = 0;
    private static final int MEDIA_PKCS11 = 1;

    /**
     * Overwritten in onCreate by the launching intent's value, or -1 when the extra is absent; the
     * spinner listener sets 101 or 1401 when an entry is selected.
     */
    private int mMediaID = 1401; 
    /**
     * Filled from the keypads on each OK press; finish zeroes only mPasswordConfirm, while
     * onBackPressed zeroes both.
     */
    private byte[] mPassword = null;
    private byte[] mPasswordConfirm = null;    
    private XKEditText mPasswordTextView = null;
    private XKEditText mPasswordConfirmTextView = null;
    private BlockerActivityResult mBlockerParam;
 
    /**
     * Status codes lie outside the 1..5 range that onOKButtonClick treats as format errors, so its
     * switch can tell them apart.
     */
    private final int mResultForNotExistPassword = 10;
    private final int mResultForNotCorrectPassword = 11;

    /**
     * Returns 0 when the password is present, passes XUtil.newCheckPasswordFormat and matches the
     * confirmation byte for byte; otherwise the first failing check decides the code. Example:
     * "abc12!" confirmed as "abc12?" has equal lengths, so the loop reaches index 5, finds '!' !=
     * '?' and returns 11.
     */
    private int checkInputPassword()
    {
        if( mPassword == null || mPassword.length == 0 ){
            return mResultForNotExistPassword;
        }
        
        // Format is checked before the confirmation, so a badly formed password reports its format
        // code even when the confirmation also differs.
        int checkPassword = XUtil.newCheckPasswordFormat( mPassword );
        if( checkPassword != 0 )
        {
            return checkPassword;
        }
        
        // A length mismatch returns early, which also keeps the loop below from indexing past the
        // end of the shorter array.
        if( mPasswordConfirm == null || mPasswordConfirm.length == 0 || mPassword.length != mPasswordConfirm.length )
        {
            return mResultForNotCorrectPassword;
        }
        for( int i = 0; i < mPassword.length; i++ )
        {
            if( mPassword[i] != mPasswordConfirm[i] )
            {
                return mResultForNotCorrectPassword;
            }
        }
        
        return checkPassword;
    }
    
    private void onOKButtonClick( View view )
    {
        XTopView top = (XTopView)findViewById( R.id.top );
        // getBytes() encodes with the platform default charset; both fields are read fresh on
        // every press, so a retry sees the current input.
        mPassword = mPasswordTextView.getData().getBytes();
        mPasswordConfirm = mPasswordConfirmTextView.getData().getBytes();
        
        int checkStatus = checkInputPassword();
        // 1..5 are format errors reported by XUtil.newCheckPasswordFormat
        switch( checkStatus )
        {
            case 1:
                // Each error case only updates the description in the top view and returns,
                // leaving the activity open for another attempt.
                top.setDescription( getString( 2131624235 ) );
                return;
            case 2:
                top.setDescription( getString( 2131624237 ) );
                return;
            case 3:
                top.setDescription( getString( 2131624226 ) );
                return;
            case 4:
                top.setDescription( getString( 2131624227 ) );
                return;
            case 5:
                top.setDescription( getString( 2131624225 ) );
                return;
            case mResultForNotExistPassword:
                top.setDescription( getString( 2131624255 ) );
                return;
            case mResultForNotCorrectPassword:
                top.setDescription( getString( 2131624161 ) );
                return;
            default:
                break;
        }
        
        // Only a status of 0 reaches this point. In plain keypad mode mPassword goes back to the caller as raw bytes,
        // so finish() clears only the confirmation copy.
        Intent intent = new Intent();
        intent.putExtra(mMediaIDKey, mMediaID);
        intent.putExtra(mPasswordKey, mPassword);
        if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {  // the caller then reads a random value and the keypad's encrypted form
            byte[] random = new byte[20];
            new java.security.SecureRandom().nextBytes(random);
            intent.putExtra(mPasswordKey, random).putExtra("request_cert_window_encrypted_data_key", mPasswordTextView.getEncryptedData(random));
        }
        // The result is stored on mBlockerParam before finish() passes that same object to
        // BlockerActivityUtil.finishBlockerActivity.
        mBlockerParam.setBlockerResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * Both fields get the same configuration: keypad type 1 always, and view type 1 with an input
     * button only when the full-view flag is set. With the full view, the literal subtitles set
     * first are replaced by the string resources in the second block. With the normal view only
     * the layout identifier changes; with neither flag the defaults stay.
     */
    private void setKeyPad()
    {
        mPasswordTextView = (XKEditText)findViewById( R.id.passwd_textview );
        mPasswordConfirmTextView = (XKEditText)findViewById( R.id.request_cert_passwd_confirm_textview );
        
        // view type 1: full view with input button, 0: plain keypad view
        int keypadType = 0;
        boolean useFullView = EnvironmentConfig.mXecureKeypadFullViewUsage;
        if( useFullView )
        {
            mPasswordTextView.setSubTitle( "비밀번호" );
            mPasswordConfirmTextView.setSubTitle( "비밀번호 확인" );
            keypadType = 1;
        }
        else if( EnvironmentConfig.mXecureKeypadNormalViewUsage )
        {
            mPasswordTextView.setLayoutIdentifier( 2131296713 );
            mPasswordConfirmTextView.setLayoutIdentifier( 2131296713 );
        }

        if( keypadType == 1 )
        {
            mPasswordTextView.setUseInputButton( true );
            mPasswordConfirmTextView.setUseInputButton( true );

            mPasswordTextView.setSubTitle( getString( R.string.password ) );
            mPasswordConfirmTextView.setSubTitle( getString( 2131624231 ) );
        }

        mPasswordTextView.setXKViewType( keypadType );
        mPasswordTextView.setXKKeypadType( 1 );
        mPasswordConfirmTextView.setXKViewType( keypadType );
        mPasswordConfirmTextView.setXKKeypadType( 1 );
    }
    
    /**
     * Builds a two-entry adapter (image resource plus label), SDCard first, so list positions line
     * up with MEDIA_SDCARD and MEDIA_PKCS11. Selecting position 0 sets media ID 101 and shows the
     * sdcard_or_pkcs11 layout; position 1 sets 1401 and hides it.
     */
    private void setSpinner()
    {
        Spinner spinner = (Spinner)findViewById( R.id.request_cert_spinner_save_type );
        
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> menu1 = new HashMap<String, Object>();
        menu1.put( "image", 2131231253 );
        menu1.put( "text", "SDCard" );
        data.add( menu1 );

        HashMap<String, Object> menu2 = new HashMap<String, Object>();
        menu2.put( "image", 2131231049 );
        menu2.put( "text", "보안토큰" );
        data.add( menu2 );

        spinner.setAdapter( new ImageTextSpinnerAdapter( this, data ) );
        spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
            {
                switch( position )
                {
                    case MEDIA_SDCARD:
                    {
                        mMediaID = 101;
                        findViewById( R.id.request_cert_sdcard_or_pkcs11_layout ).setVisibility( View.VISIBLE );
                        break;
                    }
                    case MEDIA_PKCS11:
                    {
                        mMediaID = 1401;
                        findViewById( R.id.request_cert_sdcard_or_pkcs11_layout ).setVisibility( View.GONE );
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected( AdapterView<?> parent )
            {

            }
        });

        spinner.setSelection( 0 );
    }
    
    @Override
    public void finish() {
    	XUtil.resetByteArray( mPasswordConfirm );
        BlockerActivityUtil.finishBlockerActivity( mBlockerParam );
        super.finish();
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // 200000: the keypad failed to create its index
        if( requestCode == XKConstants.XKKeypadRequestCode && resultCode == 200000 )
        {
            Toast.makeText( this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT ).show();
        }
    }
    
    @Override
    public void onBackPressed() 
    {
    	XUtil.resetByteArray( mPassword, mPasswordConfirm );
        super.onBackPressed();
    }
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( 2131492988 );
        
        Intent intent = getIntent();
        // Without this extra mMediaID becomes -1, and that value is returned unchanged on OK.
        mMediaID = intent.getIntExtra( mMediaIDKey, -1 );
        // Must be obtained here, before any OK press or finish, since both use mBlockerParam.
        mBlockerParam = BlockerActivityUtil.getParam(this, intent);

        // Made invisible and given a 0x0 layout so the spinner takes no room in the layout.
        Spinner spinner = (Spinner)findViewById( R.id.request_cert_spinner_save_type );
        spinner.setVisibility( View.INVISIBLE );
        spinner.setLayoutParams( new LinearLayout.LayoutParams( 0, 0 ) );
        
        setKeyPad();
        
        final Button okButton = (Button)findViewById( R.id.request_cert_ok );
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
