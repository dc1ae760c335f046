/*
 * Plays the same role as the root-checker manager but covers more items (AI, II, AS) and checks
 * freshness twice. Besides the outer time-string window, each decrypted field may carry its own
 * encrypted millisecond time, which is tested against the same window. Public getters route to
 * getDataResult, or to getDataResultWithCharSet for charset-aware TI decoding; both decrypt VR
 * with decItemAndCheckTime and normalize it with getVerifyResult. getEncString, getDecString and
 * getTimeStamp expose the same versioned keys from mKeySetMap, which is filled once in the
 * constructor. Errors come back as negative numeric strings inside the JSON.
 */
package com.telsarix.v3mobileplus.webinterface;

import android.annotation.TargetApi;

import com.telsarix.v3mobileplus.interfaces.parser.Base64;
import com.telsarix.v3mobileplus.interfaces.parser.json.JSONObject;

import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class V3MobileManager {  
	
	/**
	 * These names are public so callers can pass them to getScanDataResult, for example ITEM_AS or
	 * ITEM_DI, as the JSON key to extract.
	 */
	public final String ITEM_VR = "VR";
	public final String ITEM_RC = "RC";
	public final String ITEM_TI = "TI";
	public final String ITEM_DI = "DI";
	public final String ITEM_CV = "CV";
	public final String ITEM_AI = "AI";
	public final String ITEM_II = "II";
	public final String ITEM_AS = "AS";
	
	/**
	 * Version-to-key table shared by all encrypt and decrypt paths; a missing version gives "-1"
	 * on encryption and "-5" on decryption.
	 */
	private ConcurrentHashMap<Integer, String> mKeySetMap = new ConcurrentHashMap<Integer, String>();
	
	private static class LazyHolder {
	    private static final V3MobileManager INSTANCE = new V3MobileManager();
	}
	
	private V3MobileManager() {
		mKeySetMap.put(Integer.valueOf(1), "SzJ4YVJTbUQvOzJFRW03RQ");
	}
	
	public static V3MobileManager getInstance() {
        return LazyHolder.INSTANCE;
    }
	
	/**
	 ********************************<br>
	 * 설명 : 아이템 값과 날짜값을 복호화하는 메소드<br>
	 * 파라 : 복호화할 문자열, 현재 암호화 키 버전<br>
	 ********************************<br>
	 */
	private String decItemAndCheckTime(String encryptString, int keyVersion, int validityTime){
		String decryptedString = null;
		String returnValue = null;
		try {
			// An unknown version or any decode or decrypt failure leaves decryptedString null,
			// which becomes "-5" below.
			String initializeVector = mKeySetMap.get(keyVersion);
			if (initializeVector != null) {
				byte[] encryptedByteArray = Base64.decode(encryptString, Base64.NO_WRAP);
				byte[] ret = new TelsaRixSecuritySeed(new String(Base64.decode(initializeVector, Base64.NO_WRAP))).decrypt(encryptedByteArray);
				decryptedString = new String(ret).trim();
			}
		} catch (Exception e) {
			
		}
		
		try {
			if (decryptedString != null) {
				// The plaintext is split at its last ";", so semicolons inside the payload
				// survive. For example "data|T;x" gives leftString "data|T" and rightString "x",
				// and the "|" step below decrypts T and trims leftString to "data".
				int lastIndexOfSplitter = decryptedString.lastIndexOf(";");
				if (lastIndexOfSplitter == -1) {
					returnValue = "-7";
				} else {
					String leftString = decryptedString.substring(0, lastIndexOfSplitter);
					String rightString = decryptedString.substring(lastIndexOfSplitter+1);
					
					int validTimeLastIndexOfSplitter = leftString.lastIndexOf("|");
					// A "|" at index 0, or no "|" at all, leaves the payload whole and skips the
					// per-field time check.
					if (validTimeLastIndexOfSplitter > 0) {
						String decryptedTimeString = getDecString(leftString.substring(validTimeLastIndexOfSplitter+1), keyVersion);
						leftString = leftString.substring(0, validTimeLastIndexOfSplitter);
						
						// When getDecString fails it returns "-5", which parses to -5 and makes
						// validTime far larger than the window, so the result is "-6"; non-numeric
						// text throws and gives "-8".
						long decryptedTime = Long.parseLong(decryptedTimeString);
						long nowTime = System.currentTimeMillis();
						
						long validTime = nowTime-decryptedTime;
						// Unlike the outer check, this rejects both a future time (negative
						// difference) and one older than validityTime milliseconds.
						if (validTime < 0 || validTime > validityTime) {
							returnValue = "-6";
						}
					}
					
					if (returnValue == null) {
						// An empty side of the last ";" is rejected; for example "abc;" gives
						// "-7".
						if (leftString.isEmpty() || rightString.isEmpty()) {
							returnValue = "-7";
						} else {
							returnValue = leftString;
						}
					}
				}
			}
			else{
				returnValue = "-5";
			}
		} catch (Exception e) {
			e.printStackTrace();
			returnValue = "-8";
		}
		return returnValue;
	}
	
	/**
	 ********************************<br>
	 * 설명 : 아이템 값과 날짜값을 복호화하는 메소드<br>
	 * 파라 : 복호화할 문자열, 현재 암호화 키 버전, 문자셋<br>
	 ********************************<br>
	 */
	private byte[] decItemAndCheckTimeWithCharSet(String encryptString, int keyVersion, Charset charSet, int validityTime){
		// Returns bytes so the payload keeps the caller's charset. When no ";" is present, the raw
		// decrypted bytes are returned untouched instead of a "-7" code.
		String decryptedString = null;
		byte[] returnValue;
		try {
			String initializeVector = mKeySetMap.get(keyVersion);
			if (initializeVector != null) {
				byte[] encryptedByteArray = Base64.decode(encryptString, Base64.NO_WRAP);
				returnValue = new TelsaRixSecuritySeed(new String(Base64.decode(initializeVector, Base64.NO_WRAP))).decrypt(encryptedByteArray);
				// Decoding with charSet lets multibyte text be split at character boundaries
				// rather than at raw bytes.
				decryptedString = new String(returnValue, charSet).trim();
			}
			else{
				returnValue = "-5".getBytes();
			}
		} catch (Exception e) {
			returnValue = "-5".getBytes();
		}
		
		try {
			if (decryptedString != null) {
				int lastIndexOfSplitter = decryptedString.lastIndexOf(";");
				if (lastIndexOfSplitter != -1) {
					String leftString = decryptedString.substring(0, lastIndexOfSplitter);
					String rightString = decryptedString.substring(lastIndexOfSplitter+1);
					
					int validTimeLastIndexOfSplitter = leftString.lastIndexOf("|");
					if (validTimeLastIndexOfSplitter > 0) {
						String tempString = leftString.substring(validTimeLastIndexOfSplitter+1);
						leftString = leftString.substring(0, validTimeLastIndexOfSplitter);
						String decryptedTimeString = getDecString(tempString, keyVersion);
						
						long decryptedTime = Long.parseLong(decryptedTimeString);
						long nowTime = System.currentTimeMillis();
						
						long validTime = nowTime-decryptedTime;
						if (validTime < 0 || validTime > validityTime) {
							// A stale or future field time returns at once, skipping the payload
							// checks.
							return "-6".getBytes();
						}
					}
					
					if (leftString.isEmpty() || rightString.isEmpty()) {
						returnValue = "-7".getBytes();
					} else {
						// Re-encoding with the same charset lets getDataResultWithCharSet decode
						// these bytes back to the same text.
						returnValue = leftString.getBytes(charSet);
					}
				}
			}
			else{
				returnValue = "-5".getBytes();
			}
		} catch (Exception e) {
			e.printStackTrace();
			returnValue = "-8".getBytes();
		}
		return returnValue;
	}
	
	/**
	 ********************************<br>
	 * 설명 : 암호화 하는 메소드<br>
	 * 파라 : 암호화할 문자열, 현재 암호화 키 버전<br>
	 ********************************<br>
	 */
	public String getEncString(String plainString, int keyVersion){
		// "-2" survives only if encryption throws; an unregistered version gives "-1".
		String returnEnc = "-2";
		try {
			String initializeVector = mKeySetMap.get(keyVersion);
			if (initializeVector != null) {
				// getBytes uses the platform default charset, so getDecString recovers the same
				// text only when that default matches.
				byte[] stringByte = plainString.getBytes();
		    	byte[] ret = Base64.encode(new TelsaRixSecuritySeed(new String(Base64.decode(initializeVector, Base64.NO_WRAP))).encrypt(stringByte),Base64.NO_WRAP);
		    	returnEnc = new String(ret).trim();
			} else{
				returnEnc = "-1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return returnEnc;
    }
	
	/**
	 ********************************<br>
	 * 설명 : 복호화 하는 메소드<br>
	 * 파라 : 복호화할 문자열, 현재 암호화 키 버전<br>
	 ********************************<br>
	 */
	public String getDecString(String encryptString, int keyVersion){
		// Returns "-5" for an unknown version and for any failure, so a caller cannot tell a
		// failure from a plaintext of "-5".
		String returnDec = "-5";
		try {
			String initializeVector = mKeySetMap.get(keyVersion);
			if (initializeVector != null) {
				byte[] encStringByte = Base64.decode(encryptString, Base64.NO_WRAP);
				byte[] ret = new TelsaRixSecuritySeed(new String(Base64.decode(initializeVector, Base64.NO_WRAP))).decrypt(encStringByte);
				returnDec = new String(ret).trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnDec;
	}
	
	/**
	 ********************************<br>
	 * 설명 : 암호화 한 TimeStamp 값 얻는 메소드<br>
	 ********************************<br>
	 */
	public String getTimeStamp(int keyVersion){
		// Encrypts the current epoch milliseconds as decimal text, which is the form
		// decItemAndCheckTime decrypts and parses after a "|".
		return getEncString(System.currentTimeMillis() + "", keyVersion);
	}
	
	/**
	 ********************************<br>
	 * 설명 : 암호화 키 버전 값 얻는 메소드<br>
	 ********************************<br>
	 */
	public int getCryptoKeyVersion(){
    	// Always 1, the only version registered in mKeySetMap.
    	return 1;
    }
	
	/**
	 ********************************<br>
	 * 설명 : DI 값 가져오는 메소드(How to Use의 DI License Check API)<br>
	 * 파라미터 : <br>
	 * String decryptString : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 VR 키의 값을 입력합니다.<br>
	 * String timeStamp : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 TS 키의 값을 입력합니다. TS 키는 JSONArray 형식으로 VR과 멀티 아이템(TI, DI) 키의 암호화된 값이 전달됩니다.<br>
	 * int keyVersion : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 CV 값을 입력합니다.<br>
	 ********************************<br>
	 */
	public String getDeviceId(String decryptString, String timeStamp, int keyVersion){
		return getDataResult(ITEM_DI, decryptString, timeStamp, keyVersion);
	}
	
	/**
	 ********************************<br>
	 * 설명 : DI 값을 가져오는 메소드(How to Use의 DI License Check API)<br>
	 * 파라미터 : <br>
	 * String decryptString : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 VR 키의 값을 입력합니다.<br>
	 * String timeStamp : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 TS 키의 값을 입력합니다. TS 키는 JSONArray 형식으로 VR과 멀티 아이템(TI, DI) 키의 암호화된 값이 전달됩니다.<br>
	 * int keyVersion : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 CV 값을 입력합니다.<br>
	 ********************************<br>
	 */
	public String getDeviceInfo(String decryptString, String timeStamp, int keyVersion){
		// Behaves exactly like getDeviceId and reads the same DI key.
		return getDataResult(ITEM_DI, decryptString, timeStamp, keyVersion);
	}
	
	/**
	 ********************************<br>
	 * 설명 : RC 값 가져오는 메소드(How to Use의 RC License Check API)<br>
	 * 파라미터 : <br>
	 * String decryptString : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 VR 키의 값을 입력합니다.<br>
	 * String timeStamp : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 TS 키의 값을 입력합니다. TS 키는 JSONArray 형식으로 VR과 멀티 아이템(TI, DI) 키의 암호화된 값이 전달됩니다.<br>
	 * int keyVersion : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 CV 값을 입력합니다.<br>
	 ********************************<br>
	 */
	public String getRootCheckerResult(String decryptString, String timeStamp, int keyVersion){
		return getDataResult(ITEM_RC, decryptString, timeStamp, keyVersion);
	}
	
	/**
	 ********************************<br>
	 * 설명 : TI 값 가져오는 메소드(How to Use의 Application Identifier API)<br>
	 * 파라미터 : <br>
	 * String decryptString : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 VR 키의 값을 입력합니다.<br>
	 * String timeStamp : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 TS 키의 값을 입력합니다. TS 키는 JSONArray 형식으로 VR과 멀티 아이템(TI, DI) 키의 암호화된 값이 전달됩니다.<br>
	 * int keyVersion : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 CV 값을 입력합니다.<br>
	 ********************************<br>
	 */
	public String getThreatAppResult(String decryptString, String timeStamp, int keyVersion){
		return getDataResult(ITEM_TI, decryptString, timeStamp, keyVersion);
	}
	
	/**
	 ********************************<br>
	 * 설명 : TI 값 가져오는 메소드(How to Use의 Application Identifier API)<br>
	 * 파라미터 : <br>
	 * String decryptString : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 VR 키의 값을 입력합니다.<br>
	 * String timeStamp : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 TS 키의 값을 입력합니다. TS 키는 JSONArray 형식으로 VR과 멀티 아이템(TI, DI) 키의 암호화된 값이 전달됩니다.<br>
	 * int keyVersion : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 CV 값을 입력합니다.<br>
	 * Charset charSet : 문자셋을 선언합니다.<br>
	 ********************************<br>
	 */
	public String getThreatAppResultWithCharSet(String decryptString, String timeStamp, int keyVersion, Charset charSet){
		return getDataResultWithCharSet(ITEM_TI, decryptString, timeStamp, keyVersion, charSet);
	}
	
	/**
	 ********************************<br>
	 * 설명 : AI 값 가져오는 메소드(How to Use의 Anti-Virus API)<br>
	 * 파라미터 : <br>
	 * String decryptString : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 VR 키의 값을 입력합니다.<br>
	 * String timeStamp : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 TS 키의 값을 입력합니다. TS 키는 JSONArray 형식으로 VR과 멀티 아이템(TI, DI) 키의 암호화된 값이 전달됩니다.<br>
	 * int keyVersion : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 CV 값을 입력합니다.<br>
	 ********************************<br>
	 */
	public String getAntiVirusResult(String decryptString, String timeStamp, int keyVersion){
		return getDataResult(ITEM_AI, decryptString, timeStamp, keyVersion);
	}
	
	/**
	 ********************************<br>
	 * 설명 : II 값 가져오는 메소드(How to Use의 Integration Scan API)<br>
	 * 파라미터 : <br>
	 * String decryptString : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 VR 키의 값을 입력합니다.<br>
	 * String timeStamp : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 TS 키의 값을 입력합니다. TS 키는 JSONArray 형식으로 VR과 멀티 아이템(II, DI) 키의 암호화된 값이 전달됩니다.<br>
	 * int keyVersion : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 CV 값을 입력합니다.<br>
	 ********************************<br>
	 */
	public String getIntegrationScanResult(String decryptString, String timeStamp, int keyVersion){
		return getDataResult(ITEM_II, decryptString, timeStamp, keyVersion);
	}
	
	/**
	 ********************************<br>
	 * 설명 : AS, DI 값 가져오는 메소드(How to Use의 Scan API)<br>
	 * 파라미터 : <br>
	 * String item : AS 혹은 DI를 선언합니다.<br>
	 * String decryptString : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 VR 키의 값을 입력합니다.<br>
	 * String timeStamp : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 TS 키의 값을 입력합니다. TS 키는 JSONArray 형식으로 VR과 멀티 아이템(AS, DI) 키의 암호화된 값이 전달됩니다.<br>
	 * int keyVersion : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 CV 값을 입력합니다.<br>
	 ********************************<br>
	 */
	public String getScanDataResult(String item, String decryptString, String timeStamp, int keyVersion){
		// item is used as given as the JSON key to read and to return, so any key name is
		// accepted.
		return getDataResult(item, decryptString, timeStamp, keyVersion);
	}
	
	/**
	 * Turns the minute string, read in the default time zone, into epoch milliseconds as text;
	 * null or unparseable input gives "0", reported as "-14".
	 */
	private String getTimeStampFromDateString(String dateString){
		Timestamp ts = null;
		
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm",Locale.KOREA);
			Date d = formatter.parse(dateString);
			ts = new Timestamp(d.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ts != null) {
			return String.valueOf(ts.getTime());
		}
		else{
			return "0";
		}
	}
	
	/**
	 * "-2008" and "-2004" become "1", "-2005" and "0" become "0", and any other code is returned
	 * unchanged.
	 */
	private String getVerifyResult(String verifyString){
		if ("-2008".equals(verifyString) || "-2004".equals(verifyString)) {
			verifyString = "1";
		} else if ("-2005".equals(verifyString) || "0".equals(verifyString)) {
			verifyString = "0";
		}
		return verifyString;
	}
	
	@TargetApi(9)
	private String getDataResult(String item, String decryptString, String timeStamp, int keyVersion){
		String returnString = null;
		JSONObject returnObject = null;
		try {
			String timeStampString = getTimeStampFromDateString(timeStamp);
			if (Long.parseLong(timeStampString) == 0) {
				returnObject = new JSONObject();
				returnObject.put(ITEM_VR, "-14");
				returnObject.put(item, "-14");
				returnObject.put(ITEM_CV, -1);
			} else {
				// One hour by default; a keyVersion from 1 to 1440 replaces it with that many
				// minutes. For example, 5 gives 300,000 ms.
				int timeStampValidTime = 1000*60*60;
				
				if (keyVersion >= 1 && keyVersion <= 1440) {
					timeStampValidTime = 1000*60*keyVersion;
				}
				
				// The outer check rejects only stale time strings; future times are left to the
				// per-field check in decItemAndCheckTime.
				if ((System.currentTimeMillis() - Long.parseLong(timeStampString)) > timeStampValidTime) {
					returnObject = new JSONObject();
					returnObject.put(ITEM_VR, "-6");
					returnObject.put(item, "-6");
					returnObject.put(ITEM_CV, -1);
				} else {
					// Malformed JSON, a null decryptString or other parse trouble throws into the
					// catch and gives the "-4" reply.
					JSONObject dObj = new JSONObject(decryptString.trim());
					String vr = dObj.getString(ITEM_VR);
					String dataString = dObj.getString(item);
					int cv = dObj.getInt(ITEM_CV);
					
					if (vr == null || vr.isEmpty() || dataString == null || dataString.isEmpty()) {
						returnObject = new JSONObject();
						returnObject.put(ITEM_VR, "-4");
						returnObject.put(item, "-4");
						returnObject.put(ITEM_CV, -1);
					} else {
						// These codes already describe the outcome, so the caller's JSON is echoed
						// back without decryption.
						if (vr.contentEquals("-1") || vr.contentEquals("-2") || vr.contentEquals("-2010") 
								|| vr.contentEquals("-3") || vr.contentEquals("-9") || vr.contentEquals("-10") 
								|| vr.contentEquals("-11") || vr.contentEquals("-12") || vr.contentEquals("-13")) {
							
							returnString = dObj.toString();
						} else {
							// The same window passed down means each field's own embedded time
							// must also fall within keyVersion minutes. The key used is the CV
							// read from the JSON, not the keyVersion parameter.
							String sucRetVal = decItemAndCheckTime(vr, cv, timeStampValidTime);
							if (sucRetVal != null) {
								dataString = decItemAndCheckTime(dataString, cv, timeStampValidTime);
								if (dataString != null) {
									JSONObject resultObject = new JSONObject();
									
									sucRetVal = getVerifyResult(sucRetVal);
									
									resultObject.put(ITEM_VR, sucRetVal);
									resultObject.put(item, dataString);
									resultObject.put(ITEM_CV, cv);
									returnString = resultObject.toString();
								}
							}
							// Returning directly skips the fallback below, where returnObject
							// would still be null.
							return returnString;
						}
					}
				}
			}
			// Reached by the "-14", "-6" and "-4" branches; the pass-through branch has already
			// set returnString.
			if (returnString == null) {
				returnString = returnObject.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				returnObject = new JSONObject();
				returnObject.put(ITEM_VR, "-4");
				returnObject.put(item, "-4");
				returnObject.put(ITEM_CV, -1);
				returnString = returnObject.toString();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return returnString;
	}
	
	@TargetApi(9)
	private String getDataResultWithCharSet(String item, String decryptString, String timeStamp, int keyVersion, Charset charSet){
		String returnString = null;
		JSONObject returnObject = null;
		try {
			String timeStampString = getTimeStampFromDateString(timeStamp);
			if (Long.parseLong(timeStampString) == 0) {
				returnObject = new JSONObject();
				returnObject.put(ITEM_VR, "-14");
				returnObject.put(item, "-14");
				returnObject.put(ITEM_CV, -1);
			} else {
				int timeStampValidTime = 1000*60*60;
				
				if (keyVersion >= 1 && keyVersion <= 1440) {
					timeStampValidTime = 1000*60*keyVersion;
				}
				
				if ((System.currentTimeMillis() - Long.parseLong(timeStampString)) > timeStampValidTime) {
					returnObject = new JSONObject();
					returnObject.put(ITEM_VR, "-6");
					returnObject.put(item, "-6");
					returnObject.put(ITEM_CV, -1);
				} else {
					JSONObject dObj = new JSONObject(decryptString.trim());
					String vr = dObj.getString(ITEM_VR);
					String dataString = dObj.getString(item);
					int cv = dObj.getInt(ITEM_CV);
					
					if (vr == null || vr.isEmpty() || dataString == null || dataString.isEmpty()) {
						returnObject = new JSONObject();
						returnObject.put(ITEM_VR, "-4");
						returnObject.put(item, "-4");
						returnObject.put(ITEM_CV, -1);
					} else {
						if (vr.contentEquals("-1") || vr.contentEquals("-2") || vr.contentEquals("-2010") 
								|| vr.contentEquals("-1") || vr.contentEquals("-2") || vr.contentEquals("-3")
								|| vr.contentEquals("-9") || vr.contentEquals("-10") || vr.contentEquals("-11") 
								|| vr.contentEquals("-12") || vr.contentEquals("-13")) {
							
							returnString = dObj.toString();
						} else {
							String sucRetVal = decItemAndCheckTime(vr, cv, timeStampValidTime);
							if (sucRetVal != null) {
								// Error codes such as "-5", "-6" or "-8" come back as bytes and
								// end up as the item text, while VR may still show success.
								byte[] dataStringByte = decItemAndCheckTimeWithCharSet(dataString, cv, charSet, timeStampValidTime);
								if (dataStringByte != null) {
									JSONObject resultObject = new JSONObject();
									
									sucRetVal = getVerifyResult(sucRetVal);
									
									resultObject.put(ITEM_VR, sucRetVal);
									// The same charSet used to split the payload decodes it, so
									// multibyte text round-trips intact.
									resultObject.put(item, new String(dataStringByte, charSet));
									resultObject.put(ITEM_CV, cv);
									returnString = resultObject.toString();
								}
							}
							return returnString;
						}
					}
				}
			}
			if (returnString == null) {
				returnString = returnObject.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any earlier failure is replaced by a clean "-4" reply; only a failure while building
			// that reply leaves the result null.
			try {
				returnObject = new JSONObject();
				returnObject.put(ITEM_VR, "-4");
				returnObject.put(item, "-4");
				returnObject.put(ITEM_CV, -1);
				returnString = returnObject.toString();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return returnString;
	}
}
