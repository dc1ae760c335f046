/*
 * Parses the deregistration answer. It adds no field of its own, so both JSON directions are the
 * base class's.
 */
package kr.or.alvivik.openauth;

import org.json.JSONException;
import org.json.JSONObject;

/** Deregistration answer (rspFIARevoke): the result code only. */
public class MsgRspFIARevokeMsg extends MsgBaseRespMsg {
    public MsgRspFIARevokeMsg() {
        // The message name is passed to the base class.
        super("rspFIARevoke");
    }

    public String getJSONString() throws JSONException {
        return getJSONObject().toString();
    }

    /** Declared here: MsgBaseMessage looks it up with getDeclaredMethod. */
    public void setJSONObject(JSONObject jsonObject) throws JSONException {
        super.setJSONObject(jsonObject);
    }
}
