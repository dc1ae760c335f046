/*
 * Shows one Smart USIM certificate and collects its password on the secure keypad before deleting
 * it. onCreate reads the parcelled USIM handle, the certificate position and a parsed
 * certificate-detail array from the launching Intent. It fills the icon, name and validity views,
 * sets up the keypad field through setKeyPad, and wires the OK button to onOKButtonClick. The
 * password is held in mSmartPassword as bytes only after OK is pressed, and both finish and
 * onBackPressed pass it to XUtil.resetByteArray before the screen closes. Keypad results come back
 * through onActivityResult.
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

/*************************************************************************************
 *
 * Smart USIM 에서 특정 인증서를 삭제하기 위한
 * 전용 비밀 번호 입력창
 */

public class UsimCertDeleteWithXK extends Activity {
	/*****************************************************************************
	 * 
	 *  private / public / Block 변수 선언
	 *  
	 *****************************************************************************/
	public static final int mXecureSmartDeleteCertoUsimID 	= 140000;
	/**
	 * Intent extra key under which the caller passes the certificate detail as a String array;
	 * onCreate wraps that array in XDetailData.
	 */
	public static final String mParsedXDetailDataKey     	= "parsed_xdetail_data_key";
	
	/**
	 * Starts at -1, but onCreate overwrites it with the "Position" extra, which becomes 0 when the
	 * caller supplies none.
	 */
	private int				mCertPosition		= -1;
	
	private SmartUsimHandle mSmartUsim			= null;
	private byte[] 	mSmartPassword				= null;
	
	private XDetailData mSelectedData			= null;
	private XKEditText  mSmartPasswordEditText	= null;
	
	private void onOKButtonClick(View v) {

		XTopView topBar				= (XTopView) findViewById(R.id.xtopView1);
		

		// Reads the keypad field's entry and converts it with the platform default charset, so an
		// empty entry gives a zero-length array that the check below catches.
		mSmartPassword= mSmartPasswordEditText.getData().getBytes();
		
		// On empty input the top bar shows a string resource as its description and the method
		// returns, leaving the screen open for another try.
		if ( mSmartPassword == null || mSmartPassword.length == 0) {
			topBar.setDescription(getString(2131624255));
			return;
		}
		Intent intent 			= new Intent();
	}
	
	private void setKeyPad()
	{
		// Full view wins when both configuration flags are set; when neither is set, viewType
		// stays 0 and no layout identifier is applied.
		boolean bFullView       = EnvironmentConfig.mXecureKeypadFullViewUsage;
		boolean bNormalView     = EnvironmentConfig.mXecureKeypadNormalViewUsage;
		// Passed to setXKKeypadType for the password field; the owner-verify screen uses 1 for its
		// password field and 0 for its number field.
		int keyType 			= 1;
		// 1: full-touch view, 0: default view
		int viewType 			= 0;
		
		// Must run after setContentView in onCreate, because the field is looked up in the
		// inflated layout and every call below uses it.
		mSmartPasswordEditText  = (XKEditText) findViewById(R.id.FacePWEdit);

		
		if ( bFullView ) {
			mSmartPasswordEditText.setSubTitle("스마트인증 비밀번호");
			viewType  			= 1;
		} else if (bNormalView) {
			mSmartPasswordEditText.setLayoutIdentifier(2131296713);
			viewType  			= 0;
		}
		
		// Full-touch view also turns on the input button and sets the subtitle again from a string
		// resource, after the literal set above.
		if ( viewType ==  1) {
			mSmartPasswordEditText.setUseInputButton(true);
			mSmartPasswordEditText.setSubTitle(this.getString(2131624297));
		}
		mSmartPasswordEditText.setXKViewType(viewType);
		mSmartPasswordEditText.setXKKeypadType(keyType);
	}
	@Override
	public void finish() {
		// mSmartPassword is still null if OK was never pressed, so in that case resetByteArray
		// receives an array holding one null entry.
		XUtil.resetByteArray(new byte[][] {mSmartPassword} );
		super.finish();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the keypad request code is handled: result 0 is ignored, 200000 shows a short
		// failure toast, and any other pair falls through with no action.
		if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == 0) {
			// cancelled: nothing to do
		} else if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == 200000) {
			Toast.makeText(this, "인덱스 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the password bytes before the default back handling runs, just as finish does.
		XUtil.resetByteArray(new byte[][] {mSmartPassword} );
		super.onBackPressed();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before any findViewById below, including the lookups inside
		// setKeyPad.
		setContentView(R.layout.xecure_smart_delete_cert_to_usim);
		
		/****************************************************************************************************
         *  인증서 리스트 / 인증서 세부 사항 View 로 부터 넘어오는 데이터 처리, Smart Usim 에서 넘어오는 데이터 처리
         ****************************************************************************************************/
		Intent         intent             = getIntent();
		SmartUsimParcelable temSmartUsim      	= intent.getParcelableExtra("SmartUsim");
		temSmartUsim.getSmartUsim();
		mCertPosition              		= intent.getIntExtra("Position", 0);
		
		String[] parsedXDetailData  	= getIntent().getStringArrayExtra(mParsedXDetailDataKey);
		// Wraps the parsed array with a size of 4; the getValue and getKeyText indices used below
		// (0, 2, 5, 6) address its fields.
		mSelectedData            		= new XDetailData(parsedXDetailData, 4/*XDETAIL_CERT_SIZE*/);

		
		ImageView iconIamge 			= (ImageView) findViewById(R.id.icon);
		TextView nDN 					= (TextView) findViewById(R.id.NameView);
		TextView ValidityFrom 			= (TextView) findViewById(R.id.ValidityFromView);
		TextView ValidityTo 			= (TextView) findViewById(R.id.ValidityToView);
		// Field 0 picks the icon: "0" personal, "1" enterprise, "2" bank. Any other value, or
		// null, keeps the layout's default image, since the literal sits on the left of equals.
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
		// Field 2 goes through XUtil.getCNFromRDN and the result is shown as the certificate name.
		nDN.setText(XUtil.getCNFromRDN(mSelectedData.getValue(2)));
		// Each validity line is built as key text, " : ", then value; field 6 feeds the from-view
		// and field 5 the to-view.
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
        // The listener only forwards to onOKButtonClick, which performs the input check.
        okButton.setOnClickListener(new Button.OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				onOKButtonClick(v);
     			}
     		});
			
	}
}
