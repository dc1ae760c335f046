/*
 * Lists the fields of one certificate and verifies the certificate in the background. onCreate
 * builds the key/value list from the string array in the intent, then posts a VerifyCertTask 200
 * ms later. The task spins the icon while CertMgr.verifyCert runs off the UI thread, then shows a
 * status icon and message for the result. Tapping a row toggles its value between one ellipsized
 * line and full wrapped text.
 */
package com.nortevia.xecure.ui.crypto;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.tnkfactory.ad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XecureLannoTixDetailInfo extends ListActivity
{
	public static final int mXecureLannoTixDetailInfoID = 73000; // XecureLannoTixDetailInfo Window ID
	public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
	public static final String mCertLocationKey = "cert_location_key";
	
	private XDetailData mCertDataInfo;
	private int mCertLocation;
	private CertMgr mCertMgr = CertMgr.getInstance();
	private void setData() {
		String[] certData = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
		mCertDataInfo = new XDetailData(certData, 0);
		// Falls back to 101 when the caller sends no location, as VerifyErrorWindow does.
		mCertLocation = getIntent().getIntExtra(mCertLocationKey, 101);
		
		TextView textView = (TextView)findViewById(2131296537);
		textView.setText(mCertDataInfo.getValue(7));
				
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		// The loop starts at 1, so field 0 is never listed, and null or empty fields are dropped.
		// For example, a 10-field array with fields 5 and 6 empty gives 7 rows.
		for (int i = 1; i < certData.length; i++)
			if ((mCertDataInfo.getValue(i) != null) && (!"".equals(mCertDataInfo.getValue(i)))) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("keyText", mCertDataInfo.getKeyText(i));
				item.put("valueText", mCertDataInfo.getValue(i));
				list.add(item);
			}

		// Each map's keyText and valueText fill the row's two text views in that order.
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				2131492932,
				new String[]{"keyText", "valueText"},
				new int[]{2131296521, 2131296690});
		setListAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(2131492931);
		
		setData();
		
		Handler handler =  new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	new VerifyCertTask().execute();        	       	
			}
        };        
        
        // The 200 ms delay means verification starts after onCreate has returned rather than
        // during it.
        handler.postDelayed(runnable, 200);
        
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		LinearLayout ll = (LinearLayout)v;
		// This assumes the row is a LinearLayout whose second child is the value text view.
		TextView valueTextView = (TextView)ll.getChildAt(1);
		
		// An END ellipsis marks a collapsed row, which expands to multiple lines; an expanded row
		// collapses back to one ellipsized line.
		if(TextUtils.TruncateAt.END.equals(valueTextView.getEllipsize())) {
			valueTextView.setSingleLine(false);
			valueTextView.setEllipsize(null);
		}
		else {
			valueTextView.setSingleLine(true);
			valueTextView.setEllipsize(TextUtils.TruncateAt.END);
		}
	}
	
	private class VerifyCertTask extends AsyncTask<Void, Void, Integer> {
		
		private ImageView iconView;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			iconView = (ImageView)findViewById(R.id.icon);			
			iconView.setImageResource(2131231005);
			Animation rotate = AnimationUtils.loadAnimation(XecureLannoTixDetailInfo.this, R.anim.xs_rotate);
			iconView.startAnimation(rotate);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Field 7, the value shown as the title, identifies the certificate to verify.
			return mCertMgr.verifyCert(mCertLocation, 3, mCertDataInfo.getValue(7), 0);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			int verifyResult = result.intValue();
			String verifyString = "";
			String descString = "";
			
			iconView = (ImageView)findViewById(R.id.icon);
			TextView header = (TextView)findViewById(2131296637);
			TextView message = (TextView)findViewById(2131296638);
			
			// Results 0 and 1 show the success icon and texts. Result 2 changes only the icon and
			// leaves the texts unchanged. Any other result shows the error text from a new
			// XCoreUtil's lastErrMsg.
			if( verifyResult == 0 || verifyResult == 1 ) {
				iconView.setImageResource(2131230892);
				verifyString = getString(2131624054);
				descString = getString(2131624055);
				header.setText(verifyString);
				message.setText(descString);
			}
			else if( verifyResult == 2) {
				iconView.setImageResource(2131230893);
			}
			else {
				iconView.setImageResource(2131230891);
				verifyString = getString(2131624051);
				XCoreUtil core = new XCoreUtil();
				
				descString = core.lastErrMsg();
				
				header.setText(verifyString);
				message.setText(descString);
			}
			
			// Reached in every branch, so the icon always stops spinning.
			iconView.clearAnimation();
			super.onPostExecute(result);
		}
	}
}
