/*
 * Runs one authentication request off the main thread and reports the outcome. doInBackground
 * derives an AES key and IV from the nonces and part of the session id. It encrypts the device
 * data, sends the auth request through the shared MsgController and, for auth types other than
 * "1", decrypts the reply into the input Bundle and hands that Bundle to the callback. Failures
 * are returned instead of thrown, and onPostExecute maps them to numeric error codes.
 */
package kr.or.alvivik.openauth;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;

public class MsgProcessAuth extends AsyncTask<Bundle, Void, Throwable> {

	// 객체 변수
	private Context context;
	private Handler.Callback callback = null;
	public MsgController msgController = KFTCBioOpenManager.getMsgController();
	public MsgReqFIAAuthMsg reqFIAAuthMsg = null;
	public MsgRspFIAAuthMsg rspFIAAuthMsg = null;
	public String reqOrgCode, deviceId, deviceOS, svcTrId, svcCode, authTechCode, authToken;
	public String authType, tranDataHash, simplSignKData, userSignData, appSignData, certAuthInfo;
	public String result = null;
	/**
	 * Both arrays are filled from one SHA-256 digest in doInBackground: bytes 0-15 become the IV
	 * and bytes 16-31 the key, which uses all 32 digest bytes.
	 */
	public byte[] aesKey = new byte[16], aesIv = new byte[16];
	/**
	 * The input Bundle; doInBackground adds the reply fields to it before passing it on, and
	 * onPostExecute reads the tech code from it.
	 */
	public Bundle data;
	
