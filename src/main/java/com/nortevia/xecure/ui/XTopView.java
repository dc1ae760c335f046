/*
 * Header view used atop dialog-style screens: it inflates its layout and fills a subject,
 * description, icon and OK button from unprefixed XML attributes. Text attributes starting with
 * "@" are looked up as resource names, others are shown as written. setSubject and setDescription
 * stay public so screens can change the text later, for example to show a verification error.
 */
package com.nortevia.xecure.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.or.alvivik.openauth.R;

public class XTopView extends LinearLayout {

	public XTopView(final Context context , final AttributeSet attrs) {
		super(context, attrs);
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(2131493012, this, false));
		
		// Attributes are read with a null namespace, so they must be written without a prefix in
		// the layout XML.
		final String subject = attrs.getAttributeValue(null, "subject");
		final String description = attrs.getAttributeValue(null, "description");
		// A missing icon yields -1, which setIcon ignores, keeping the layout's image.
		final int icon = attrs.getAttributeResourceValue(null, "icon", -1);
		final String button = attrs.getAttributeValue(null, "button_text");
		
		setSubject(subject);
		setDescription(description);
		setIcon(icon);
		setButton(button);
		
		// empty_text, which also holds the subject, takes initial focus.
		findViewById(R.id.empty_text).requestFocus();
	}

	// "@"로 시작하면 리소스 이름으로 보고 해당 문자열을 찾는다.
	private String getString(String name){
		final String prefix = "@";
		String attrString;
		if(name == null || "".equals(name)){
			attrString = "";
		}else if(name.charAt(0) == prefix.charAt(0)){
		    final int id = getResources().getIdentifier(name.substring(prefix.length()), null, getContext().getPackageName());
			attrString = getResources().getString(id);
		}else{
			attrString = name;
		}
		return attrString;
	}
	
	public void setSubject(String subject){
		final TextView mSubject = (TextView)findViewById(R.id.empty_text);
		mSubject.setText(getString(subject));
	}

	public void setDescription(String description){
		final TextView mDescription = (TextView)findViewById(R.id.xecure_dialog_top_view_description);
		mDescription.setText(getString(description));
	}

	private void setIcon(int resourceId){
		final ImageView mIcon = (ImageView)findViewById(R.id.xecure_dialog_top_view_icon);
		if(resourceId > 0){
			mIcon.setImageResource(resourceId);
		}
	}

	private void setButton(String buttonText){
		final Button mButton = (Button)findViewById(R.id.xecure_dialog_ok_button);
		// Without button text the button is made INVISIBLE, so it keeps its layout space.
		if(buttonText == null || "".equals(buttonText)){
			mButton.setVisibility(INVISIBLE);
		}else{
			mButton.setText(getString(buttonText));
		}
	}
}
