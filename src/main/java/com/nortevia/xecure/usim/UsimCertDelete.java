/*
 * Shows a USIM certificate chosen by the caller and collects its USIM password. onCreate takes the
 * "SmartUsim" wrapper extra, the "Position" extra and the detail array, then fills the icon and
 * the subject, issuer and expiry views. It also wires the OK button to onOKButtonClick, which
 * rejects an empty password with a message on the top view.
 */
package com.nortevia.xecure.usim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XDetailData;
import com.tnkfactory.ad.R;

import lannotix.SmartUsimHandle;

public class UsimCertDelete extends Activity {
	public static final int mXecureSmartDeleteCertoUsimID = 140000;
	public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
	
	private int mCertPosition = -1;
	private SmartUsimHandle mSmartUsim;
	private XDetailData mSelectedData;
	XTopView mTopView =null;
	private byte[] mSmartPassword = null;
	
	/**
	 * Indexes for detail type 4 (subject 2, expiry 5, issuer 6), the same as on the other USIM
	 * certificate screens.
	 */
	private int mDetailDataCertSubjectKey = 2;
	private int mDetailDataCertIssuerKey = 6;
	private int mDetailDataCertToKey = 5;
	
	private void onOKButtonClick(View view) {
		mTopView =(XTopView) findViewById(R.id.top_view);
		EditText smart_password = (EditText) findViewById(R.id.smart_password);
		mSmartPassword = smart_password.getText().toString().getBytes();
		
		// An empty USIM password stops here, with only the alert text shown.
		if(mSmartPassword.length==0) {
			mTopView.setDescription(getString(R.string.alert_no_password));
			return;
		}
		
		 
		Intent intent = new Intent();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsmart_usim_cert_delete);

		Intent intent = getIntent();
		// getParcelableExtra returns null when "SmartUsim" is absent, and the next line would then
		// throw NullPointerException. The launching code must always put this extra.
		SmartUsimParcelable smartUsimPacel = (SmartUsimParcelable) intent.getParcelableExtra("SmartUsim");
		smartUsimPacel.getSmartUsim();
		// Defaults to 0 when "Position" is absent, which is indistinguishable from a real first
		// position.
		mCertPosition = (int)intent.getIntExtra("Position", 0); 		
		
		String[] parsedXDetailData = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
		mSelectedData = new XDetailData(parsedXDetailData, 4);

		// Cert Icon 
		ImageView certIconImageView = (ImageView) findViewById(R.id.icon);
		TextView cert = (TextView) findViewById(R.id.cert);
		TextView issuer = (TextView) findViewById(R.id.issuer);
		TextView valid = (TextView) findViewById(R.id.valid);

		// The same status-to-icon mapping as the other certificate screens. An unmatched status
		// keeps the layout's default icon.
		if("0".equals(mSelectedData.getValue(0))) {
			certIconImageView.setImageResource(R.drawable.xecure_icon_usim_on);
		} else if("1".equals(mSelectedData.getValue(0))) {
			certIconImageView.setImageResource(R.drawable.xecure_icon_usim_expiry);
		} else if("2".equals(mSelectedData.getValue(0))) {
			certIconImageView.setImageResource(R.drawable.xecure_icon_usim_off);
		}
		
		cert.setText((CharSequence) mSelectedData.getValue(mDetailDataCertSubjectKey));
		issuer.setText((CharSequence) mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
		valid.setText((CharSequence) mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));
		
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
}
