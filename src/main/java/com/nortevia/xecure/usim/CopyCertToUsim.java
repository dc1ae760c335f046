/*
 * Shows a certificate passed in by the launching intent and checks the certificate password typed
 * for it. onCreate reads the source media id and the certificate detail array from the intent. It
 * fills the icon, subject, issuer and expiry views from fixed XDetailData indexes, collapses the
 * source selector and wires the OK button to onOKButtonClick. That handler needs both the
 * certificate password and the USIM password to be non-empty, asks CertMgr to verify the
 * certificate password and counts failures. On the third failure the activity ends and returns
 * RESULT_PASSWD_FAIL to its caller.
 */
package com.nortevia.xecure.usim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.ImageTextSpinnerAdapter;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.tnkfactory.ad.R;

import java.util.ArrayList;
import java.util.HashMap;

import lannotix.SmartUsimHandle;
import v0.SmartUsimListener;

public class CopyCertToUsim extends Activity {
	protected static final int PINCODE_LOCK_ERROR = 0;
	
	private int mSrcMediaID;
	private XDetailData mSelectedData;	
	/**
	 * Failed verifications in this activity instance. Recreating the activity starts it again at
	 * zero, and the third failure ends the activity.
	 */
	private int mPasswordTryCount = 0;
	private String mPassword = null;	
	private byte[] mPasswordByte = null;
	private byte[] mSmartPassword = null;
	private SmartUsimHandle mSmartUsim;
	public Handler mHandler = new Handler();
	XTopView mTopView =null;
	/**
	 * Set by the spinner listener to DREAMSECURE (0) or RAONSECURE (1), according to the selected
	 * row index.
	 */
	private int SELECT_BENDER;
	private int MEDIA_DREAMSECURITY_USIM;
	private int MEDIA_RAONSECURE_USIM;
	
	private final String serverAddress = "203.0.113.45";
	private final int serverPort = 25189;
	private final int END_BIND = 101;
	private final int flag_JOIN = 102;
	
	
	// input
	public static final int mXecureSmartCopyCertoUsimID = 130000;
	public static final String mPasswordKey = "sign_cert_password_password_key";
	public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
	public static final String mMediaIDKey = "sign_cert_password_media_id_key";
	
	// output
	public static final int RESULT_PASSWD_FAIL = RESULT_FIRST_USER+1;
	
	
	private static byte[] mCertificateDER;
	private static byte[] mKeyDER;
	
	
	/**
	 * Indexes into the detail array, valid only for detail type 0 (mDetailDataType): subject 7,
	 * issuer 4, expiry 6. The USIM screens built with type 4 use 2, 6 and 5 instead.
	 */
	private int mDetailDataCertSubjectKey = 7;
	
	//유심카드 발급자 
	private int mDetailDataCertIssuerKey = 4;
	
	//유심카드 유효기간 
	private int mDetailDataCertToKey = 6;
	
	private int mDetailDataType = 0;	
	
	private XCoreUtil mCoreUtil = new XCoreUtil();
	
