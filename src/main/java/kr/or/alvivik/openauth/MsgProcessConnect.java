/*
 * Runs the first, connect step of a session as an AsyncTask. It sends the site code and the
 * caller's nonceC to the server through the shared MsgController, adds the server's nonceS to the
 * same Bundle, and passes that Bundle to the callback. doInBackground runs on AsyncTask's worker
 * thread, so the callback also runs there. Every failure is returned rather than thrown.
 * onPostExecute then turns it into a numeric code for KFTCBioOpenManager.sendErrorCode.
 * MsgProcessReg and MsgProcessRevoke later read nonceC and nonceS from such a Bundle to derive
 * their session key.
 */
package kr.or.alvivik.openauth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;

public class MsgProcessConnect extends AsyncTask<Bundle, Void, Throwable> {
	// 전달 변수
	public Bundle data;
	
	// Callback Method
	private Handler.Callback callback = null;
	
	// Context
	private Context context = null;
	
	// 메세지 컨트롤러
	public MsgController msgController = KFTCBioOpenManager.getMsgController();

	// SSConnect 요청 메세지
	public MsgReqSSConnectMsg reqSSConnect = null;

	// SSConnect 응답 메세지
	public MsgRspSSConnectMsg rspSSConnect = null;
	
	// 이용기관부호
	public String reqOrgCode = null;
	
	// Result
	public String result;
	
	// nonce
	public String nonceC;

	// 인증기술
	public String authType;
	
	/**
	 * Only keeps the context and callback. The msgController field is already filled from
	 * KFTCBioOpenManager when the object is created, so the controller in use is the one the
	 * manager holds at construction time.
	 */
	public MsgProcessConnect(Context context, Handler.Callback callback) {
		this.context = context;
		this.callback = callback;
		
		KFTCBioOpenDebug.print("MsgController Hash : " + msgController.getClass().hashCode());
	}
	
	@Override
	public Throwable doInBackground(Bundle... params) {
		
		// 데이터 설정
		this.data = params[0];
		
		// 이용기관부호
		reqOrgCode = this.data.getString("DATA_KEY_SITE_CODE");
		
		// nonceC
		nonceC = this.data.getString("nonceC");
		
		// 인증기술
		authType = this.data.getString("DATA_KEY_AUTH_TYPE");
		
		// The request carries only the site code and nonceC, and either may be null if the Bundle
		// lacks the key. processMessageClient does the round trip and builds the reply as a
		// MsgRspSSConnectMsg, which is why the cast holds.
		try {			
			// SSConnect 요청 메세지
			reqSSConnect = new MsgReqSSConnectMsg(reqOrgCode, nonceC);
			
			// SSConnect 요청 메세지 로깅
			KFTCBioOpenDebug.print("reqSSConnect : " + reqSSConnect.getJSONString());
			
			// 생체인증 처리 요청
			rspSSConnect = (MsgRspSSConnectMsg)msgController.processMessageClient(reqSSConnect, MsgRspSSConnectMsg.class);					
		} 
		catch(KFTCBioOpenException e) {
			// Failures are handed back as the task result instead of thrown, so that onPostExecute
			// on the UI thread can report them.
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
			// A null reply with no exception is reported as a connect failure, so onPostExecute
			// maps it to -4401.
			if(rspSSConnect != null) {
				// 결과 메세지
				Message resultMessage = new Message();
				
				// nonceS 설정
				this.data.putString("nonceS", rspSSConnect.getNonceS());
				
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
				return new KFTCBioOpenExceptionNetCon("rspSSConnect is null");
			}
		}
		catch (Throwable e) {			
			// This also catches anything thrown by the callback itself, so a callback failure
			// reaches onPostExecute and is reported through sendErrorCode.
			e.printStackTrace();
			
			return e;
		}
		
		// A null result means success, and onPostExecute then sends no error code.
		return null;
	}

	@Override
	public void onPostExecute(Throwable throwable) {
		super.onPostExecute(throwable);
		
		KFTCBioOpenDebug.print("reqSSConnect onPostExecute");
		
		// Exception Check
		if(throwable != null) {
			// KFTCBioOpenException Check
			if(throwable instanceof KFTCBioOpenException) {
				// The message of a KFTCBioOpenException is treated as a server error code and
				// converted by convertWasError. A null message falls back to -4499.
				if(((KFTCBioOpenException)throwable).getMessage() != null) {
					KFTCBioOpenDebug.print("[MsgProcessConnect] Error : " + throwable.getMessage());

					KFTCBioOpenManager.sendErrorCode(context, KFTCBioOpenErrorCode.convertWasError(((KFTCBioOpenException)throwable).getMessage()));
				}
				else {
					KFTCBioOpenDebug.print("[MsgProcessConnect] Error : Unknown(Code is null)");

					KFTCBioOpenManager.sendErrorCode(context, -4499);
				}
			}
			else if(throwable instanceof KFTCBioOpenExceptionCrypto) {
				// The instanceof checks run in this order and the first match wins. Any other
				// throwable, such as a JSONException, ends in the final else with -4499.
				KFTCBioOpenDebug.print("[MsgProcessConnect] Error : Encrypt or Decrypt Fail(" + throwable.getMessage() +")");

				KFTCBioOpenManager.sendErrorCode(context, -4203);
			}
			else if(throwable instanceof KFTCBioOpenExceptionNetCon) {				
				KFTCBioOpenDebug.print("[MsgProcessConnect] Error : Network Connect Fail(" + throwable.getMessage() +")");

				KFTCBioOpenManager.sendErrorCode(context, -4401);
			}
			else if(throwable instanceof KFTCBioOpenExceptionNetData) {
				KFTCBioOpenDebug.print("[MsgProcessConnect] Error : Network Data Processing Fail(" + throwable.getMessage() +")");

				KFTCBioOpenManager.sendErrorCode(context, -4402);
			}
			else {
				KFTCBioOpenDebug.print("[MsgProcessConnect] Error : Unknown Error(" + throwable.getMessage() +")");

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
