/*
 * Contract shared by request and response messages: each renders itself as a Bundle or as JSON,
 * and refills its fields from a parsed JSONObject.
 */
package kr.or.alvivik.openauth;

import android.os.Bundle;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public interface MsgBaseMsg extends Serializable {
	public Bundle getBundle();
	public JSONObject getJSONObject() throws JSONException;
	public String getJSONString() throws JSONException;
	public String getMsgType();
	public void setJSONObject(JSONObject jsonObject) throws KFTCBioOpenException, JSONException ;
}
