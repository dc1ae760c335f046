/*
 * Runs the device revocation request as an AsyncTask. Like registration, it needs a Bundle
 * carrying nonceC and nonceS, and it derives an AES key and IV from sha256 of the two nonces plus
 * part of the session id. Only the device id and the app signature are encrypted; the transaction
 * id, auth token and user signature are sent as found in the Bundle. The reply is checked only for
 * null. On success the callback receives the caller's Bundle with no added keys. Errors are
 * returned from doInBackground and mapped to error codes in onPostExecute.
 */
package kr.or.alvivik.openauth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;

public class MsgProcessRevoke extends AsyncTask<Bundle, Void, Throwable> {
	// 전달 변수
	public Bundle data;
	
	// Callback Method
	private Handler.Callback callback = null;
	
	// Context
	private Context context = null;
	
	// 메세지 컨트롤러
	public MsgController msgController = KFTCBioOpenManager.getMsgController();

	// 기기말소 요청
	public MsgReqFIARevokeMsg reqFIARevokeMsg = null;

	// 기기말소 응답
	public MsgRspFIARevokeMsg rspFIARevokeMsg = null;
	
	public String result;
	
	// JSON 변수
	public String reqOrgCode;
	public String deviceId;
	public String deviceOS;
	public String svcTrId;
	public String svcCode;
	public String authTechCode;
	public String authToken;
	public String userSignData;
	public String appSignData;
	
	public MsgProcessRevoke(Context context, Handler.Callback callback) {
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
		
		// sessionV is characters 4 to 11 of the session id, and the concatenation nonceC + nonceS
		// + sessionV is what gets hashed. The derivation must match the one in MsgProcessReg for
		// the same session.
		KFTCBioOpenDebug.print("nonceC : " + nonceC);
		KFTCBioOpenDebug.print("nonceS : " + nonceS);
		KFTCBioOpenDebug.print("sessionV : " + sessionV);

		// sha256(nonceC + nonceS + sessionV) : 앞 16byte는 IV, 뒤 16byte는 세션키
		byte sessionKeyIv[] = null;
		byte sessionKey[] = null;
		
		try {
			// The first 16 digest bytes become the IV and the last 16 the key. A failure in
			// hashing or copying is returned as a crypto error (-4203).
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
			
			// With no device id, a crypto exception is thrown here and turned into -4203 by the
			// catch below.
			if(plainDeviceId != null) {
				deviceId = KFTCBioOpenCrypto.aesEncrypt(sessionKey, sessionKeyIv, plainDeviceId.getBytes());
			}
			else {
				throw new KFTCBioOpenExceptionCrypto("plainDeviceId is null");
			}
			// deviceOS is the fixed value "1", the same as in registration.
			deviceOS = "1";
			
			// 거래고유번호
			svcTrId = this.data.getString("DATA_KEY_TRID");
			
			// 서비스 코드
			svcCode = this.data.getString("DATA_KEY_SVC_CODE");
			
			// 인증기술 구분 코드
			authTechCode = this.data.getString("DATA_KEY_AUTH_TECH_CODE");
			
			// 본인인증 처리 토큰
			authToken = this.data.getString("DATA_KEY_AUTH_TOKEN");
			
			// 사용자 전자서명
			userSignData = this.data.getString("DATA_KEY_USER_SIGN_DATA");
			
			// 전자서명 데이터
			appSignData = KFTCBioOpenCrypto.aesEncrypt(sessionKey, sessionKeyIv, KFTCBioOpenDeviceInfo.getAppSignData(context).getBytes());
		}
		catch(Throwable e) {
			// Failures from the app signature lookup or encryption, including a null signature
			// string, also end here as crypto errors.
			return new KFTCBioOpenExceptionCrypto(e.getMessage());
		}

		// The request combines the encrypted device id and app signature with the plain fields.
		// Only the four caught exception types are turned into results here.
		try {
			// 기기말소 요청 메세지
			reqFIARevokeMsg = new MsgReqFIARevokeMsg(reqOrgCode, deviceId, deviceOS, svcTrId, svcCode, authTechCode,
														authToken, userSignData, appSignData);

			// 기기말소 요청 메세지 로깅
			KFTCBioOpenDebug.print("reqFIAAuthMsg : " + reqFIARevokeMsg.getJSONString());

			// 생체인증 처리 요청
			rspFIARevokeMsg = (MsgRspFIARevokeMsg)msgController.processMessageClient(reqFIARevokeMsg, MsgRspFIARevokeMsg.class);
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
			// The reply's contents are never read. Only a null reply is treated as an error,
			// reported as a connect failure (-4401).
			if(rspFIARevokeMsg != null) {
				// 결과 메세지
				Message resultMessage = new Message();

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
				return new KFTCBioOpenExceptionNetCon("reqFIARevokeMsg is null");
			}
		}
		catch (Throwable e) {			
			// Exceptions thrown by the callback are returned as well, so onPostExecute reports
			// them.
			e.printStackTrace();
			
			return e;
		}
		
		// A null result means success, and onPostExecute sends no error code.
		return null;
	}

	@Override
	public void onPostExecute(Throwable throwable) {
		super.onPostExecute(throwable);
		
		KFTCBioOpenDebug.print("MsgProcessRevoke onPostExecute");
		
		// Exception Check
		if(throwable != null) {
			// KFTCBioOpenException Check
			if(throwable instanceof KFTCBioOpenException) {
				// A non-null message is converted by convertWasError as a server error code; a
				// null message gives -4499.
				if(((KFTCBioOpenException)throwable).getMessage() != null) {
					KFTCBioOpenDebug.print("[MsgProcessRevoke] Error : " + throwable.getMessage());

					KFTCBioOpenManager.sendErrorCode(context, KFTCBioOpenErrorCode.convertWasError(((KFTCBioOpenException)throwable).getMessage()));
				}
				else {
					KFTCBioOpenDebug.print("[MsgProcessRevoke] Error : Unknown(Code is null)");

					KFTCBioOpenManager.sendErrorCode(context, -4499);
				}
			}
			else if(throwable instanceof KFTCBioOpenExceptionCrypto) {
				// The crypto and connect branches log no exception message, so the sent code
				// (-4203 or -4401) is the only detail that remains.
				KFTCBioOpenDebug.print("[MsgProcessRevoke] Error : Encrypt or Decrypt Fail");

				KFTCBioOpenManager.sendErrorCode(context, -4203);
			}
			else if(throwable instanceof KFTCBioOpenExceptionNetCon) {				
				KFTCBioOpenDebug.print("[MsgProcessRevoke] Error : Network Connect Fail");

				KFTCBioOpenManager.sendErrorCode(context, -4401);
			}
			else if(throwable instanceof KFTCBioOpenExceptionNetData) {
				KFTCBioOpenDebug.print("[MsgProcessRevoke] Error : Network Data Processing Fail" + throwable.getMessage());

				KFTCBioOpenManager.sendErrorCode(context, -4402);
			}
			else {
				// Throwables not matched above, such as a JSONException, are reported as -4499.
				KFTCBioOpenDebug.print("[MsgProcessRevoke] Error : Unknown Error : " + throwable.getMessage());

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
