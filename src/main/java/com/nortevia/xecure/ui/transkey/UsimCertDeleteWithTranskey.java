/*
 * Shows the details of a USIM certificate chosen by the caller and collects its password through
 * the TransKeyUtil keypad. Keypad results reach it through onActivityResult. setTransKeyResult
 * keeps a copy of the plain bytes, and doNext then runs the OK check and resets that copy. Only
 * the byte-array callback stores anything; the string callback is empty.
 */
package com.nortevia.xecure.ui.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.usim.SmartUsimParcelable;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.tnkfactory.ad.R;

import lannotix.SmartUsimHandle;

public class UsimCertDeleteWithTranskey extends Activity implements TransKeyResultInterface{

	/**
	 * Intent extra holding the string array parsed into XDetailData: index 0 is the type code, and
	 * indexes 2, 5 and 6 are the lines shown.
	 */
	public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
	public static final int mXecureSmartDeleteCertoUsimID = 140000;

	/* private member */
	
	private int mCertPosition = -1;

	private XDetailData mSelectedData;
	XTopView mTopView = null;
	
	/**
	 * Password bytes copied from the keypad result; reset in doNext after every result and in
	 * onBackPressed.
	 */
	private byte[] mSmartPassword = null;
	/**
	 * Indexes into the parsed data for the title and the two detail lines.
	 */
	private int mDetailDataCertSubjectKey = 2;
	private int mDetailDataCertIssuerKey = 6;
	private int mDetailDataCertToKey = 5;
	
	private SmartUsimHandle mSmartUsim;
	
	private TransKeyUtil mTransKeyUtil = new TransKeyUtil();
	
	private final int[] mTransKeyTextIds = { R.id.usim_certificate_delete_password_input };
	private final int[] mTransKeyTextStrings = { R.string.password };
	private final int[] mTransKeyMaxLength = { 150 };
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.usim_certificate_delete);
		
		Intent intent = getIntent();
		
		SmartUsimParcelable parelable = intent.getParcelableExtra("SmartUsim");
		
		parelable.getSmartUsim();
		
		// Defaults to 0 when the caller gives no position.
		mCertPosition = intent.getIntExtra("Position", 0);
		
		String[] detailData = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
		mSelectedData = new XDetailData(detailData, 4);
		
		ImageView imageview = (ImageView) findViewById(R.id.icon);
		TextView textview = (TextView) findViewById(R.id.main_text);
		TextView subTextView1 = (TextView) findViewById(R.id.sub_text1);
		TextView subTextView2 = (TextView) findViewById(R.id.sub_text2);
		
		// Any type code other than "0", "1" or "2" keeps the layout's icon.
		if ("0".equals(mSelectedData.getValue(0)))
			imageview.setImageResource(R.drawable.type_digital_id_icon_personal);
		else if ("1".equals(mSelectedData.getValue(0)))
			imageview.setImageResource(R.drawable.type_digital_id_icon_business);
		else if ("2".equals(mSelectedData.getValue(0)))
			imageview.setImageResource(R.drawable.type_digital_id_icon_virtual);
		
		textview.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
		subTextView1.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
		subTextView2.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));
		
		Button button = (Button) findViewById(R.id.button_1);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});
		
		// One field, no pad types, and no random value set on the util.
		mTransKeyUtil.setMTransKey(this, mTransKeyTextIds, mTransKeyTextStrings, mTransKeyMaxLength, null);
	}
	
	/**
	 * Called from the button and from doNext with a null view; with no stored bytes it shows the
	 * empty-password message.
	 */
	private void onOKButtonClick(View view) {
		boolean inputValue = false;
		mTopView = (XTopView)findViewById(R.id.type_digital_id_top_view);
		EditText passwordEdit = (EditText)findViewById(R.id.usim_certificate_delete_password_input);
		
		if (mSmartPassword == null || mSmartPassword.length == 0)
			inputValue = true;

		if (inputValue == true) {
			// 비밀번호를 입력해 주십시요.
			mTopView.setDescription(this.getString(R.string.password_not_empty));
		} else {
			new Intent();
		}

	}

	/**
	 * The util ignores request codes below its base, so only keypad results are acted on.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mTransKeyUtil.transKeyActivityResult(this, requestCode, resultCode, data, mTransKeyTextIds);
	}

	public void onBackPressed() {
		XUtil.resetByteArray(mSmartPassword);
		super.onBackPressed();
	}

	@Override
	public void setTransKeyResult(int requestCode, String encryptedData) {
	}

	@Override
	public void setTransKeyResult(int requestCode, byte[] password) {
		// Only field index 0 is kept, and a null result leaves the old value. The bytes are cloned
		// because the util zeroes its array after doNext.
		if(requestCode == 0) {
			if(password != null)
				mSmartPassword = password.clone();
		}
	}

	@Override
	public void doNext() {
		if(mTransKeyUtil.isResultsNotEmpty(mSmartPassword) == true) {
			onOKButtonClick(null);
		}
		
		// The stored bytes are passed to XUtil.resetByteArray after every keypad result, whether
		// or not the OK check ran.
		XUtil.resetByteArray(mSmartPassword);
	}

}
