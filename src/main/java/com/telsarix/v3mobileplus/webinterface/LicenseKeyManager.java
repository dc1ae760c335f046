/*
 * Builds an encrypted license token from a caller's user key and a minute-resolution time string,
 * through a lazily created singleton. A caller first takes the time string from
 * getTimeValueForGettingEncLicenseKey and then passes it to getEncLicenseKey, because that string
 * becomes part of the cipher key.
 */
package com.telsarix.v3mobileplus.webinterface;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LicenseKeyManager {
	
	/**
	 * The nested holder delays construction until getInstance first runs, and JVM class
	 * initialization creates exactly one instance even under concurrent calls.
	 */
	private static class LazyHolder {
	    private static final LicenseKeyManager INSTANCE = new LicenseKeyManager();
	}
	
	private LicenseKeyManager() {
		
	}
	
    public static LicenseKeyManager getInstance() {
        return LazyHolder.INSTANCE;
    }
	
    /**
	 ********************************<br>
	 * 설명 : 라이선스키 값 가져오는 메소드(V3Mobile+ for Transaction)<br>
	 * 파라미터 : <br>
	 * String userKey : 라이선스키(V3Mobile+ for Transaction) 제조사에서 발급된 사용자 키 입니다.<br>
	 ********************************<br>
	 */
	public String getEncLicenseKey(String userKey, String timeStamp){
    	String returnEnc = null;
    	try {
    		// Appending the time string to a fixed suffix means the same user key encrypts
    		// differently for each distinct minute string.
    		String key = timeStamp+"This is keypasswd!"; 
			TelsaRixSecuritySeed mTelsaRixSecuritySeed = new TelsaRixSecuritySeed(key);
    		byte[] encLicenseKeyByte = mTelsaRixSecuritySeed.encrypt(("V3Mobile+ for Transaction AUTHKEY:"+userKey).getBytes());
    		// BigInteger reads the bytes as signed two's-complement, so a first byte of 0x80 or
    		// more gives a negative decimal string; any exception leaves null.
    		returnEnc = new BigInteger(encLicenseKeyByte).toString();
		} catch (Exception e) {
			
		}
    	return returnEnc;
    }
  	/**
	 ********************************<br>
	 * 설명 : 라이선스키 값 가져오는 메소드에서 사용하는 시간값 얻는 메소드(V3Mobile+ for Transaction)<br>
	 ********************************<br>
	 */
	public String getTimeValueForGettingEncLicenseKey(){
		String returnValue = null;
		try {
    		// Minute precision in the device's default time zone, in the same pattern that the
    		// root-checker and mobile managers parse.
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm",Locale.KOREA);
    		Date currentTime = new Date();
    		returnValue = formatter.format(currentTime);
		} catch (Exception e) {
			
		}
    	return returnValue;
    }
}
