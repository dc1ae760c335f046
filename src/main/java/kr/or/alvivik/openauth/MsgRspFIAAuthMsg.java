package kr.or.alvivik.openauth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 인증서 인증 응답 메시지 (rspFIAAuth)
 * </pre>
 * 
 */
public class MsgRspFIAAuthMsg extends MsgBaseRespMsg {
    /** 요청기관 코드 */
    private String reqOrgCode;
    
    /** 인증 실패 횟수 */
    private String authflurCnt;
    
    /** Center Key 버전 */
    private String centerPubVer;
    
    /** 센터 Sign 데이터 */
    private String centerSignData;
    
    /** 인증서 Access 토큰 */
    private String certAccToken;
    
    /**
     * 기본생성자
     */
    public MsgRspFIAAuthMsg() {
        // Message type for the authentication response.
        super("rspFIAAuth");
    }
    
    /**
     * 생성자 (요청기관 코드는 설정하지 않음)
     * 
     * @param rspCode
     *            응답 코드 (상위 생성자에 전달되는 값)
     * @param rspMsg
     *            사용하지 않음
     * @param authflurCnt
     *            인증 실패 횟수
     * @param centerPubVer
     *            Center Key 버전
     * @param centerSignData
     *            센터 Sign 데이터
     * @param certAccToken
     *            인증서 Access 토큰
     */
    public MsgRspFIAAuthMsg(String rspCode, String rspMsg, String authflurCnt, String centerPubVer, String centerSignData, String certAccToken) {
        // The base message holds the response code; rspMsg has no field there and is not kept.
        super("rspFIAAuth", rspCode);
        // reqOrgCode is left null by this constructor, so getJSONObject omits it unless a setter
        // fills it.
        this.authflurCnt = authflurCnt;
        this.centerPubVer = centerPubVer;
        this.centerSignData = centerSignData;
        this.certAccToken = certAccToken;
    }
    
    /**
     * 메시지 JSONObject 리턴
     */
    public JSONObject getJSONObject() throws JSONException {
        
        // Response fields are added on top of the base object.
        JSONObject jsonObject = super.getJSONObject();
        jsonObject.put("reqOrgCode", this.getReqOrgCode());
        // The failure count is kept and sent as a string, not a number.
        jsonObject.put("authflurCnt", this.getAuthflurCnt());
        jsonObject.put("centerPubVer", this.getCenterPubVer());
        jsonObject.put("centerSignData", this.getCenterSignData());
        jsonObject.put("certAccToken", this.getCertAccToken());
        return jsonObject;
    }

    /**
     * 메시지 JSONString 리턴
     */
    public String getJSONString() throws JSONException {
        // Builds a new object and string on each call.
        return this.getJSONObject().toString();
    }

    /**
     * 메시지 JSONObject 설정
     */
    
    public void setJSONObject(JSONObject jsonObject) throws JSONException {
        // Every field is optional here: a missing or null key leaves the current value in place
        // and nothing is thrown.
        super.setJSONObject(jsonObject);
        // reqOrgCode - 요청기관 코드
        if (jsonObject.has("reqOrgCode") && !jsonObject.isNull("reqOrgCode"))
            this.setReqOrgCode(jsonObject.getString("reqOrgCode"));
        // authflurCnt - 인증 실패 횟수
        if (jsonObject.has("authflurCnt") && !jsonObject.isNull("authflurCnt"))
            this.setAuthflurCnt(jsonObject.getString("authflurCnt"));
        // centerPubVer - Center Key 버전
        if (jsonObject.has("centerPubVer") && !jsonObject.isNull("centerPubVer"))
            this.setCenterPubVer(jsonObject.getString("centerPubVer"));
        // centerSignData - 센터 Sign 데이터
        if (jsonObject.has("centerSignData") && !jsonObject.isNull("centerSignData"))
            this.setCenterSignData(jsonObject.getString("centerSignData"));
        // certAccToken - 인증서 Access 토큰
        if (jsonObject.has("certAccToken") && !jsonObject.isNull("certAccToken"))
            this.setCertAccToken(jsonObject.getString("certAccToken"));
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
    
    public String getAuthflurCnt() {
        return authflurCnt;
    }
    
    public void setAuthflurCnt(String authflurCnt) {
        this.authflurCnt = authflurCnt;
    }
    
    public String getCenterPubVer() {
        return centerPubVer;
    }
    
    public void setCenterPubVer(String centerPubVer) {
        this.centerPubVer = centerPubVer;
    }
    
    public String getCenterSignData() {
        return centerSignData;
    }
    
    public void setCenterSignData(String centerSignData) {
        this.centerSignData = centerSignData;
    }
    
    public String getCertAccToken() {
        return certAccToken;
    }
    
    public void setCertAccToken(String certAccToken) {
        this.certAccToken = certAccToken;
    }
}
