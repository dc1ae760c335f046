/*
 * Shows the chosen certificate and collects its password and a smart-USIM password in two
 * XKEditText keypad fields. On OK, it checks the certificate password with CertMgr, exports the
 * raw certificate and key, and passes them with the USIM password to
 * SmartUsimClient.copyCertificate. The certificate summary comes from a string array in the
 * launching intent. Three failed checks end the screen with RESULT_PASSWD_FAIL. Both password byte
 * arrays live in fields and are reset in finish().
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import java.util.ArrayList;
import java.util.HashMap;

import kr.or.alvivik.openauth.R;

import lannotix.SmartUsimHandle;
import v0.SmartUsimClient;

public class CopyCertToUsimWithXK  extends Activity {	

	/**
	 * Value 2 stays clear of RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell a lockout
	 * apart from those results.
	 */
	public static final int RESULT_PASSWD_FAIL = 2;
	public static final int mXecureSmartCopyCertoUsimID = 130000;
	
	/**
	 * Intent extra key for the certificate detail string array read in onCreate.
	 */
	public static final String mSelectedCertDataKey = "sign_cert_password_selected_cert_data_key";
	public static final String mMediaIDKey = "sign_cert_password_media_id_key"; 
	public static final String mPasswordKey = "sign_cert_password_password_key"; 
	
	protected static final int PINCODE_LOCK_ERROR = 0;

	/**
	 * Defaults to 1 when the intent has no mSrcMediaID extra; it is passed to both verifyPassword
	 * and exportRawCert.
	 */
	private int mSrcMediaID;
	
	/**
	 * Not saved in instance state, so it restarts at 0 if the activity is recreated.
	 */
	private int mPasswordTryCount = 0;
	/**
	 * Filled on each OK press and kept until finish() resets it, because copyCertToUsim still
	 * needs the smart password after verification.
	 */
	private byte[] mPassword		= null;
	private byte[] mSmartPassword		= null;
	private XDetailData mSelectedData = null;
	/**
	 * Created with the activity on the main thread, so showToast can post toasts from any thread.
	 */
	private Handler mHandler = new Handler(); 
	private final String mServerAddress = "203.0.113.1";
	private final int mServerPort = 25189;
	
	private final int END_BIND = 101;
	private final int flag_JOIN = 102;
	
	
	private SmartUsimHandle mSmartUsim;
	private byte[] mCertificateDER = null;
	private byte[] mKeyDER = null;
	
	private XCoreUtil mCoreUtil = new XCoreUtil();
	
	private final int MEDIA_DREAMSECURITY_USIM = 0;
	private final int MEDIA_RAONSECURE_USIM = 1;
	
	private final int DREAMSECURE = 0;
	private final int RAONSECURE = 1;
	/**
	 * Set by the spinner listener; with a single spinner item only position 0 occurs.
	 */
	private int SELECT_BENDER;
	
	@Override
	public void onBackPressed() 
	{
		// Going through finish() means the back key also runs the password reset in the override
		// below.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sign_cert_smart_copy_certto_usim_view);
		mSrcMediaID		= getIntent().getIntExtra("mSrcMediaID", 1);
	    // Index 0 picks the icon, 4 and 6 give labelled rows, and 7 is an RDN used both for the
	    // displayed name and to identify the certificate to CertMgr.
	    mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 0);

	    ImageView iconTypeCert = (ImageView)findViewById(com.tnkfactory.ad.R.id.icon);
		TextView subjectName = (TextView)findViewById(R.id.sub_name);
		TextView publicKeyAlgoType = (TextView)findViewById(R.id.cert_publickeyalgo);
		TextView certValidity = (TextView)findViewById(R.id.cert_validity);
		
		// A code other than "0", "1" or "2" leaves the layout's default icon.
		if("0".equals(mSelectedData.getValue(0)))
		{
			iconTypeCert.setImageResource(R.drawable.cert_list_signcert_open_n);
		}
		else if("1".equals(mSelectedData.getValue(0)))
		{
			iconTypeCert.setImageResource(R.drawable.cert_list_signcert_bitmap_open_n);
		}
		else if("2".equals(mSelectedData.getValue(0)))
		{
			iconTypeCert.setImageResource(R.drawable.cert_list_signcert_key_open_n);
		}
		
		subjectName.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
		
		publicKeyAlgoType.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));
		certValidity.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));
		
		if(EnvironmentConfig.mUsimUse == true){
			setSpinner();
		}
		else{
			// The spinner gets zero size as well as INVISIBLE, because INVISIBLE alone would still
			// reserve its space.
			View spinner = findViewById(R.id.spinner);
			LinearLayout.LayoutParams pa1 = new LinearLayout.LayoutParams(0, 0);
			spinner.setLayoutParams(pa1);
			spinner.setVisibility(View.INVISIBLE);
		}
		
		// Must run before the OK listener can fire, since both keypad fields stay null until
		// setKeyPad assigns them.
		setKeyPad();
		Button btnOk = (Button)findViewById(R.id.ok);
		btnOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				onOKButtonClick(v);				
			}
		});		
	}

	private void endUnBind() {
	}

	private void onOKButtonClick(View v) {
		// Clears the earlier error so lastErrMsg below reflects this attempt.
		mCoreUtil.resetError();
		XTopView topview = (XTopView)findViewById(R.id.top_view);
		
		mPassword = mPasswordEditText.getData().getBytes();
		mSmartPassword = mSmartPasswordEditText.getData().getBytes();
		// Either field left empty stops here with a prompt, before a try is counted.
		if((mPassword == null || mPassword.length == 0) || (mSmartPassword == null || mSmartPassword.length == 0))
		{
			topview.setDescription(getString(R.string.error_input_password));
			return;
		}
		
		int ret = 0;
	
		ret = CertMgr.getInstance().verifyPassword(mSrcMediaID, 14, mSelectedData.getValue(7), mPassword);
		
		// A non-zero result from verifyPassword counts as a failed try.
		if(0 != ret)
		{
			topview.setDescription(mCoreUtil.lastErrMsg());
			
			mPasswordTryCount++;
			// The count goes 1, 2, 3; on the third failure the result is set and finish() also
			// resets both password arrays.
			if(mPasswordTryCount >= 3)
			{
				setResult(RESULT_PASSWD_FAIL);
				finish();
				return;
			}
			
			return;
		}	
		copyCertToUsim();
	}

	private void showToast(final String message) {
		// Posting through mHandler runs the toast on the main thread whatever thread calls
		// showToast.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CopyCertToUsimWithXK.this, message, Toast.LENGTH_LONG).show();
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
		// Nothing starts a flag_JOIN request: copyCertToUsim runs after the password check in onOKButtonClick.
		case flag_JOIN:
			if(resultCode == RESULT_OK){
				copyCertToUsim();
			}
			break;
		}

		// A cancelled keypad is ignored; a keypad result of 200000 shows a short error toast.
		if(requestCode == XKConstants.XKKeypadRequestCode && resultCode == Activity.RESULT_CANCELED)
		{
			// keypad cancelled: nothing to do
		}
		else if(requestCode == XKConstants.XKKeypadRequestCode && resultCode == 200000)
		{
			Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void finish() 
	{
		// Covers every exit through finish(), including the back key and the three-failure path.
		XUtil.resetByteArray(mPassword, mSmartPassword);
		super.finish();
	}
	
	private XKEditText mSmartPasswordEditText = null;
	private XKEditText mPasswordEditText = null;
	
	private void setKeyPad()
	{
		// Stays 0 when neither keypad view flag is set.
		int nViewType = 0;
		mPasswordEditText = (XKEditText)findViewById(R.id.password);
		mSmartPasswordEditText = (XKEditText)findViewById(R.id.password_smartUsim);
		
		if(EnvironmentConfig.mXecureKeypadFullViewUsage)
		{
			nViewType = 1;	// Full Button type setting.
			// In full view the nViewType == 1 block below replaces these subtitles with string
			// resources.
			mPasswordEditText.setSubTitle("인증서 비밀번호");
			mSmartPasswordEditText.setSubTitle("스마트인증 비밀번호");
		}
		else if(EnvironmentConfig.mXecureKeypadNormalViewUsage)
		{
			nViewType = 0;	// Default type setting.
			mPasswordEditText.setLayoutIdentifier(2131296713);
			mSmartPasswordEditText.setLayoutIdentifier(2131296713);
		}
		
		if(nViewType == 1)
		{
			mPasswordEditText.setUseInputButton(true);
			mSmartPasswordEditText.setUseInputButton(true);
			
			mPasswordEditText.setSubTitle(getString(R.string.password));
			mSmartPasswordEditText.setSubTitle(getString(R.string.smart_usim_password));
		}
		
		mPasswordEditText.setXKViewType(nViewType);
		/** Don't modify XKeypad Type */
		mPasswordEditText.setXKKeypadType(1);
		
		mSmartPasswordEditText.setXKViewType(nViewType);
		/** Don't modify XKeypad Type */
		mSmartPasswordEditText.setXKKeypadType(1);
	}
	
	private void setSpinner(){
		Spinner spinner = (Spinner)findViewById(R.id.spinner);
		ArrayList<HashMap<String, Object>> spinnerData = new ArrayList<HashMap<String, Object>>();		
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("image", R.drawable.cert_usb);
		data.put("text", "유심(드림)");
		spinnerData.add(data);
		
		spinner.setAdapter(new ImageTextSpinnerAdapter(this, spinnerData));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		// Maps spinner position 0 to DREAMSECURE and 1 to RAONSECURE.
		if(position==0){
			SELECT_BENDER=DREAMSECURE;
		}else if(position==1){
			SELECT_BENDER=RAONSECURE;
		}
				
		}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void copyCertToUsim() {
		XTopView topview = (XTopView)findViewById(R.id.top_view);
		new Intent();
		// exportRawCert must run first, because the two getters read back what this export
		// produced.
		CertMgr.getInstance().exportRawCert(mSrcMediaID, mSelectedData.getValue(7));
		mCertificateDER = CertMgr.getInstance().getExportRawSignCert();
		mKeyDER = CertMgr.getInstance().getExportRawSignKey();
		// USIM authentication errors arrive in this callback and their message is shown in the top
		// view.
		SmartUsimClient.copyCertificate(mCertificateDER, mKeyDER, mSmartPassword, new SmartUsimHandle() {
			@Override
			public void onErrorUsimAuth(int code, String message) {
				topview.setDescription(message);
			}
		});
	}
	
	
}
