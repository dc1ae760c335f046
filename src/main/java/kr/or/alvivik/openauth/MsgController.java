/*
 * Sends request messages over HTTPS and turns the replies into typed response objects, while
 * keeping per-client session state. The typed processMessageClient posts the request JSON to a
 * fixed server base address followed by the message type. It parses the reply through
 * MsgBaseMessage and stores the returned cookie and server date. It then rejects a reply of the
 * wrong class or with an rspCode other than "0000". The cookie saved from one reply is sent with
 * the next request, so successive calls share session state through this object. The overload that
 * takes a URL only wraps the raw reply text in an Android Message.
 */
package kr.or.alvivik.openauth;

import android.os.Bundle;
import android.os.Message;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.json.JSONException;

public class MsgController implements Serializable {
	// 객체 변수
	public String cookieStr;
	public String serverResponseDate;

	// for Client
	public int cfSessionDuringTime;
	public Date cfSessionSuccTime;
	public boolean cfIsLogin;

	// 메소드
	private void checkError(MsgBaseRespMsg respMsg) throws KFTCBioOpenException {
		// Any code other than "0000", including null, throws with the code as the exception
		// message; callers later convert that message to an error number.
		if (!"0000".equals(respMsg.getRspCode())) {
			throw new KFTCBioOpenException(respMsg.getRspCode());
		}
	}

	private void checkMessageType(MsgBaseRespMsg respMsg, Class<?> respMsgClass) throws KFTCBioOpenExceptionNetData {
		if (!respMsgClass.isInstance(respMsg)) {
			throw new KFTCBioOpenExceptionNetData("respMsg is null");
		}
	}

	public static void disConnect() throws KFTCBioOpenException {
		KFTCBioOpenHttpsController.disConnect();
	}

	private void stacktrace(Throwable e) {
		StringWriter errors = new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
		KFTCBioOpenDebug.print(errors.toString());
	}
	
	public int getCfSessionDuringTime() {
		return cfSessionDuringTime;
	}

	public Date getCfSessionSuccTime() {
		return cfSessionSuccTime;
	}

	public String getCookieStr() {
		return cookieStr;
	}

	public boolean isCfIsLogin() {
		return cfIsLogin;
	}

	public Message processMessageClient(String url, String jsonMessage, String authToken, boolean noSSL)
			throws KFTCBioOpenException {
		Message msg = null;
		try {
			KFTCBioOpenDebug.print("[ServerManager] Start");
			// Only element 0, the reply body, is used, and it is stored under "jsonMessage" in the
			// Message data.
			String serverResponse = KFTCBioOpenHttpsController.sendRequest(url, jsonMessage, false, authToken)[0];

			msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("jsonMessage", serverResponse);
			msg.setData(bundle);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			throw new KFTCBioOpenException(e1.getMessage());
		} catch (IOException e2) {
			e2.printStackTrace();
			throw new KFTCBioOpenException(e2.getMessage());
		} catch (KeyManagementException e3) {
			e3.printStackTrace();
			throw new KFTCBioOpenException(e3.getMessage());
		} catch (KFTCBioOpenExceptionNetCon e) {
			throw new KFTCBioOpenException(e.getMessage());
		}
		return msg;
	}

	public MsgBaseRespMsg processMessageClient(MsgBaseReqMsg reqMsg, Class<?> respClass)
			throws KFTCBioOpenException, KFTCBioOpenExceptionNetCon, KFTCBioOpenExceptionNetData {
		MsgBaseRespMsg respMsg = null;
		KFTCBioOpenDebug.print("MsgController Hash : " + this.getClass().hashCode());
		try {
			KFTCBioOpenDebug.print("[ServerManager] Start");
			String[] response = KFTCBioOpenHttpsController.sendRequest("https://auth-server.example/"
					+ reqMsg.getMsgType(), reqMsg.getJSONObject().toString(), false, cookieStr);
			String responseJSON = response[0];
			KFTCBioOpenDebug.print("[ServerManager] responseStr :" + responseJSON);
			// The return value of getInstance is discarded; the parsed object is read back from
			// the static field that this call just set.
			MsgBaseMessage.getInstance(responseJSON);
			KFTCBioOpenDebug.print("[ServerManager] getMessage");
			respMsg = (MsgBaseRespMsg) MsgBaseMessage.getMessage();

			// Elements 1 and 2 hold the cookie and the server date; a null cookie keeps the
			// previous one, so the session continues.
			String cookie = response[1];
			if (cookie != null)
				cookieStr = cookie;
			KFTCBioOpenDebug.print("[ServerManager] Cookie : " + cookieStr);

			serverResponseDate = response[2];
		} catch (NoSuchAlgorithmException e1) {
			throw new KFTCBioOpenExceptionNetCon(e1.getMessage());
		} catch (IOException e2) {
			e2.printStackTrace();
			throw new KFTCBioOpenExceptionNetCon(e2.getMessage());
		} catch (KeyManagementException e3) {
			throw new KFTCBioOpenExceptionNetCon(e3.getMessage());
		} catch (JSONException e4) {
			throw new KFTCBioOpenExceptionNetData(e4.getMessage());
		} catch (KFTCBioOpenExceptionNetCon e5) {
			throw new KFTCBioOpenExceptionNetCon(e5.getMessage());
		}
		// The class check runs before the code check, so a reply of the wrong type fails as a data
		// error even when its rspCode is "0000".
		checkMessageType(respMsg, respClass);
		checkError(respMsg);
		if (cfIsLogin) {
			// 세션 성공 시각을 기록해 둔다
			cfSessionSuccTime = new Date();
		}
		return respMsg;
	}

	public void setCfIsLogin(boolean cfIsLogin) {
		this.cfIsLogin = cfIsLogin;
	}

	public void setCfSessionDuringTime(int cfSessionDuringTime) {
		this.cfSessionDuringTime = cfSessionDuringTime;
	}

	public void setCfSessionSuccTime(Date cfSessionSuccTime) {
		this.cfSessionSuccTime = cfSessionSuccTime;
	}

	public void setCookieStr(String cookieStr) {
		this.cookieStr = cookieStr;
	}
}
