/*
 * Parses a JSON string into the concrete message object whose class is registered for its msgType
 * value. getInstance creates a wrapper, and makeJSONObject looks the type up in CLASS_MAP, creates
 * that class reflectively and lets it fill itself through setJSONObject. The result is stored on
 * the wrapper and also in a static field, so getMessage returns whichever message was parsed most
 * recently. MsgController reads that field right after calling getInstance. Every failure, whether
 * reflective or from parsing, surfaces as a JSONException.
 */
package kr.or.alvivik.openauth;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgBaseMessage implements Serializable {
	/**
	 * Maps each wire msgType to its class; request and response types share one map, so a value
	 * such as "rspFIAAuth" selects the response class.
	 */
	private static Map<String, Class<? extends MsgBaseMsg>> CLASS_MAP = new HashMap<String, Class<? extends MsgBaseMsg>>();
	static {
		CLASS_MAP.put("reqSSConnect", MsgReqSSConnectMsg.class);
		CLASS_MAP.put("reqFIAReg", MsgReqFIARegMsg.class);
		CLASS_MAP.put("reqFIAAuth", MsgReqFIAAuthMsg.class);
		CLASS_MAP.put("reqFIARevoke", MsgReqFIARevokeMsg.class);

		CLASS_MAP.put("rspSSConnect", MsgRspSSConnectMsg.class);
		CLASS_MAP.put("rspFIAReg", MsgRspFIARegMsg.class);
		CLASS_MAP.put("rspFIAAuth", MsgRspFIAAuthMsg.class);
		CLASS_MAP.put("rspFIARevoke", MsgRspFIARevokeMsg.class);
	}
	// 객체변수
	private static MsgBaseMsg message = null;
	private MsgBaseMsg instanceMessage = null;

	// 메소드
	public static MsgBaseMessage getInstance(String jsonString) throws JSONException {
		MsgBaseMessage msgBaseMessage = new MsgBaseMessage();
		msgBaseMessage.makeJSONObject(new JSONObject(jsonString));
		return msgBaseMessage;
	}

	private void makeJSONObject(JSONObject jsonObject) throws JSONException {
		MsgBaseMsg msg = null;
		Iterator<String> it = CLASS_MAP.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			// getString throws JSONException when msgType is absent, so such input fails here
			// rather than at the null check below.
			if (key.equals(jsonObject.getString("msgType"))) {
				@SuppressWarnings("unchecked")
				Class<MsgBaseMsg> classMsg = (Class<MsgBaseMsg>) CLASS_MAP.get(key);
				try {
					msg = classMsg.newInstance();
					Method method = classMsg.getDeclaredMethod("setJSONObject", JSONObject.class);
					method.invoke(msg, jsonObject);
				} catch (Exception e) {
					// Exceptions thrown inside setJSONObject arrive wrapped in
					// InvocationTargetException; a JSONException cause is rethrown as is, and any
					// other cause becomes a new JSONException.
					if (e instanceof InvocationTargetException) {
						if (e.getCause() == null) {
							throw new JSONException(e.toString());
						} else {
							if (e.getCause() instanceof JSONException) {
								throw (JSONException) e.getCause();
							} else {
								throw new JSONException(e.getLocalizedMessage());
							}
						}
					} else if (e instanceof JSONException) {
						throw (JSONException) e;
					} else {
						throw new JSONException(e.toString());
					}
				}
				break;
			}
		}
		// msg is still null only when no key equalled msgType.
		if (msg == null) {
			throw new JSONException("not defined JSON message");
		}
		instanceMessage = msg;
		message = msg;
	}

	public String getJSONString() throws JSONException {
		return instanceMessage.getJSONString();
	}

	public String getMessageName() {
		return instanceMessage.getMsgType();
	}

	public static MsgBaseMsg getMessage() {
		return message;
	}
}