	private final int DREAMSECURE = 0;
    private final int RAONSECURE = 1;
	public SmartUsimListener smartUsimListener = new SmartUsimListener() {};
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked only for flag_JOIN. END_BIND is handled whatever the result,
        // and other request codes are ignored.
        switch (requestCode) {
        case END_BIND:
        	endUnBind();
            break;
        case flag_JOIN:
        	if(resultCode == RESULT_OK){
        		copyCertToUsim();
        	}
            break;
        default:
        }
    }
	
	private void copyCertToUsim() {
		Intent intent = new Intent();
	}
	
	
	
	private void endUnBind() {
	}
	
	private void onOKButtonClick(View view) {
		mTopView = (XTopView) findViewById(R.id.top_view);
		EditText smart_password = (EditText) findViewById(R.id.smart_password);
		EditText password = (EditText) findViewById(R.id.password);	
		// Clears any earlier error on mCoreUtil before this attempt, because its lastErrMsg is
		// what a failed verification shows.
		mCoreUtil.resetError();

		// String.getBytes uses the platform default charset, which is UTF-8 on Android.
		mSmartPassword = smart_password.getText().toString().getBytes();
		mPassword = password.getText().toString();
		mPasswordByte = password.getText().toString().getBytes();
		
		// Either field empty returns early without counting a try or calling CertMgr.
		if(mPassword.length() == 0 || mSmartPassword.length==0) {
			mTopView.setDescription(getString(R.string.alert_no_password));
			return;
		}
		
		
		// Verifies the typed certificate password against the certificate named by the subject at
		// index 7. Any non-zero return counts as a failure.
		int retPolicy = CertMgr.getInstance().verifyPassword(mSrcMediaID, 14, 
				mSelectedData.getValue(mDetailDataCertSubjectKey), mPassword);
		
		// On failure the message is shown, the password field is cleared and the count rises.
		// Example: the third failure makes the count 3, which reaches the limit, so
		// RESULT_PASSWD_FAIL is set and finish() runs; the return after it still skips the rest.
		if(retPolicy != 0) {
			mTopView.setDescription(mCoreUtil.lastErrMsg());
			mPassword = "";
			password.setText(mPassword);
			mPasswordTryCount++;
			if(mPasswordTryCount >= 3) {
				setResult(RESULT_PASSWD_FAIL);
				finish();
			}
			return;
		}
		
	}
	
	private void setSpinner() {
		MEDIA_DREAMSECURITY_USIM = 0;
		MEDIA_RAONSECURE_USIM = 1;
		
		Spinner spinner = (Spinner) findViewById(R.id.source);
		
		ArrayList<HashMap<String, Object>> sourceList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> usim = new HashMap<String, Object>();
		usim.put("image", 2131231277);
		usim.put("text", "\uc720\uc2ec(\ub4dc\ub9bc)");
		sourceList.add(usim);
		
		spinner.setAdapter(new ImageTextSpinnerAdapter(this, sourceList));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int idx, long id) {
				if(idx == MEDIA_DREAMSECURITY_USIM)
					SELECT_BENDER = DREAMSECURE;
				else if(idx == MEDIA_RAONSECURE_USIM)
					SELECT_BENDER = RAONSECURE;
				else
					return;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
			
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.xsmart_usim_cert_copy_to_usim);
				
		// Read under the literal key "mSrcMediaID", defaulting to 1 when the extra is absent.
		mSrcMediaID = getIntent().getIntExtra("mSrcMediaID", 1);
		// getStringArrayExtra gives null when the extra is missing. XDetailData then receives
		// null.
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), mDetailDataType);		
		
		// Cert Icon  
		ImageView certIconImageView = (ImageView) findViewById(R.id.icon);
		TextView cert = (TextView) findViewById(R.id.cert);
		TextView issuer = (TextView) findViewById(R.id.issuer);
		TextView valid = (TextView) findViewById(R.id.valid);

		// Index 0 holds a status code: "0", "1" and "2" each pick an icon. Any other value leaves
		// the icon set by the layout.
		if("0".equals(mSelectedData.getValue(0))) {
			certIconImageView.setImageResource(R.drawable.xecure_icon_usim_on);
		} else if("1".equals(mSelectedData.getValue(0))) {
			certIconImageView.setImageResource(R.drawable.xecure_icon_usim_expiry);
		} else if("2".equals(mSelectedData.getValue(0))) {
			certIconImageView.setImageResource(R.drawable.xecure_icon_usim_off);
		}
		
		cert.setText((CharSequence) mSelectedData.getValue(mDetailDataCertSubjectKey));
		// Each line reads as the field's label text, " : ", then its value.
		issuer.setText((CharSequence) mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
		valid.setText((CharSequence) mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));
		
		// Source selector is hidden in either case
		View source;
		LinearLayout.LayoutParams lp;
		if(EnvironmentConfig.mUsimUse) {
			source = findViewById(R.id.source);
			lp = new LinearLayout.LayoutParams(0, 0);
		} else {
			source = findViewById(R.id.source);
			lp = new LinearLayout.LayoutParams(0, 0);
		}
		// A 0×0 LinearLayout.LayoutParams makes the selector take no room, which requires its
		// parent to be a LinearLayout. INVISIBLE then keeps it from drawing.
		source.setLayoutParams(lp);
		source.setVisibility(View.INVISIBLE);
		
		// View Button Reference
		Button okBtn = (Button) findViewById(R.id.btn_ok);
		
		// Set ClickListener
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOKButtonClick(view);
			}
		});
		
	}
	
	/**
	 * mHandler was created on the thread that built the activity, which is the main thread.
	 * Posting to it lets any thread show a toast.
	 */
	public void showToast(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CopyCertToUsim.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

}
