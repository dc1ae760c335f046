package kr.or.alvivik.openauth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *  인증서 등록 요청 메시지 (reqFIAReg)
 * </pre> 
 */
public class MsgReqFIARegMsg extends MsgBaseReqMsg {

	/** 요청기관 코드 */
	private String reqOrgCode;

	/** 디바이스 아이디 */
	private String deviceId;
	
	/** 디바이스 OS 정보 */
	private String deviceOS;
	
	/** 서비스 거래 ID  */
	private String svcTrId;

	/** 서비스 코드 */
	private String svcCode;
	
	/** 인증 기술 코드 */
	private String authTechCode;
	
	/** 등록 방법 코드 */
	private String regWayCode; 
	
	/** 등록 확인 토큰 */
	private String regConfToken; 
	
	/** 사용자 키 데이터 */
	private String userKData; 
	
	/** App 서명 정보 */
	private String appSignData;
	
	/** 인증서 등록 토큰 */
	private String certRegToken;
	
	/**
	 * 기본 생성자
	 */
	public MsgReqFIARegMsg() {
		// Message type for the registration request; both constructors pass the same string.
		super("reqFIAReg");
	}
	
	/**
	 * 생성자 
	 * @param reqOrgCode 요청기관 코드
	 * @param deviceId 디바이스 아이디
	 * @param deviceOS 디바이스 OS 정보
	 * @param svcTrId 서비스 거래 ID
	 * @param svcCode 서비스 코드
	 * @param authTechCode 인증기술 코드
	 * @param regWayCode 등록 방법 코드
	 * @param regConfToken 등록 확인 토큰
	 * @param userKData 사용자 키 데이터
	 * @param appSignData App 서명 정보
	 * @param certRegToken 인증서 등록 토큰
	 */
	public MsgReqFIARegMsg(String reqOrgCode, String deviceId, String deviceOS,
			String svcTrId, String svcCode, String authTechCode, String regWayCode,
			String regConfToken, String userKData, String appSignData, String certRegToken) {
		// Eleven fields are stored unchecked; a null here is later omitted from getJSONObject
		// output.
		super("reqFIAReg");
		this.reqOrgCode = reqOrgCode;
		this.deviceId = deviceId;
		this.deviceOS = deviceOS;
		this.svcTrId = svcTrId;
		this.svcCode = svcCode;
		this.authTechCode = authTechCode;
		this.regWayCode = regWayCode;
		this.regConfToken = regConfToken;
		this.userKData = userKData;
		this.appSignData = appSignData;
		this.certRegToken = certRegToken;
	}

	/**
	 * 메시지 JSONObject 리턴
	 */
	public JSONObject getJSONObject() throws JSONException {
	
		// Starts from the base object so the message type and base fields come first, then the
		// registration fields are added.
		JSONObject jsonObject = super.getJSONObject();
		jsonObject.put("reqOrgCode", this.getReqOrgCode());
		jsonObject.put("deviceId", this.getDeviceId());
		jsonObject.put("deviceOS", this.getDeviceOS());
		jsonObject.put("svcTrId", this.getSvcTrId());
		jsonObject.put("svcCode", this.getSvcCode());
		jsonObject.put("authTechCode", this.getAuthTechCode());
		// regWayCode, regConfToken, userKData and certRegToken are specific to registration and do
		// not appear in the auth message.
		jsonObject.put("regWayCode", this.getRegWayCode());
		jsonObject.put("regConfToken", this.getRegConfToken());
		jsonObject.put("userKData", this.getUserKData());
		jsonObject.put("appSignData", this.getAppSignData());
		jsonObject.put("certRegToken", this.getCertRegToken());
		return jsonObject;
	}


	/**
	 * 메시지 JSONString 리턴
	 */
	public String getJSONString() throws JSONException {
		// Rebuilds the object on every call rather than caching the string.
		return this.getJSONObject().toString();
	}

	/**
	 * 메시지 JSONObject 설정
	 */
	public void setJSONObject(JSONObject jsonObject) throws KFTCBioOpenException, JSONException {
		
		// Base parsing runs first; a missing field below then throws partway, leaving earlier
		// fields already overwritten.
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

		// svcTrId - 서비스 거래 ID
		if ( jsonObject.has("svcTrId") && !jsonObject.isNull("svcTrId") )
			this.setSvcTrId(jsonObject.getString("svcTrId"));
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

		// regWayCode - 등록 방법 코드
		if ( jsonObject.has("regWayCode") && !jsonObject.isNull("regWayCode") )
			this.setRegWayCode(jsonObject.getString("regWayCode"));
		else
			throw new KFTCBioOpenException("regWayCode is null");

		// regConfToken - 등록 확인 토큰
		if ( jsonObject.has("regConfToken") && !jsonObject.isNull("regConfToken") )
			this.setRegConfToken(jsonObject.getString("regConfToken"));
		else
			throw new KFTCBioOpenException("regConfToken is null");

		// userKData - 사용자 키 데이터
		if ( jsonObject.has("userKData") && !jsonObject.isNull("userKData") )
			this.setUserKData(jsonObject.getString("userKData"));
		else
			throw new KFTCBioOpenException("userKData is null");

		// appSignData - App 서명 정보
		if ( jsonObject.has("appSignData") && !jsonObject.isNull("appSignData") )
			this.setAppSignData(jsonObject.getString("appSignData"));
		else
			throw new KFTCBioOpenException("appSignData is null");

		// certRegToken - 인증서 등록 토큰
		if ( jsonObject.has("certRegToken") && !jsonObject.isNull("certRegToken") )
			this.setCertRegToken(jsonObject.getString("certRegToken"));
		else
			throw new KFTCBioOpenException("certRegToken is null");
	}


	/**
	 * setter, getter
	 */
	public String getReqOrgCode() {
		// May be null if the object was made with the default constructor and not filled.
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


	public String getSvcTrId() {
		return svcTrId;
	}


	public void setSvcTrId(String svcTrId) {
		this.svcTrId = svcTrId;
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


	public String getRegWayCode() {
		return regWayCode;
	}


	public void setRegWayCode(String regWayCode) {
		this.regWayCode = regWayCode;
	}


	public String getRegConfToken() {
		return regConfToken;
	}


	public void setRegConfToken(String regConfToken) {
		this.regConfToken = regConfToken;
	}


	public String getUserKData() {
		return userKData;
	}


	public void setUserKData(String userKData) {
		this.userKData = userKData;
	}


	public String getAppSignData() {
		return appSignData;
	}


	public void setAppSignData(String appSignData) {
		this.appSignData = appSignData;
	}


	public String getCertRegToken() {
		return certRegToken;
	}


	public void setCertRegToken(String certRegToken) {
		this.certRegToken = certRegToken;
	}
}
