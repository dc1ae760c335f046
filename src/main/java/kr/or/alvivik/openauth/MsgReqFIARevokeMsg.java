package kr.or.alvivik.openauth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인증서 폐기 요청 메시지 (reqFIARevoke)
 */
public class MsgReqFIARevokeMsg extends MsgBaseReqMsg {

	/** 요청기관 코드 */
	private String reqOrgCode;

	/** 디바이스 아이디 */
	private String deviceId;
	
	/** 디바이스 OS 정보 */
	private String deviceOS;
	
	/** 서비스 거래 ID  */
	private String svcTrid;

	/** 서비스 코드 */
	private String svcCode;
	
	/** 인증 기술 코드 */
	private String authTechCode;
	
	/** 인증 토큰 */
	private String authToken;

	/** 사용자 서명 데이터 */
	private String userSignData; 
	
	/** App 서명 정보 */
	private String appSignData; 
	
	/**
	 * 기본 생성자
	 */
	public MsgReqFIARevokeMsg() {
		// Message type for the revoke request; both constructors must use this same string.
		super("reqFIARevoke");
	}
	
	/**
	 * 생성자 
	 * @param reqOrgCode 요청기관 코드
	 * @param deviceId 디바이스 아이디
	 * @param deviceOS 디바이스 OS 정보
	 * @param svcTrid 서비스 거래 ID
	 * @param svcCode 서비스 코드
	 * @param authTechCode 인증기술 코드
	 * @param authToken 인증 토큰
	 * @param userSignData 사용자 서명 데이터
	 * @param appSignData App 서명 정보
	 */
	public MsgReqFIARevokeMsg(String reqOrgCode, String deviceId, String deviceOS, String svcTrid, String svcCode,
			String authTechCode, String authToken, String userSignData, String appSignData) {
		// Nine fields are stored unchecked; presence is only enforced when parsing JSON.
		super("reqFIARevoke");
		this.reqOrgCode = reqOrgCode;
		this.deviceId = deviceId;
		this.deviceOS = deviceOS;
		this.svcTrid = svcTrid;
		this.svcCode = svcCode;
		this.authTechCode = authTechCode;
		this.authToken = authToken;
		this.userSignData = userSignData;
		this.appSignData = appSignData;
	}

	/**
	 * 메시지 JSONObject 리턴
	 */
	public JSONObject getJSONObject() throws JSONException {
		// Base fields are placed first and this class adds its own keys on top.
		JSONObject jsonObject = super.getJSONObject();
		jsonObject.put("reqOrgCode", this.getReqOrgCode());
		jsonObject.put("deviceId", this.getDeviceId());
		jsonObject.put("deviceOS", this.getDeviceOS());
		// The field is named svcTrid but the JSON key is svcTrId, matching the other request
		// messages; keep the key spelling when renaming.
		jsonObject.put("svcTrId", this.getSvcTrid());
		jsonObject.put("svcCode", this.getSvcCode());
		jsonObject.put("authTechCode", this.getAuthTechCode());
		jsonObject.put("authToken", this.getAuthToken());
		jsonObject.put("userSignData", this.getUserSignData());
		jsonObject.put("appSignData", this.getAppSignData());
		return jsonObject;
	}


	/**
	 * 메시지 JSONString 리턴
	 */
	public String getJSONString() throws JSONException {
		// Serializes a newly built object on each call.
		return this.getJSONObject().toString();
	}

	/**
	 * 메시지 JSONObject 설정
	 */
	public void setJSONObject(JSONObject jsonObject) throws KFTCBioOpenException, JSONException {
		
		// Base parsing runs first; any missing field below throws after earlier setters have
		// already run.
		super.setJSONObject(jsonObject);
		
		// reqOrgCode - 요청기관 코드			
		if ( jsonObject.has("reqOrgCode") && !jsonObject.isNull("reqOrgCode") )
			this.setReqOrgCode(jsonObject.getString("reqOrgCode"));
		else
			throw new KFTCBioOpenException("reqOrgCode is null");

		// deviceId - 디바이스 아이디
		if ( jsonObject.has("deviceId") && !jsonObject.isNull("deviceId") )
			this.setDeviceId(jsonObject.getString("deviceId"));
		else
			throw new KFTCBioOpenException("deviceId is null");

		// deviceOS - 디바이스 OS 정보
		if ( jsonObject.has("deviceOS") && !jsonObject.isNull("deviceOS") )
			this.setDeviceOS(jsonObject.getString("deviceOS"));
		else
			throw new KFTCBioOpenException("deviceOS is null");

		// svcTrid - 서비스 거래 ID
		if ( jsonObject.has("svcTrId") && !jsonObject.isNull("svcTrId") )
			this.setSvcTrid(jsonObject.getString("svcTrId"));
		else
			throw new KFTCBioOpenException("svcTrId is null");

		// svcCode - 서비스 코드
		if ( jsonObject.has("svcCode") && !jsonObject.isNull("svcCode") )
			this.setSvcCode(jsonObject.getString("svcCode"));
		else
			throw new KFTCBioOpenException("svcCode is null");

		// authTechCode - 인증기술 코드
		if ( jsonObject.has("authTechCode") && !jsonObject.isNull("authTechCode") )
			this.setAuthTechCode(jsonObject.getString("authTechCode"));
		else
			throw new KFTCBioOpenException("authTechCode is null");

		// authToken - 인증 토큰
		if ( jsonObject.has("authToken") && !jsonObject.isNull("authToken") )
			this.setAuthToken(jsonObject.getString("authToken"));
		else
			throw new KFTCBioOpenException("authToken is null");

		// userSignData - 사용자 서명 데이터
		if ( jsonObject.has("userSignData") && !jsonObject.isNull("userSignData") )
			this.setUserSignData(jsonObject.getString("userSignData"));
		else
			throw new KFTCBioOpenException("userSignData is null");

		// appSignData - App 서명 정보
		if ( jsonObject.has("appSignData") && !jsonObject.isNull("appSignData") )
			this.setAppSignData(jsonObject.getString("appSignData"));
		else
			throw new KFTCBioOpenException("appSignData is null");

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


	public String getDeviceId() {
		return deviceId;
	}


	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	public String getDeviceOS() {
		return deviceOS;
	}


	public void setDeviceOS(String deviceOS) {
		this.deviceOS = deviceOS;
	}


	/**
	 * The accessor follows the field name svcTrid, not the JSON key svcTrId.
	 */
	public String getSvcTrid() {
		return svcTrid;
	}


	public void setSvcTrid(String svcTrid) {
		this.svcTrid = svcTrid;
	}


	public String getSvcCode() {
		return svcCode;
	}


	public void setSvcCode(String svcCode) {
		this.svcCode = svcCode;
	}


	public String getAuthTechCode() {
		return authTechCode;
	}


	public void setAuthTechCode(String authTechCode) {
		this.authTechCode = authTechCode;
	}


	public String getAuthToken() {
		return authToken;
	}


	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}


	public String getUserSignData() {
		return userSignData;
	}


	public void setUserSignData(String userSignData) {
		this.userSignData = userSignData;
	}


	public String getAppSignData() {
		return appSignData;
	}


	public void setAppSignData(String appSignData) {
		this.appSignData = appSignData;
	}
}
