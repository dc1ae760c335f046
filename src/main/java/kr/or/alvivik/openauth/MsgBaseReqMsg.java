/*
 * Base for request messages, holding only msgType and writing it as the single entry of the Bundle
 * and JSON forms; subclasses add their own fields to these forms.
 */
package kr.or.alvivik.openauth;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MsgBaseReqMsg implements MsgBaseMsg {
	// 객체변수
	public String msgType;

	// 메소드
	public MsgBaseReqMsg(String msgType) {
		this.msgType = msgType;
	}

	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("msgType", msgType);
		return bundle;
	}

	public JSONObject getJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("msgType", msgType);
		return jsonObject;
	}

	public String getMsgType() {
		return msgType;
	}

  public void setJSONObject(JSONObject jsonObject)
    throws KFTCBioOpenException, JSONException {
    // getString throws JSONException when msgType is missing.
    msgType = jsonObject.getString("msgType");
  }
}
