/*
 * Asks the user for a VID and returns it to the caller through BlockerActivityUtil. OK with text
 * returns the text's bytes under "vid_key" with RESULT_OK; with an empty field it shows a prompt
 * in the top view and stays open. Back returns RESULT_CANCELED with an empty string under the same
 * key, so callers get a byte array on success and a String on cancel. The overridden finish()
 * hands the stored result on before closing.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;

public class XecureSmartInputVID extends Activity {
	//액티비티 입력변수
	public static final int mXecureSmartInputVidID         = 80000;
	public static final String mXecureSmartInputVidKey     = "xecure_smart_input_vid_key";	
	
	/**
	 * Read from the launching Intent in onCreate; each exit path stores its result here before
	 * calling finish().
	 */
	private BlockerActivityResult mBlockerParam;
	
	/**
	 * 확인버튼 클릭
	 * @param v OK버튼
	 */
	private void onOKButtonClick(View v){
		XTopView myxTopView = (XTopView)findViewById(2131296678);
		TextView vidEditText = (TextView)findViewById(2131296697);

		String userVid = null;	
		userVid = vidEditText.getText().toString();
		// An empty entry keeps the screen open with a prompt, so an empty VID is never returned
		// with RESULT_OK.
		if( userVid.length() == 0){
			myxTopView.setDescription(getString(2131624341));
			return;
		}
		
			Intent dataIntent = new Intent(this, XecureSmartInputVID.class);
			// getBytes uses the platform default charset.
			dataIntent.putExtra("vid_key", userVid.getBytes());
			mBlockerParam.setBlockerResult(Activity.RESULT_OK, dataIntent);
			finish();
		
	}
	
	@Override
	public void finish() {
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}	
	
	@Override
	public void onBackPressed() {
		Intent dataIntent = new Intent(this, XecureSmartInputVID.class);
		// Replaces the default back behaviour so the caller still receives a result, with
		// RESULT_CANCELED.
		dataIntent.putExtra("vid_key", "");
		mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, dataIntent);
		finish();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent theIntent = getIntent();
        // Taken before the layout is set, so the parameter is ready before any button can be
        // pressed.
        mBlockerParam = BlockerActivityUtil.getParam(this, theIntent);

	    setContentView(2131492947);
	    
	    Button okButton = (Button)findViewById(2131296676);
	    okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOKButtonClick(v);
			}
		});	   	    
	}
}
