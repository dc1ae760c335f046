/*
 * Collects a password of at least eight characters and returns it as a String extra under
 * mPasswordKey through the BlockerActivityResult, or returns 0 on cancel. Both paths end in
 * finish, which releases the blocker state.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.tnkfactory.ad.R;

public class EnvelopInputPassword extends Activity 
{
	public static final String mPasswordKey = "input_password_password_key";
	public static final int mInputPasswordDialogID = 74000;
	
	private String mPassword;
	private BlockerActivityResult mBlockerParam;
	
	@Override
	public void finish() {
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		
		super.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_envelop_password);
		
		mBlockerParam = BlockerActivityUtil.getParam(this, this.getIntent());
		
		final Button ok = (Button)findViewById(R.id.password_btn_ok);
		final Button cancel = (Button)findViewById(R.id.password_btn_cancel);	
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v)
			{
				onOKButtonClick(v);
				
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v)
			{
				// Cancel reports 0 and attaches no data.
				mBlockerParam.setBlockerResult(0);
				
				finish();
			}
		});		
	}
	
	private void onOKButtonClick(View v) {
		TextView password = (TextView)findViewById(R.id.envelop_img_password);
		mPassword = password.getText().toString();
		int length = 0;
		if(mPassword != null) {
			length = mPassword.length();
		}
		
		// A shorter entry, including an empty one, only shows a toast and keeps the screen open;
		// seven characters are refused, while eight are accepted.
		if((length < 8)) {
			Toast.makeText(this, R.string.error_password_length_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent data = new Intent();
		data.putExtra(mPasswordKey, mPassword);

		mBlockerParam.setBlockerResult(Activity.RESULT_OK, data);
		
		finish();
	}	
}
