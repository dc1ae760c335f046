/*
 * Shows one Smart USIM certificate and collects two secure-keypad entries for an owner check: a
 * password and a 13-digit number field. onCreate reads the USIM handle, the certificate position
 * and the parsed certificate detail from the Intent, fills the icon, name and validity views, then
 * configures both fields in setKeyPad. onOKButtonClick reads both entries into mSmartPassword and
 * mVid as bytes, and finish and onBackPressed pass both arrays to XUtil.resetByteArray. Keypad
 * results are handled in onActivityResult.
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

import kr.or.alvivik.openauth.R;

import lannotix.SmartUsimHandle;

public class UsimCertVerifyOwnerWithXK extends Activity {
	/*****************************************************************************
	 * 
	 *  private / public / Block 변수 선언
	 *  
	 *****************************************************************************/
	public static final int mXecureSmartVerifyOwnerCertoUsimID 	= 0x249F0;
	/**
	 * Intent extra key for the certificate detail String array read in onCreate; it is the same
	 * key string the other two screens use.
	 */
	public static final String mParsedXDetailDataKey            = "parsed_xdetail_data_key";
	
	private	 SmartUsimHandle 		mSmartUsim 				= null;
	/**
	 * Starts at -1, but onCreate replaces it with the "Position" extra, which becomes 0 when
	 * absent.
	 */
	private  int 			mCertPosition         	= -1;
	private  byte[]			mSmartPassword        	= null;
	/**
	 * Bytes of the number field entered on the keypad; they are cleared together with the password
	 * on every exit path shown.
	 */
	private byte[]			mVid						= null;
	private  XDetailData 	mSelectedData         	= null;


	private XKEditText 		mPasswordTextView       = null;
	private XKEditText 		mVidNumberView          = null;
	

	private void onOKButtonClick(View v) {
		XTopView topBar               	= (XTopView) findViewById(R.id.xtopView1);
		
		
		// Both entries are read before any check, so both arrays are set even when one of them is
		// empty.
		mSmartPassword= mPasswordTextView.getData().getBytes();
		mVid= mVidNumberView.getData().getBytes();
		
		
		Intent intent 					= new Intent();
		
		
		
	     // If either entry is empty, the top bar shows a string resource and the method returns.
	     // Example: password "1234" with an empty number field still stops here.
	     if ( mSmartPassword == null || mSmartPassword.length == 0 || mVid == null || mVid.length == 0 ) {
	         topBar.setDescription(getString(2131624255))	;
	         return ;
	     }
	}
	private void setKeyPad()
	{
		// Full view takes precedence over normal view; with neither flag set, viewType stays 0 and
		// neither field receives a layout identifier.
		boolean bFullView  			= EnvironmentConfig.mXecureKeypadFullViewUsage;
		boolean bNormalView     	= EnvironmentConfig.mXecureKeypadNormalViewUsage;
		// 1: full-touch view, 0: default view
		int viewType 			    = 0;

		mPasswordTextView       	= (XKEditText) findViewById(2131296617);
		mVidNumberView          	= (XKEditText) findViewById(R.id.ProductEditText);
		
		
		if ( bFullView ) {
			mPasswordTextView.setSubTitle("비밀번호");
			mVidNumberView.setSubTitle("주민등록번호");
			viewType  				= 1;
		} else if (bNormalView) {
			mPasswordTextView.setLayoutIdentifier(2131296713);
			mVidNumberView.setLayoutIdentifier(2131296713);
			viewType  				= 0;
		}

		mPasswordTextView.setXKViewType(viewType);
		// The password field uses keypad type 1 and the number field type 0, so the two fields get
		// different keypad types.
		mPasswordTextView.setXKKeypadType(1);
		mVidNumberView.setXKViewType(viewType);
		mVidNumberView.setXKKeypadType(0);

		// Runs after setXKViewType here, and adds input buttons and resource-based subtitles to
		// both fields in full-touch view.
		if ( viewType ==  1) {
			mPasswordTextView.setUseInputButton(true);
			mVidNumberView.setUseInputButton(true);
			mPasswordTextView.setSubTitle(this.getString(R.string.password));
			mVidNumberView.setSubTitle(this.getString(2131624159));
	
		}
		// Caps the number field at 13 characters whatever view type was chosen.
		mVidNumberView.setXKKeypadMaxLength(13);
		
	}
	@Override
	public void finish() {
		// Either array may still be null if OK was never pressed; both are passed to
		// resetByteArray together.
		XUtil.resetByteArray(new byte[][] { mSmartPassword, mVid});
		super.finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Keypad request with result 0 is ignored, 200000 shows a short failure toast, and every
		// other combination is left unhandled.
		if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == 0) {
			// cancelled: nothing to do
		} else if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == 200000) {
			Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears both entries before the default back handling runs.
		XUtil.resetByteArray(new byte[][] { mSmartPassword, mVid});
		super.onBackPressed();

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before every findViewById in onCreate and in setKeyPad.
		setContentView(R.layout.xecure_smart_verify_owner_cert_to_usim);
		
		
		/****************************************************************************************************
        *  인증서 리스트 / 인증서 세부 사항 View 로 부터 넘어오는 데이터 처리, Smart Usim 에서 넘어오는 데이터 처리
        ****************************************************************************************************/
		Intent intent = getIntent();
		SmartUsimParcelable temSmartUsim      	= intent.getParcelableExtra("SmartUsim");
		temSmartUsim.getSmartUsim();

		mCertPosition              	= intent.getIntExtra("Position", 0);
		
		String[] parsedXDetailData 	= getIntent().getStringArrayExtra(mParsedXDetailDataKey);
		// Size 4 wrapper over the parsed array; fields 0, 2, 5 and 6 are read below.
		mSelectedData      			= new XDetailData(parsedXDetailData, 4/*XDETAIL_CERT_SIZE*/);
		
		
		ImageView iconIamge 		= (ImageView) findViewById(com.tnkfactory.ad.R.id.icon);
		TextView nDN 				= (TextView) findViewById(R.id.NameView);
		TextView ValidityFrom 		= (TextView) findViewById(R.id.ValidityFromView);
		TextView ValidityTo 		= (TextView) findViewById(R.id.ValidityToView);
		// Field 0 chooses the icon ("0", "1", "2"); any other value keeps the layout default, and
		// a null value cannot throw here because the literal calls equals.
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
		// Shows the common name taken from field 2, then the validity lines as key text, " : " and
		// value, with field 6 for from and field 5 for to.
		nDN.setText(XUtil.getCNFromRDN(mSelectedData.getValue(2)));
		ValidityFrom.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));
		ValidityTo.setText(mSelectedData.getKeyText(5) + " : " + mSelectedData.getValue(5));
		

		
		/****************************************************************************************************
        *  사용자 비밀번호 입력 UI 부분  
        *  주민등록번호 / 사업자 등록 번호 입력 UI 부분  
    ***************************************************************************************************/

		
		setKeyPad();
		/**************************************************************************************************
   		 *  OK 버튼 이벤트리스너 
   		 *************************************************************************************************/     
        Button okButton = (Button) findViewById(R.id.btnOK);                
        // The click handler just delegates to onOKButtonClick.
        okButton.setOnClickListener(new Button.OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				onOKButtonClick(v);
     			}
     		});
		
	}

}
