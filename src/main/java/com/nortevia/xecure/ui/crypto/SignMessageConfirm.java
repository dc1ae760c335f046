/*
 * Shows the plain message to be signed and reports confirmation through the blocker result
 * obtained from the launching intent. Pressing the button sets RESULT_OK and closes the screen.
 * finish releases the blocker copy without setting a result, so leaving any other way reports
 * nothing.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;

public class SignMessageConfirm extends Activity
{
	public static final int mSignMessageConfirmID = 70520; // SignMessageConfirm Window ID	
	public static final String mPlainMessageKey = "sign_message_confirm_plain_message_key";
	private BlockerActivityResult mBlockerParam;
	
	private void onClickTopButton() {
		mBlockerParam.setBlockerResult(RESULT_OK);
		finish();
	}
	
	private void setTopButtonListner() {
		final Activity activity = this;
		// The click is routed through the saved activity reference because this inside the
		// listener names the listener.
		Button topButton = (Button)findViewById(2131296676);
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SignMessageConfirm)activity).onClickTopButton();
			}
		});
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
		setContentView(2131492994);
		
		TextView msgText = (TextView)findViewById(2131296280);
		msgText.setText(getIntent().getStringExtra(mPlainMessageKey));
		
		mBlockerParam = BlockerActivityUtil.getParam(this, getIntent());
		
		setTopButtonListner();
	}	
}
