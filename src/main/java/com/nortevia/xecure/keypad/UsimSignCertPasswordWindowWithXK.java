/*
 * Shows a Smart USIM certificate and collects its password on the secure keypad for a signing
 * request. onCreate reads the USIM handle, the certificate position, the text to sign and the
 * parsed certificate detail from the Intent, fills the icon, name and validity views, and
 * configures the keypad field through setKeyPad. OK runs onOKButtonClick, which reads and checks
 * the password bytes. finish and onBackPressed pass mSmartPassword to XUtil.resetByteArray, and
 * the back path also calls endUnBind before the default handling.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;
import com.tnkfactory.ad.R;

import lannotix.SmartUsimHandle;

public class UsimSignCertPasswordWindowWithXK extends Activity {
	/*****************************************************************************
	 *
	 *  private / public / Block 변수 선언
	 *
	 *****************************************************************************/
	public static final int RESULT_PASSWD_FAIL  = 3;
	public static final int mSignCertPasswordWindowUsimID   = 0x27100;
	/**
	 * Intent extra key for the certificate detail String array read in onCreate.
	 */
	public static final String mParsedXDetailDataKey            = "parsed_xdetail_data_key";
	public static final String mUsimCertSignResultKey   		= "sign_usim_cert_result";

	
	private SmartUsimHandle 		mSmartUsim 				= null;
	/**
	 * Starts at -1 and is overwritten in onCreate by the "Position" extra, which becomes 0 when
	 * absent.
	 */
	private  int 			mCertPosition         	= -1;
	private  byte[]			mSmartPassword        	= null;
	private  int 			mPasswordTryCount      	= 0;
	/**
	 * Set in onCreate from the "sign_plain_text_data" extra; getStringExtra leaves it null when
	 * the caller sends no such extra.
	 */
	private  String 		mPlainText				= null;
	
	private XDetailData 	mSelectedData         	= null;
	private byte[]			mUsimCertSignResult 	= null;
	private String			mUsimCertSignResultString = null;
	private XKEditText 		mSmartPasswordTextView  = null;

	private void onOKButtonClick(View v) {
		XTopView topBar               	= (XTopView) findViewById(R.id.xtopView1);


		// Converts the keypad entry with the default charset; an empty entry yields a zero-length
		// array.
		mSmartPassword= mSmartPasswordTextView.getData().getBytes();

		// Empty input puts a string resource in the top bar's description and returns, so the user
		// can retry without leaving the screen.
		if ( mSmartPassword == null || mSmartPassword.length == 0) {
			topBar.setDescription(getString(2131624255));
			return;
		}
	}

	private void setKeyPad()
	{
		// Full view is chosen first when both flags are set; with neither set, viewType stays 0
		// and no layout identifier is set.
		boolean bFullView       = EnvironmentConfig.mXecureKeypadFullViewUsage;
		boolean bNormalView     = EnvironmentConfig.mXecureKeypadNormalViewUsage;
		int keyType 			= 1;
		// 1: full-touch view, 0: default view
		int viewType 			= 0;

		// Needs the layout already inflated by onCreate, since every call below goes through this
		// field.
		mSmartPasswordTextView  = (XKEditText) findViewById(R.id.FacePWEdit);


		if ( bFullView ) {
			mSmartPasswordTextView.setSubTitle("스마트인증 비밀번호");
			viewType  			= 1;
		} else if (bNormalView) {
			mSmartPasswordTextView.setLayoutIdentifier(2131296713);
			viewType  			= 0;
		}

		// In full-touch view the input button is enabled and the subtitle is set again from a
		// string resource after the literal above.
		if ( viewType ==  1) {
			mSmartPasswordTextView.setUseInputButton(true);
			mSmartPasswordTextView.setSubTitle(this.getString(2131624297));
		}
		mSmartPasswordTextView.setXKViewType(viewType);
		mSmartPasswordTextView.setXKKeypadType(keyType);
	}



	@Override
	public void finish() {
		// mSmartPassword is null if OK was never pressed, so the array passed here then holds a
		// single null entry.
		XUtil.resetByteArray(new byte[][] {mSmartPassword} );
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles only the keypad request: result 0 is ignored and 200000 shows a short failure
		// toast.
		if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == 0) {
			// cancelled: nothing to do
		} else if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == 200000) {
			Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	private void endUnBind()
	{
	}
	@Override
	public void onBackPressed() {
		// Order on back press: clear the password, call endUnBind, then run the default back
		// handling.
		XUtil.resetByteArray(new byte[][] {mSmartPassword} );
		endUnBind();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must precede every findViewById in onCreate and in setKeyPad.
		setContentView(R.layout.xecure_smart_sign_cert_to_usim_password_window);

        /****************************************************************************************************
         *  인증서 리스트 / 인증서 세부 사항 View 로 부터 넘어오는 데이터 처리, Smart Usim 에서 넘어오는 데이터 처리
         ****************************************************************************************************/
		Intent intent 				= getIntent();

		SmartUsimParcelable temSmartUsim      	= intent.getParcelableExtra("SmartUsim");
		temSmartUsim.getSmartUsim();
		mCertPosition              	= intent.getIntExtra("Position", 0);
		// Read alongside the position before the certificate detail is parsed.
		mPlainText				 	= intent.getStringExtra("sign_plain_text_data");

		String[] parsedXDetailData  	= getIntent().getStringArrayExtra(mParsedXDetailDataKey);
		// Size 4 wrapper whose fields 0, 2, 5 and 6 drive the icon, name and validity views below.
		mSelectedData            		= new XDetailData(parsedXDetailData, 4/*XDETAIL_CERT_SIZE*/);


		ImageView iconIamge 			= (ImageView) findViewById(R.id.icon);
		TextView nDN 					= (TextView) findViewById(R.id.NameView);
		TextView ValidityFrom 			= (TextView) findViewById(R.id.ValidityFromView);
		TextView ValidityTo 			= (TextView) findViewById(R.id.ValidityToView);
		// "0", "1" and "2" in field 0 select the personal, enterprise and bank icons; other values
		// keep the layout default without throwing on null.
		if ("0".equals(mSelectedData.getValue(0)))
		{
			iconIamge.setImageResource(R.drawable.lannotix_personal);
		}
		else if("1".equals(mSelectedData.getValue(0)))
		{
			iconIamge.setImageResource(R.drawable.lannotix_enterprise);

		}
		else if("2".equals(mSelectedData.getValue(0)))
		{
			iconIamge.setImageResource(R.drawable.lannotix_bank);
		}
		// Name is the common name from field 2; each validity line is key text, " : ", then value,
		// with field 6 for from and field 5 for to.
		nDN.setText(XUtil.getCNFromRDN(mSelectedData.getValue(2)));
		ValidityFrom.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));
		ValidityTo.setText(mSelectedData.getKeyText(5) + " : " + mSelectedData.getValue(5));


		/****************************************************************************************************
         *  Smart Usim 비밀번호 입력 (UI 부분 )
     	***************************************************************************************************/
		setKeyPad();
		/**************************************************************************************************
         *  OK 버튼 이벤트리스너
         *************************************************************************************************/
		Button okButton = (Button) findViewById(R.id.btnOK);
		// Forwards clicks to onOKButtonClick, which holds the input check.
		okButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});
	}
}
