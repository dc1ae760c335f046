/*
 * Unwraps the result of a license check: it takes a JSON string with encrypted VR and item fields,
 * a formatted time string and a key version, checks that the time is fresh, decrypts the fields
 * and rebuilds a JSON reply with VR, the item and CV. The DI, RC and TI getters all funnel into
 * getDataResult, which calls getTimeStampFromDateString, then decItemAndCheckTime for each field
 * and getVerifyResult for VR. mKeySetMap is filled once in the private constructor and is only
 * read afterwards. Failures come back as negative numeric strings, not exceptions.
 */
package com.telsarix.v3mobileplus.webinterface;

import com.telsarix.v3mobileplus.interfaces.parser.Base64;
import com.telsarix.v3mobileplus.interfaces.parser.json.JSONObject;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class RootCheckerManager {  
	
	private final String ITEM_VR = "VR";
	private final String ITEM_RC = "RC";
	private final String ITEM_TI = "TI";
	private final String ITEM_DI = "DI";
	private final String ITEM_CV = "CV";
	/**
	 * Maps a key version to a Base64 string that is decoded and handed to TelsaRixSecuritySeed as
	 * its key; a version missing here makes getEncString return "-1" and decItemAndCheckTime
	 * return "-5".
	 */
	private ConcurrentHashMap<Integer, String> mKeySetMap = new ConcurrentHashMap<Integer, String>();
	
	private static class LazyHolder {
	    private static final RootCheckerManager INSTANCE = new RootCheckerManager();
	}
	
	private RootCheckerManager() {
		// Only version 1 is registered, which is the value getCryptoKeyVersion reports.
		mKeySetMap.put(Integer.valueOf(1), "SzJ4YVJTbUQvOzJFRW03RQ");
	}
	
	public static RootCheckerManager getInstance() {
        return LazyHolder.INSTANCE;
    }
	
	/**
	 ********************************<br>
	 * 설명 : 아이템 값과 날짜값을 복호화하는 메소드<br>
	 * 파라 : 복호화할 문자열, 현재 암호화 키 버전<br>
	 ********************************<br>
	 */
	private String decItemAndCheckTime(String decString, int keyVer){
		String ret = null;
		try {
			
			// An unknown key version or any decode or decrypt failure leaves ret null, which the
			// second block turns into "-5".
			String initVector = mKeySetMap.get(keyVer);
			if (initVector != null) {
				byte[] decStringByte = new TelsaRixSecuritySeed(new String(Base64.decode(initVector, Base64.NO_WRAP))).decrypt(Base64.decode(decString, Base64.NO_WRAP));
				ret = new String(decStringByte).trim();
			}
		} catch (Exception e) {
			
		}
		
		try {
			if (ret != null) {
				// The plaintext must hold exactly one ";". For example "0;x" yields "0", while
				// "a;b;c" or text with no separator yields "-7"; split drops trailing empty parts,
				// so "0;" also gives "-7".
				String[] retArray = ret.split(";");
				if (retArray.length == 2){
					ret = retArray[0];
				}
				else{
					ret = "-7";
				}
			}
			else{
				ret = "-5";
			}
		} catch (Exception e) {
			ret = "-8";
		}
		return ret;
	}
	
	/**
	 ********************************<br>
	 * 설명 : 암호화 하는 메소드<br>
	 * 파라 : 암호화할 문자열, 현재 암호화 키 버전<br>
	 ********************************<br>
	 */
	public String getEncString(String encString, int keyVer){
		// "-2" survives only if encryption throws, for example on a null encString; an
		// unregistered keyVer gives "-1" instead.
		String returnEnc = "-2";
		try {
			
			String initVector = mKeySetMap.get(keyVer);
			if (initVector != null) {
				byte[] encStringByte = Base64.encode(new TelsaRixSecuritySeed(new String(Base64.decode(initVector, Base64.NO_WRAP))).encrypt(encString.getBytes()),Base64.NO_WRAP);
		    	returnEnc = new String(encStringByte).trim();
			}
			else{
				returnEnc = "-1";
			}
		} catch (Exception e) {
			
		}
    	return returnEnc;
    }
	
	/**
	 ********************************<br>
	 * 설명 : 암호화 키 버전 값 얻는 메소드<br>
	 ********************************<br>
	 */
	public int getCryptoKeyVersion(){
    	// Always 1, the only version present in mKeySetMap.
    	return 1;
    }
	
	/**
	 ********************************<br>
	 * 설명 : DI 값 가져오는 메소드(How to Use의 DI License Check API)<br>
	 * 파라미터 : <br>
	 * String decString : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 VR 키의 값을 입력합니다.<br>
	 * String timeStamp : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 TS 키의 값을 입력합니다. TS 키는 JSONArray 형식으로 VR과 멀티 아이템(TI, DI) 키의 암호화된 값이 전달됩니다.<br>
	 * int keyVer : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 CV 값을 입력합니다.<br>
	 ********************************<br>
	 */
	public String getDeviceId(String decString, String timeStamp, int keyVer){
		return getDataResult(ITEM_DI, decString, timeStamp, keyVer);
	}
	
	/**
	 ********************************<br>
	 * 설명 : RC 값 가져오는 메소드(How to Use의 RC License Check API)<br>
	 * 파라미터 : <br>
	 * String decString : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 VR 키의 값을 입력합니다.<br>
	 * String timeStamp : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 TS 키의 값을 입력합니다. TS 키는 JSONArray 형식으로 VR과 멀티 아이템(TI, DI) 키의 암호화된 값이 전달됩니다.<br>
	 * int keyVer : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 CV 값을 입력합니다.<br>
	 ********************************<br>
	 */
	public String getRootCheckerResult(String decString, String timeStamp, int keyVer){
		return getDataResult(ITEM_RC, decString, timeStamp, keyVer);
	}
	
	/**
	 ********************************<br>
	 * 설명 : TI 값 가져오는 메소드(How to Use의 Application Identifier API Version)<br>
	 * 파라미터 : <br>
	 * String decString : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 VR 키의 값을 입력합니다.<br>
	 * String timeStamp : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 TS 키의 값을 입력합니다. TS 키는 JSONArray 형식으로 VR과 멀티 아이템(TI, DI) 키의 암호화된 값이 전달됩니다.<br>
	 * int keyVer : V3MobileService를 실행하기 위해 호출한 전자 서명 확인 함수인 라이선스 확인 메소드의 결과 중 CV 값을 입력합니다.<br>
	 ********************************<br>
	 */
	public String getThreatAppResult(String decString, String timeStamp, int keyVer){
		return getDataResult(ITEM_TI, decString, timeStamp, keyVer);
	}
	
	/**
	 * Converts a "yyyy-MM-dd-HH:mm" string, read in the default time zone, to epoch milliseconds
	 * as text; null or unparseable input gives "0", which getDataResult reports as "-14".
	 */
	private String getTimeStampFromDateString(String dateString){
		Date d = null;
		Timestamp ts = null;
		
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm",Locale.KOREA);
			d = formatter.parse(dateString);
			ts = new Timestamp(d.getTime());
		} catch (Exception e) {
			
		}
		if (ts != null) {
			return String.valueOf(ts.getTime());
		}
		else{
			return "0";
		}
	}
	
	/**
	 * "-2008" and "-2004" become "1", "-2005" and "0" become "0", and every other value passes
	 * through unchanged.
	 */
	private String getVerifyResult(String verifyString){
		if ("-2008".equals(verifyString) || "-2004".equals(verifyString)) {
			verifyString = "1";
		} else if ("-2005".equals(verifyString) || "0".equals(verifyString)) {
			verifyString = "0";
		}
		return verifyString;
	}
	
	/**
	 * Every reply carries the keys VR, the given item and CV; error replies set VR and the item to
	 * the same code and CV to -1.
	 */
	private String getDataResult(String item, String decString, String timeStamp, int keyVer){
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
				// The window defaults to one hour (3,600,000 ms), and keyVer from 1 to 1440
				// overrides it as minutes. For example, 1 gives 60,000 ms and 1440 gives
				// 86,400,000 ms, which still fits in an int.
				int timeStampValidTime = 1000*60*60;
				
				if (keyVer >= 1 && keyVer <= 1440) {
					timeStampValidTime = 1000*60*keyVer;
				}
				
				// Only staleness is tested here; a time string in the future gives a negative
				// difference and passes.
				if ((System.currentTimeMillis() - Long.parseLong(timeStampString)) > timeStampValidTime) {
					returnObject = new JSONObject();
					returnObject.put(ITEM_VR, "-6");
					returnObject.put(item, "-6");
					returnObject.put(ITEM_CV, -1);
				} else {
					// Any exception from here on, such as malformed JSON or a null decString,
					// falls to the catch and yields the "-4" reply.
					JSONObject dObj = new JSONObject(decString.trim());
					String vr = dObj.getString(ITEM_VR);
					String dataString = dObj.getString(item);
					int cv = dObj.getInt(ITEM_CV);
					
					if (vr == null || vr.isEmpty() || dataString == null || dataString.isEmpty()) {
						returnObject = new JSONObject();
						returnObject.put(ITEM_VR, "-4");
						returnObject.put(item, "-4");
						returnObject.put(ITEM_CV, -1);
					} else {
						// VR values in this list are returned as the caller's own JSON without
						// decryption; any other VR is treated as ciphertext.
						if (!(vr.contentEquals("-1") || vr.contentEquals("-2") || vr.contentEquals("-2010") 
								|| vr.contentEquals("-1") || vr.contentEquals("-2") || vr.contentEquals("-3")
								|| vr.contentEquals("-9") || vr.contentEquals("-10") || vr.contentEquals("-11") 
								|| vr.contentEquals("-12") || vr.contentEquals("-13"))) {
							
							// Both fields are decrypted with the CV value read from the JSON, not
							// with the keyVer parameter, which only sets the time window.
							String sucRetVal = decItemAndCheckTime(vr, cv);
							if (sucRetVal != null) {
								dataString = decItemAndCheckTime(dataString, cv);
								if (dataString != null) {
									JSONObject resultObject = new JSONObject();
									
									sucRetVal = getVerifyResult(sucRetVal);
									
									resultObject.put(ITEM_VR, sucRetVal);
									resultObject.put(item, dataString);
									resultObject.put(ITEM_CV, cv);
									returnString = resultObject.toString();
								}
							}
							// Returning here skips the fallback below, because returnObject is
							// still null on this path.
							return returnString;
						} else {
							returnString = dObj.toString();
						}
					}
				}
			}
			// Reached by the "-14", "-6" and "-4" branches and by the pass-through branch, where
			// returnString is already set.
			if (returnString == null) {
				returnString = returnObject.toString();
			}
		} catch (Exception e) {
			// A fresh object is built so the reply never mixes the codes from a half-finished
			// branch.
			try {
				returnObject = new JSONObject();
				returnObject.put(ITEM_VR, "-4");
				returnObject.put(item, "-4");
				returnObject.put(ITEM_CV, -1);
				returnString = returnObject.toString();
			} catch (Exception e1) {
				
			}
		}
		return returnString;
	}
}
