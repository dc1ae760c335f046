/*
 * Runs the device registration request as an AsyncTask. It expects a Bundle that already holds
 * nonceC and nonceS, as produced by the connect step, and derives an AES key and IV from them
 * together with part of the session id. It encrypts the device id, transaction id, public key, app
 * signature and, for some auth tech codes, a certificate-token JSON. It then sends everything in
 * one MsgReqFIARegMsg through the shared MsgController. On success the server's eNIDCN is added to
 * the Bundle and handed to the callback. Each failure is returned as the task result and mapped to
 * a numeric error code in onPostExecute.
 */
package kr.or.alvivik.openauth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgProcessReg extends AsyncTask<Bundle, Void, Throwable> {
	// 전달 변수
	public Bundle data;
	
	// Callback Method
	private Handler.Callback callback = null;
	
	// Context
	private Context context = null;
	
	// 메세지 컨트롤러
	public MsgController msgController = KFTCBioOpenManager.getMsgController();

	// 기기등록요청
	public MsgReqFIARegMsg reqFIARegMsg = null;

	// 기기등록응답
	public MsgRspFIARegMsg rspFIARegMsg = null;
	
	public String result;
	
	// AES 암호화 관련 변수
	public String certRegToken;
	public String userKData;
	public String appSignData;
	
	// JSON 변수
	public String reqOrgCode;
	public String deviceId;
	public String deviceOS;
	public String svcCode;
	public String authTechCode;
	public String regWayCode;
	public String regConfToken;
	public String svcTrId;
	
	public MsgProcessReg(Context context, Handler.Callback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public Throwable doInBackground(Bundle... params) {
		///////////////////////////////////////////////////////////////////////////////////////////////
		// AES 암호화를 위한 세션키용 Nonce 생성
		
		// 데이터 설정
		this.data = params[0];
		
		// nonceC
		String nonceC = this.data.getString("nonceC");
		
		// nonceS
		String nonceS = this.data.getString("nonceS");
		
		// sessionId
		String sessionV = KFTCBioOpenManager.getSessionId().substring(4, 12);
		
		// sessionV is the eight characters at indices 4 to 11 of the session id. For example,
		// "S0001A2B3C4D5" gives "1A2B3C4D". The nonces and sessionV are written to the debug log.
		KFTCBioOpenDebug.print("nonceC : " + nonceC);
		KFTCBioOpenDebug.print("nonceS : " + nonceS);
		KFTCBioOpenDebug.print("sessionV : " + sessionV);

		// sha256(nonceC + nonceS + sessionV) : 앞 16byte는 IV, 뒤 16byte는 세션키
		byte sessionKeyIv[] = null;
		byte sessionKey[] = null;
		
		// For example, nonceC "a", nonceS "b" and sessionV "12345678" hash the string
		// "ab12345678". The 32-byte digest is split into IV and key. Any failure here, including a
		// digest shorter than 32 bytes making arraycopy throw, becomes a crypto error, which
		// onPostExecute reports as -4203.
		try {
			byte sessionKeyOrg[] = KFTCBioOpenCrypto.sha256(nonceC + nonceS + sessionV);
			
			sessionKeyIv = new byte[16];
			sessionKey = new byte[16];
			
			System.arraycopy(sessionKeyOrg, 0, sessionKeyIv, 0, 16);
			System.arraycopy(sessionKeyOrg, 16, sessionKey, 0, 16);
		}
		catch(Throwable e) {
			return new KFTCBioOpenExceptionCrypto(e.getMessage());
		}
		///////////////////////////////////////////////////////////////////////////////////////////
		
		try {
			// 이용기관부호
			reqOrgCode = this.data.getString("DATA_KEY_SITE_CODE");
			
			// 단말기 정보
			String plainDeviceId = this.data.getString("DATA_KEY_DEVICE_ID");
			
			// A missing device id is thrown on purpose so that it reaches the catch below and is
			// reported as a crypto error.
			if(plainDeviceId != null) {
				deviceId = KFTCBioOpenCrypto.aesEncrypt(sessionKey, sessionKeyIv, plainDeviceId.getBytes());
			}
			else {
				throw new KFTCBioOpenExceptionCrypto("plainDeviceId is null");
			}
			// deviceOS is always the fixed value "1" in this request.
			deviceOS = "1";
			
			// 거래고유번호
			svcTrId = KFTCBioOpenCrypto.aesEncrypt(sessionKey, sessionKeyIv, this.data.getString("DATA_KEY_TRID").getBytes());
			
			// 서비스 코드
			svcCode = this.data.getString("DATA_KEY_SVC_CODE");
			
			// 인증기술 구분 코드
			authTechCode = this.data.getString("DATA_KEY_AUTH_TECH_CODE");
			
			// 등록방법 구분 코드
			regWayCode = this.data.getString("DATA_KEY_REG_WAY_CODE");
			
			// 등록증 구분/등록증 토큰/가입자 식별자
			regConfToken = this.data.getString("DATA_KEY_REG_TOKEN");
			
			// 사용자 공개키
			userKData = KFTCBioOpenCrypto.aesEncrypt(sessionKey, sessionKeyIv, this.data.getString("DATA_KEY_PUBKEY").getBytes());
			
			// 전자서명 데이터
			appSignData = KFTCBioOpenCrypto.aesEncrypt(sessionKey, sessionKeyIv, KFTCBioOpenDeviceInfo.getAppSignData(context).getBytes());
			
			// 인증기술 구분 코드별 인증서 등록 토큰
			if(authTechCode.equals("117")){
				// Only auth tech code "117" gets a certificate token JSON holding just certToken.
				JSONObject jsonCertRegToken = new JSONObject();
				jsonCertRegToken.put("certToken", this.data.getString("DATA_KEY_CERT_TOKEN"));

				KFTCBioOpenDebug.print("DATA_KEY_CERT_REG_TOKEN : " + this.data.getString("DATA_KEY_CERT_TOKEN"));
				KFTCBioOpenDebug.print("jsonCertRegToken : " + jsonCertRegToken.toString());
				certRegToken = KFTCBioOpenCrypto.aesEncrypt(sessionKey, sessionKeyIv, jsonCertRegToken.toString().getBytes());
			}
			else if(authTechCode.equals("122") || authTechCode.equals("124")){
				// Codes "122" and "124" add validToken beside certToken. For every other code,
				// certRegToken stays null and is passed to the request as null.
				JSONObject jsonCertRegToken = new JSONObject();
				jsonCertRegToken.put("certToken", this.data.getString("DATA_KEY_CERT_TOKEN"));
				jsonCertRegToken.put("validToken", this.data.getString("DATA_KEY_VALID_TOKEN"));

				KFTCBioOpenDebug.print("DATA_KEY_CERT_REG_TOKEN : " + this.data.getString("DATA_KEY_CERT_TOKEN"));
				KFTCBioOpenDebug.print("jsonCertRegToken : " + jsonCertRegToken.toString());
				certRegToken = KFTCBioOpenCrypto.aesEncrypt(sessionKey, sessionKeyIv, jsonCertRegToken.toString().getBytes());
			}
		}
		catch(Throwable e) {
			// Any exception in the block above ends here, for example a missing DATA_KEY_TRID,
			// DATA_KEY_PUBKEY or DATA_KEY_AUTH_TECH_CODE causing a null dereference. All of them
			// become a KFTCBioOpenExceptionCrypto and so error code -4203.
			return new KFTCBioOpenExceptionCrypto(e.getMessage());
		}
		
		// The request takes the plain site code, service, tech and reg-way codes, and the reg
		// token, together with the encrypted fields prepared above. The controller returns a
		// MsgRspFIARegMsg or throws one of the four caught types.
		try {			
			// 기기등록 요청 메세지
			reqFIARegMsg = new MsgReqFIARegMsg(reqOrgCode, deviceId, deviceOS, svcTrId, svcCode, authTechCode, 
												regWayCode, regConfToken, userKData, appSignData, certRegToken);
			
			// 기기등록 요청 메세지 로깅
			KFTCBioOpenDebug.print("reqFIAReg : " + reqFIARegMsg.getJSONString());
			
			// 생체인증 처리 요청
			rspFIARegMsg = (MsgRspFIARegMsg)msgController.processMessageClient(reqFIARegMsg, MsgRspFIARegMsg.class);					
		} 
		catch(KFTCBioOpenException e) {
			return e;
		}
		catch(JSONException e) {
			return e;
		}
		catch(KFTCBioOpenExceptionNetCon e) {
			return e;
		}
		catch(KFTCBioOpenExceptionNetData e) {
			return e;
		}
		
		try {
			// A null reply is reported as a connect failure (-4401). Otherwise eNIDCN from the
			// reply is stored in the same Bundle the caller passed in, so the callback sees the
			// original keys plus this one.
			if(rspFIARegMsg != null) {
				// 결과 메세지
				Message resultMessage = new Message();

				// e_nidcn 설정
				this.data.putString("eNIDCN", rspFIARegMsg.getENidcn());
				
				KFTCBioOpenDebug.print("E_NIDCN : " + rspFIARegMsg.getENidcn());
				
				// 응답결과를 설정
				resultMessage.setData(this.data);
				
				// Callback Method가 존재하는지 확인
				if(callback != null) {					
					// Callback Method 호출
					callback.handleMessage(resultMessage);				
				}
				else {
					return new KFTCBioOpenException("Callback is null");
				}
			}
			else {
				return new KFTCBioOpenExceptionNetCon("rspFIARegMsg is null");
			}
		}
		catch (Throwable e) {			
			// Exceptions from the callback are caught too, and returned for onPostExecute to
			// report.
			e.printStackTrace();
			
			return e;
		}
		
		// A null result means success, and onPostExecute sends no error code.
		return null;
	}

	@Override
	public void onPostExecute(Throwable throwable) {
		super.onPostExecute(throwable);
		
		// Exception Check
		if(throwable != null) {
			// KFTCBioOpenException Check
			if(throwable instanceof KFTCBioOpenException) {
				// The message of a KFTCBioOpenException is the server's error code string, which
				// convertWasError maps. A null message gives -4499. The other types map to -4203,
				// -4401 and -4402, and anything else also gives -4499.
				if(((KFTCBioOpenException)throwable).getMessage() != null) {
					KFTCBioOpenDebug.print("[MsgProcessReg] Error : " + throwable.getMessage());

					KFTCBioOpenManager.sendErrorCode(context, KFTCBioOpenErrorCode.convertWasError(((KFTCBioOpenException)throwable).getMessage()));
				}
				else {
					KFTCBioOpenDebug.print("[MsgProcessReg] Error : Unknown(Code is null)");

					KFTCBioOpenManager.sendErrorCode(context, -4499);
				}
			}
			else if(throwable instanceof KFTCBioOpenExceptionCrypto) {
				KFTCBioOpenDebug.print("[MsgProcessReg] Error : Encrypt or Decrypt Fail(" + throwable.getMessage() +")");

				KFTCBioOpenManager.sendErrorCode(context, -4203);
			}
			else if(throwable instanceof KFTCBioOpenExceptionNetCon) {				
				KFTCBioOpenDebug.print("[MsgProcessReg] Error : Network Connect Fail(" + throwable.getMessage() +")");

				KFTCBioOpenManager.sendErrorCode(context, -4401);
			}
			else if(throwable instanceof KFTCBioOpenExceptionNetData) {
				KFTCBioOpenDebug.print("[MsgProcessReg] Error : Network Data Processing Fail(" + throwable.getMessage() +")");

				KFTCBioOpenManager.sendErrorCode(context, -4402);
			}
			else {
				KFTCBioOpenDebug.print("[MsgProcessReg] Error : Unknown Error(" + throwable.getMessage() +")");

				KFTCBioOpenManager.sendErrorCode(context, -4499);
			}
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void onProgressUpdate(Void...progress) {
		super.onProgressUpdate(progress);
	}
	
}
