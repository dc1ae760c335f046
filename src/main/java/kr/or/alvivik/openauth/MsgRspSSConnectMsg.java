/*
 * Moves the server nonce between JSON and a field. setJSONObject reads it after the base fields,
 * and getJSONObject adds it back beside them.
 */
package kr.or.alvivik.openauth;

import org.json.JSONException;
import org.json.JSONObject;

/** Handshake answer (rspSSConnect): the server nonce. */
public class MsgRspSSConnectMsg extends MsgBaseRespMsg {
    private String nonceS;

    public MsgRspSSConnectMsg() {
        super("rspSSConnect");
    }

    public JSONObject getJSONObject() throws JSONException {
        JSONObject jsonObject = super.getJSONObject();
        // JSONObject.put with a null value removes the name, so an unset nonce is left out of the
        // JSON.
        jsonObject.put("nonceS", nonceS);
        return jsonObject;
    }

    public String getJSONString() throws JSONException {
        return getJSONObject().toString();
    }

    /** Declared here: MsgBaseMessage looks it up with getDeclaredMethod. */
    public void setJSONObject(JSONObject jsonObject) throws JSONException {
        super.setJSONObject(jsonObject);
        // An absent or JSON-null nonceS leaves the field as it was, which is null on a new object.
        if (jsonObject.has("nonceS") && !jsonObject.isNull("nonceS"))
            nonceS = jsonObject.getString("nonceS");
    }

    public String getNonceS() {
        return nonceS;
    }
}
