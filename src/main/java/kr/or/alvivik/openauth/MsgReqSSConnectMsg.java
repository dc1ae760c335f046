package kr.or.alvivik.openauth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *  핸드쉐이킹 요청 메시지 (reqSSConnect)
 * </pre> 
 */
public class MsgReqSSConnectMsg extends MsgBaseReqMsg {

	/** 요청기관 코드 */
	private String reqOrgCode;
	
	/** Client Nonce */
	private String nonceC;
	
	/**
	 * 기본 생성자
	 */
	public MsgReqSSConnectMsg() {
		// Message type for the handshake request sent before the other messages.
		super("reqSSConnect");
	}
	
	/**
	 * 생성자 
	 * @param reqOrgCode 요청기관코드
	 * @param nonceC 클라이언트 난수 문자열
	 */
	public MsgReqSSConnectMsg(String reqOrgCode, String nonceC) {
		// Both values are stored as given; nonceC is not generated or checked here.
		super("reqSSConnect");
		this.reqOrgCode = reqOrgCode;
		this.nonceC = nonceC;
	}

	/**
	 * 메시지 JSONObject 리턴
	 */
	public JSONObject getJSONObject() throws JSONException {
		// Only two fields are added to the base object for this message.
		JSONObject jsonObject = super.getJSONObject();
		jsonObject.put("reqOrgCode", this.getReqOrgCode());
		jsonObject.put("nonceC", this.getNonceC());
		return jsonObject;
	}

	
	/**
	 * 메시지 JSONString 리턴
	 */
	public String getJSONString() throws JSONException {
		return this.getJSONObject().toString();
	}

	/**
	 * 메시지 JSONObject 설정
	 */
	public void setJSONObject(JSONObject jsonObject) throws KFTCBioOpenException, JSONException {
		
		// Unlike the response messages, both fields here are required and a missing or null one
		// raises KFTCBioOpenException.
		super.setJSONObject(jsonObject);

		// reqOrgCode - 요청기관 코드		
		if ( jsonObject.has("reqOrgCode") && !jsonObject.isNull("reqOrgCode") )
			this.setReqOrgCode(jsonObject.getString("reqOrgCode"));
		else
			throw new KFTCBioOpenException("reqOrgCode is null");

		// nonceC - 클라이언트 난수 문자열
		if ( jsonObject.has("nonceC") && !jsonObject.isNull("nonceC") )
			this.setNonceC(jsonObject.getString("nonceC"));
		else
			throw new KFTCBioOpenException("nonceC is null");

	}

	/**
	 * setter, getter
	 */
	public String getReqOrgCode() {
		return reqOrgCode;
	}
	public void setReqOrgCode(String reqOrgCode) {
		this.reqOrgCode = reqOrgCode;
	}
	public String getNonceC() {
		return nonceC;
	}
	public void setNonceC(String nonceC) {
		this.nonceC = nonceC;
	}
}
