/*
 * Base for response messages, carrying msgType plus the rspCode that MsgController compares with
 * "0000" to decide success; both values go into the Bundle and JSON forms.
 */
package kr.or.alvivik.openauth;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MsgBaseRespMsg implements MsgBaseMsg {
	// 객체변수
	public String msgType;
	public String rspCode;

	// 메소드
	public MsgBaseRespMsg(String msgType) {
		this.msgType = msgType;
	}

	public MsgBaseRespMsg(String msgType, String rspCode) {
		this.msgType = msgType;
		this.rspCode = rspCode;
	}

	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("msgType", msgType);
		bundle.putString("rspCode", rspCode);
		return bundle;
	}

	public JSONObject getJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("msgType", msgType);
		jsonObject.put("rspCode", rspCode);
		return jsonObject;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getRspCode() {
		return rspCode;
	}

	public void setJSONObject(JSONObject jsonObject) throws JSONException {
		msgType = jsonObject.getString("msgType");
		// rspCode is mandatory when parsing: a missing key or a JSON null throws, so every
		// response that parses has a non-null code for the success check.
		if (jsonObject.has("rspCode") && !jsonObject.isNull("rspCode"))
			rspCode = jsonObject.getString("rspCode");
		else
			throw new JSONException("rspCode is null");
	}

  public void setRspCode(String rspCode)
  {
    this.rspCode = rspCode;
  }
}
