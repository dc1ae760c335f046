package kr.or.alvivik.openauth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *  인증서 인증 요청 메시지 (reqFIAAuth)
 * </pre> 
 */
public class MsgReqFIAAuthMsg extends MsgBaseReqMsg {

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
	
	/** 인증 토큰 */
	private String authToken;
	
	/** 인증 구분 코드 */
	private String authType;
	
	/** 전문 해쉬값 */
	private String tranDataHash;
	
	/** 간편서명용 키 정보 */
	private String simplSignKData; 
	
	/** 사용자 서명 데이터 */
	private String userSignData;
	
	/** App 서명 정보 */
	private String appSignData;
	
	/** 인증서 인증정보 */
	private String certAuthInfo;
	
	/**
	 * 기본 생성자
	 */
	public MsgReqFIAAuthMsg() {
		// The message type string passed up must match the one used by the other constructor,
		// since both build the same reqFIAAuth message.
		super("reqFIAAuth");
	}
	
	/**
	 * 생성자 
	 * @param reqOrgCode 요청기관 코드
	 * @param deviceId 디바이스 아이디
	 * @param deviceOS 디바이스 OS 정보
	 * @param svcTrId 서비스 거래 ID
	 * @param svcCode 서비스 코드
	 * @param authTechCode 인증기술 코드
	 * @param authToken 인증 토큰
	 * @param authType 인증구분 코드
	 * @param tranDataHash 전문 해쉬값
	 * @param simplSignKData 간편서명용 키 정보
	 * @param userSignData 사용자 서명 데이터
	 * @param appSignData App 서명 정보
	 * @param certAuthInfo 인증서 인증정보
	 */
	public MsgReqFIAAuthMsg(String reqOrgCode, String deviceId, String deviceOS, String svcTrId,
			String svcCode, String authTechCode, String authToken, String authType,
			String tranDataHash, String simplSignKData, String userSignData, String appSignData, String certAuthInfo) {
		// All thirteen fields are stored as given with no null or format check; only setJSONObject
		// enforces presence.
		super("reqFIAAuth");
		this.reqOrgCode = reqOrgCode;
		this.deviceId = deviceId;
		this.deviceOS = deviceOS;
		this.svcTrId = svcTrId;
		this.svcCode = svcCode;
		this.authTechCode = authTechCode;
		this.authToken = authToken;
		this.authType = authType;
		this.tranDataHash = tranDataHash;
		this.simplSignKData = simplSignKData;
		this.userSignData = userSignData;
		this.appSignData = appSignData;
		this.certAuthInfo = certAuthInfo;
	}

	/**
	 * setter, getter
	 */

	public String getReqOrgCode() {
		// Returns the stored value as is, which may be null when the default constructor was used
		// and nothing was set.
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

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	public String getTranDataHash() {
		return tranDataHash;
	}

	public void setTranDataHash(String tranDataHash) {
		this.tranDataHash = tranDataHash;
	}

	public String getSimplSignKData() {
		return simplSignKData;
	}

	public void setSimplSignKData(String simplSignKData) {
		this.simplSignKData = simplSignKData;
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

	public String getCertAuthInfo() {
		return certAuthInfo;
	}

	public void setCertAuthInfo(String certAuthInfo) {
		this.certAuthInfo = certAuthInfo;
	}
	/**
	 * 메시지 JSONObject 리턴
	 */
	public JSONObject getJSONObject() throws JSONException {
		// Fields are added on top of whatever the base class already put in the object, so a key
		// reused here would overwrite the base value.
		JSONObject jsonObject = super.getJSONObject();
		// org.json drops a key when put is given a null value, so any field never set is left out
		// of the output rather than sent as JSON null.
		jsonObject.put("reqOrgCode", this.getReqOrgCode());
		jsonObject.put("deviceId", this.getDeviceId());
		jsonObject.put("deviceOS", this.getDeviceOS());
		jsonObject.put("svcTrId", this.getSvcTrId());
		jsonObject.put("svcCode", this.getSvcCode());
		jsonObject.put("authTechCode", this.getAuthTechCode());
		jsonObject.put("authToken", this.getAuthToken());
		jsonObject.put("authType", this.getAuthType());
		// tranDataHash is sent exactly as held; no hash is computed here.
		jsonObject.put("tranDataHash", this.getTranDataHash());
		// The key spelling simplSignKData must stay identical in getJSONObject and setJSONObject
		// or a round trip loses the value.
		jsonObject.put("simplSignKData", this.getSimplSignKData());
		jsonObject.put("userSignData", this.getUserSignData());
		jsonObject.put("appSignData", this.getAppSignData());
		// certAuthInfo is the last field written; key order in the output is not guaranteed by
		// JSONObject anyway.
		jsonObject.put("certAuthInfo", this.getCertAuthInfo());
		return jsonObject;
	}


	/**
	 * 메시지 JSONString 리턴
	 */
	public String getJSONString() throws JSONException {
		// Serializes fresh each call, so changes made through setters after construction show up
		// in the string.
		return this.getJSONObject().toString();
	}

	/**
	 * 메시지 JSONObject 설정
	 */
	public void setJSONObject(JSONObject jsonObject) throws KFTCBioOpenException, JSONException {
		// The base fields are read first; if the base call throws, none of this class's fields are
		// touched.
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

		// authToken - 인증 토큰
		if ( jsonObject.has("authToken") && !jsonObject.isNull("authToken") )
			this.setAuthToken(jsonObject.getString("authToken"));
		else
			throw new KFTCBioOpenException("authToken is null");

		// authType - 인증구분 코드
		if ( jsonObject.has("authType") && !jsonObject.isNull("authType") )
			this.setAuthType(jsonObject.getString("authType"));
		else
			throw new KFTCBioOpenException("authType is null");

		// tranDataHash - 전문 해쉬값
		if ( jsonObject.has("tranDataHash") && !jsonObject.isNull("tranDataHash") )
			this.setTranDataHash(jsonObject.getString("tranDataHash"));
		else
			throw new KFTCBioOpenException("tranDataHash is null");

		// simplSignKData - 간편서명용 키 정보
		if ( jsonObject.has("simplSignKData") && !jsonObject.isNull("simplSignKData") )
			this.setSimplSignKData(jsonObject.getString("simplSignKData"));
		else
			throw new KFTCBioOpenException("simplSignKData is null");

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

		// certAuthInfo - 인증서 인증정보
		if ( jsonObject.has("certAuthInfo") && !jsonObject.isNull("certAuthInfo") )
			this.setCertAuthInfo(jsonObject.getString("certAuthInfo"));
		else
			throw new KFTCBioOpenException("certAuthInfo is null");

	}
}
