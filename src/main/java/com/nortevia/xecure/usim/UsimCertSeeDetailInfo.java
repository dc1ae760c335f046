/*
 * Lists every non-empty field of a certificate detail array as label/value rows, and lets each row
 * switch between one truncated line and its full text. onCreate sets the layout and calls setData.
 * setData builds XDetailData of type 4 from the intent, puts the field at index 2 in the header
 * and feeds the rows to a SimpleAdapter.
 */
package com.nortevia.xecure.usim;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nortevia.xecure.util.XDetailData;
import com.tnkfactory.ad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsimCertSeeDetailInfo extends ListActivity {
	public static final String mCertLocationKey = "cert_location_key";
	public static final String mParsedXDetailDataKey = "parsed_xdetail_data_key";
	public static final int mXecureLannoTixDetailInfoID = 73000;
	
	private XDetailData mCertDataInfo;
	
	
	private void setData() {
		String[] parsedXDetailData = getIntent().getStringArrayExtra(mParsedXDetailDataKey);
		mCertDataInfo = new XDetailData(parsedXDetailData, 4);
		
		TextView certSN = (TextView) findViewById(R.id.cert);
		certSN.setText((CharSequence) mCertDataInfo.getValue(2));
		
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		
		// Starts at 1, so the status field at index 0 is never listed; null or empty values are
		// skipped. Example: a 5-element array with index 3 empty gives rows for indexes 1, 2 and
		// 4, so index 2 shows both in the header and as a row.
		for(int i=1; i<parsedXDetailData.length; i++) {
			if(mCertDataInfo.getValue(i) == null || "".equals(mCertDataInfo.getValue(i))) {
				continue;
			}
			Map<String, String> curr = new HashMap<String, String>();
			curr.put("keyText", (String) mCertDataInfo.getKeyText(i));
			curr.put("valueText", (String) mCertDataInfo.getValue(i));
			data.add(curr);
		}
		
		// The two keys in each row map, in order, to R.id.valueName (label) and R.id.value
		// (value).
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.xsmart_xecure_fields_row,
				new String[] { "keyText", "valueText" },
				new int[] { R.id.valueName, R.id.value });
		setListAdapter(adapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.xsmart_usim_cert_detail);
		
		setData();
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// Assumes each row's root is a LinearLayout whose second child is the value TextView; a
		// different row layout would throw ClassCastException here.
		TextView valueTextView = (TextView) ((LinearLayout) v).getChildAt(1);
		TextUtils.TruncateAt curr = valueTextView.getEllipsize();
		// A row truncated at the end expands to full multi-line text. Any other state, including
		// no ellipsize at all, collapses to one line ending in an ellipsis.
		if(TextUtils.TruncateAt.END.equals(curr)) {
			valueTextView.setSingleLine(false);
			valueTextView.setEllipsize(null);
		} else {
			valueTextView.setSingleLine(true);
			valueTextView.setEllipsize(TextUtils.TruncateAt.END);
		}
	}
}
