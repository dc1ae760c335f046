/*
 * Shows a certificate verification error and lets the user continue, stop or open the detail
 * screen. The certificate text from the intent is parsed into XDetailData, whose fields fill the
 * name and issuer labels. Continue and Stop each put a result value into the blocker result and
 * close, while the server info button opens XecureLannoTixDetailInfo and leaves this screen open.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;

public class VerifyErrorWindow extends Activity
{
	public static final int mVerifyErrorWindowID = 70000; // VerifyErrorWindow Window ID
	public static final String mCertInfoKey = "cert_info_key";
	public static final String mErrorMsgKey = "error_msg_key";
	public static final String mResultValueKey = "result_value_key";
	private Button mSeeServerInfoBtn, mContinueBtn, mStopBtn;
	private TextView mCertNameTxtV, mIssuerNameTxtV, mErrMsgTxtV;
	private String mCertInfo, mErrorMsg;
	private XDetailData mXDetailData;
	private BlockerActivityResult mBlockerParam;
	
	/**
	 * Must run after setContentView, since it looks up views from that layout.
	 */
	private void initializeGUIComponent() {
		mSeeServerInfoBtn = (Button)findViewById(2131296695);
		mContinueBtn = (Button)findViewById(2131296692);
		mStopBtn = (Button)findViewById(2131296696);
		
		mCertNameTxtV = (TextView)findViewById(2131296691);
		mIssuerNameTxtV = (TextView)findViewById(2131296694);
		mErrMsgTxtV = (TextView)findViewById(2131296693);
		
		mSeeServerInfoBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onSeeServerBtnClick(v);
			}
		});
		
		mContinueBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onContinueBtnClick(v);
				// The result is set before finish, so the blocker copy is released only after it
				// carries the answer.
				finish();
			}
		});
		
		mStopBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				onStopBtnClick(v);
				finish();
			}
		});
	}
	
	private void onContinueBtnClick(View v) {
		Intent intent = new Intent();
		
		// 0 under mResultValueKey means continue and pairs with RESULT_OK; Stop sends -1 with
		// RESULT_CANCELED.
		intent.putExtra(mResultValueKey, 0);
		
		mBlockerParam.setBlockerResult(RESULT_OK, intent);
	}
	
	private void onSeeServerBtnClick(View v) {
		Intent intet = new Intent(VerifyErrorWindow.this, XecureLannoTixDetailInfo.class);
		
		// No location extra is sent, so the detail screen falls back to location 101.
		intet.putExtra(XecureLannoTixDetailInfo.mParsedXDetailDataKey, mXDetailData.getValueArray());
		
		startActivity(intet);		
	}
	
	private void onStopBtnClick(View v) {
		Intent intent = new Intent();
		
		intent.putExtra(mResultValueKey, -1);
		
		mBlockerParam.setBlockerResult(RESULT_CANCELED, intent);
	}
	
	@Override
	public void finish()
	{
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam); // Blocker 복사본 삭제
		super.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(2131493007);
		setFeatureDrawable(Window.FEATURE_LEFT_ICON, getResources().getDrawable(2131230891));
		
		initializeGUIComponent();
		
		Intent intent = getIntent();
		mCertInfo = intent.getStringExtra(mCertInfoKey);
		mErrorMsg = intent.getStringExtra(mErrorMsgKey);

		// Only the first parsed entry is used; the name label takes its field 7 and the issuer
		// label its field 4.
		mXDetailData = (XDetailData)XDetailDataParser.parse(mCertInfo, 0).get(0);

		mBlockerParam = BlockerActivityUtil.getParam(this, intent);
		
		mCertNameTxtV.setText(mXDetailData.getValue(7));
		mIssuerNameTxtV.setText(mXDetailData.getValue(4));
		mErrMsgTxtV.setText(mErrorMsg);
	}
}
