package kr.or.alvivik.openauth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 인증서 등록 응답 메시지 (rspFIAReg)
 * </pre>
 * 
 */
public class MsgRspFIARegMsg extends MsgBaseRespMsg {
    /** eNIDCN 값 */
    private String eNidcn;
    
    /**
     * 기본 생성자
     */
    public MsgRspFIARegMsg() {
        // Message type for the registration response.
        super("rspFIAReg");
    }
    
    /**
     * 생성자
     * 
     * @param rspCode
     *            응답 코드 (상위 생성자에 전달되는 값)
     * @param rspMsg
     *            사용하지 않음
     * @param eNIDCN
     *            eNIDCN 값
     */
    public MsgRspFIARegMsg(String rspCode, String rspMsg, String eNIDCN) {
        // The base message holds the response code; rspMsg has no field there and is not kept.
        super("rspFIAReg", rspCode);
        this.eNidcn = eNIDCN;
    }
    
    /**
     * 메시지 JSONObject 리턴
     */
    public JSONObject getJSONObject() throws JSONException {
        JSONObject jsonObject = super.getJSONObject();
        // The JSON key is eNIDCN while the field and accessors use eNidcn; keep both spellings as
        // they are.
        jsonObject.put("eNIDCN", this.getENidcn());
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
    public void setJSONObject(JSONObject jsonObject) throws JSONException {
        // eNIDCN is optional; when absent or null the previous value is kept and no exception is
        // thrown.
        super.setJSONObject(jsonObject);
        // eNIDCN
        if (jsonObject.has("eNIDCN") && !jsonObject.isNull("eNIDCN"))
            this.setENidcn(jsonObject.getString("eNIDCN"));
    }
    
    /**
     * setter, getter
     */
    public String getENidcn() {
        return eNidcn;
    }
    
    public void setENidcn(String eNidcn) {
        this.eNidcn = eNidcn;
    }
}