	// 생성자
	public MsgProcessAuth(Context context, Handler.Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Reports errorCode as a string, together with the auth token and user sign data taken from
	 * the input Bundle, in place of the plain sendErrorCode path.
	 */
	private void responseUserSignData(int errorCode) {
		String prgrsStts = data.getString("DATA_KEY_AUTH_TOKEN");
		String userSignData = data.getString("DATA_KEY_USER_SIGN_DATA");
		Bundle bundle = new Bundle();
		bundle.putString("DATA_KEY_AUTH_TOKEN", prgrsStts);
		bundle.putString("DATA_KEY_USER_SIGN_DATA", userSignData);
		KFTCBioOpenManager.completeListener(Integer.toString(errorCode), bundle);
	}

	@Override
	public Throwable doInBackground(Bundle... arrbundle) {

		data = arrbundle[0];

		String nonceC = data.getString("nonceC");
		String nonceS = data.getString("nonceS");
		// substring(4, 12) keeps the eight characters at indexes 4 to 11. This call sits before
		// the try, so a short or null session id is not turned into a returned error.
		String sessionId = KFTCBioOpenManager.getSessionId().substring(4, 12);
		KFTCBioOpenDebug.print("nonceC : " + nonceC);
		KFTCBioOpenDebug.print("nonceS : " + nonceS);
		KFTCBioOpenDebug.print("sessionV : " + sessionId);

		try {
			// sha256 (nonceC + nonceS + sessionV)
			byte[] sha256 = KFTCBioOpenCrypto.sha256(nonceC + nonceS + sessionId);
			// iv aesKey 추출
			System.arraycopy(sha256, 0, aesIv, 0, aesIv.length);
			System.arraycopy(sha256, aesIv.length, aesKey, 0, aesKey.length);
			KFTCBioOpenDebug.print("aesIv : " + KFTCBioOpenUtil.hexEncode(aesIv));
			// XML 형태가 아닌 JSON 형태(reqSndMsg) 생성
			reqOrgCode = data.getString("DATA_KEY_SITE_CODE");
			String plainDeviceId = data.getString("DATA_KEY_DEVICE_ID");
			if (plainDeviceId != null) {
				// A missing device id is reported as a crypto failure, which onPostExecute maps to
				// -4203 like every other error in this block.
				deviceId = KFTCBioOpenCrypto.aesEncrypt(aesKey, aesIv, plainDeviceId.getBytes());
			} else {
				throw new KFTCBioOpenExceptionCrypto("plainDeviceId is null");
			}
			deviceOS = "1";
			svcTrId = data.getString("DATA_KEY_TRID");
			svcCode = data.getString("DATA_KEY_SVC_CODE");
			authTechCode = data.getString("DATA_KEY_AUTH_TECH_CODE");
			authToken = data.getString("DATA_KEY_AUTH_TOKEN");
			authType = data.getString("DATA_KEY_AUTH_TYPE");
			tranDataHash = data.getString("DATA_KEY_TRAN_HASH");
			simplSignKData = data.getString("DATA_KEY_PUBKEY");
			userSignData = data.getString("DATA_KEY_USER_SIGN_DATA");
			appSignData = KFTCBioOpenCrypto.aesEncrypt(aesKey, aesIv, KFTCBioOpenDeviceInfo.getAppSignData(context)
					.getBytes());

			// Certificate info is encrypted only for auth type "2" with tech code "122" or "124";
			// otherwise certAuthInfo stays null in the request.
			if (authType.equals("2")
					&& (authTechCode.equals("122") || authTechCode.equals("124"))) {
				certAuthInfo = KFTCBioOpenCrypto.aesEncrypt(aesKey, aesIv, data.getString("DATA_KEY_CERT_AUTH_INFO")
						.getBytes());
			}

			KFTCBioOpenDebug.print("deviceId : " + new String(KFTCBioOpenCrypto.aesDecrypt(aesKey, aesIv,
					KFTCBioOpenUtil.hexDecode(deviceId))));

		} catch (Throwable e) {
			return new KFTCBioOpenExceptionCrypto(e.getMessage());
		}

		try {
			reqFIAAuthMsg = new MsgReqFIAAuthMsg(reqOrgCode, deviceId, deviceOS, svcTrId, svcCode, authTechCode,
					authToken, authType, tranDataHash, simplSignKData, userSignData, appSignData, certAuthInfo);
			KFTCBioOpenDebug.print("reqFIAAuthMsg : " + reqFIAAuthMsg.getJSONString());
			// A reply of another class, or one with a code other than "0000", arrives here as an
			// exception and is returned for onPostExecute.
			rspFIAAuthMsg = (MsgRspFIAAuthMsg) msgController.processMessageClient(reqFIAAuthMsg, MsgRspFIAAuthMsg.class);
		} catch (KFTCBioOpenException e) {
			return e;
		} catch (JSONException e) {
			return e;
		} catch (KFTCBioOpenExceptionNetCon e) {
			return e;
		} catch (KFTCBioOpenExceptionNetData e) {
			return e;
		} 

		try {
			if (!authType.equals("1")) {
				if (rspFIAAuthMsg != null) {
					Message msg = new Message();
					data.putString("centerSignData", rspFIAAuthMsg.getCenterSignData());
					data.putString("centerPubVer", rspFIAAuthMsg.getCenterPubVer());
					if ((rspFIAAuthMsg.getCertAccToken() != null) && !"".equals(rspFIAAuthMsg.getCertAccToken())) {
						// certAccToken arrives as hex and is decrypted with the same key and IV,
						// then trimmed; it is added only when it is non-empty.
						data.putString(
								"certAccToken",
								new String(KFTCBioOpenCrypto.aesDecrypt(aesKey, aesIv, KFTCBioOpenUtil
										.hexDecode(rspFIAAuthMsg.getCertAccToken()))).trim());
					}
					KFTCBioOpenDebug.print("certSignData : " + rspFIAAuthMsg.getCenterSignData());
					msg.setData(data);

					// This check comes after data is filled, so a missing callback still leaves
					// the reply fields in the Bundle but returns an error.
					if (callback == null) {
						return new KFTCBioOpenException("Callback is null");
					}
					callback.handleMessage(msg);
				} else {
					return new KFTCBioOpenExceptionNetCon("rspFIAAuthMsg is null");
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	@Override
	public void onPostExecute(Throwable throwable) {
		super.onPostExecute(throwable);
		KFTCBioOpenDebug.print("MsgProcessAuth onPostExecute");

		// 인증
		if (!"1".equals(authType)) {
			// Nothing is reported here for auth type "1"; a null throwable means success, which
			// doInBackground already delivered.
			if (throwable != null) {
				String techCode = data.getString("DATA_KEY_AUTH_TECH_CODE");
				if (throwable instanceof KFTCBioOpenException) {
					String code = throwable.getMessage();
					if (code != null) {
						KFTCBioOpenDebug.print("[MsgProcessAuth] authTechCode : " + techCode);
						// For tech codes "122" and "124", a server code that converts to -4422
						// calls the callback with a null Message, or falls back to sendErrorCode
						// when there is no callback.
						if ((techCode.equals("122") || techCode.equals("124"))
								&& KFTCBioOpenErrorCode.convertWasError(code) == -4422) {
							if (callback != null)
								callback.handleMessage(null);
							else {
								KFTCBioOpenDebug.print("[MsgProcessAuth] Error : " + throwable.getMessage());
								KFTCBioOpenManager.sendErrorCode(context, KFTCBioOpenErrorCode.convertWasError(code));
							}
						}
						else if (KFTCBioOpenErrorCode.convertWasError(code) == -4413
								|| KFTCBioOpenErrorCode.convertWasError(code) == -4499) {
							// Codes -4413 and -4499 go back with the auth token and user sign data
							// instead of through sendErrorCode.
							responseUserSignData(KFTCBioOpenErrorCode.convertWasError(code));
						}
						else {
							KFTCBioOpenDebug.print("[MsgProcessAuth] Error : " + throwable.getMessage());
							KFTCBioOpenManager.sendErrorCode(context, KFTCBioOpenErrorCode.convertWasError(code));
						}
					} else {
						KFTCBioOpenDebug.print("[MsgProcessAuth] Error : Unknown(Code is null)");
						KFTCBioOpenManager.sendErrorCode(context, -4499);
					}
				} else if (throwable instanceof KFTCBioOpenExceptionCrypto) {
					KFTCBioOpenDebug.print("[MsgProcessAuth] Error : Encrypt or Decrypt Fail(" + throwable.getMessage()
							+ ")");
					KFTCBioOpenManager.sendErrorCode(context, -4203);
				} else if (throwable instanceof KFTCBioOpenExceptionNetCon) {
					// Tech codes "122", "124" and "117" report connection and data failures
					// through responseUserSignData; other codes use sendErrorCode, with -4401 for
					// a connection failure and -4402 for a data failure.
					if (techCode.equals("122") || techCode.equals("124") || techCode.equals("117")) {
						responseUserSignData(-4401);
					} else {
						KFTCBioOpenDebug.print("[MsgProcessAuth] Error : Network Connect Fail(" + throwable.getMessage()
								+ ")");
						KFTCBioOpenManager.sendErrorCode(context, -4401);
					}
				} else if (throwable instanceof KFTCBioOpenExceptionNetData) {
					if (techCode.equals("122") || techCode.equals("124") || techCode.equals("117")) {
						responseUserSignData(-4402);
					} else {
						KFTCBioOpenDebug.print("[MsgProcessAuth] Error : Network Data Processing Fail("
								+ throwable.getMessage() + ")");
						KFTCBioOpenManager.sendErrorCode(context, -4402);
					}
				} else {
					KFTCBioOpenDebug.print("[MsgProcessAuth] Error : Unknown Error(" + throwable.getMessage() + ")");
					KFTCBioOpenManager.sendErrorCode(context, -4499);
				}
			}
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

}
