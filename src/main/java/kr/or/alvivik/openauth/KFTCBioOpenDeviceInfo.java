package kr.or.alvivik.openauth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * 금융인증 플랫폼 Device 정보 수집 SDK
 */
public class KFTCBioOpenDeviceInfo implements KFTCBioOpenConst
{
	/**
	 * Never read or written in the code here.
	 */
	private static Context mContext;
	
	
	/**
	 * 지문인식이 사용가능한지 체크합니다.<br/>
	 * 
	 * @param context ApplicationContext
	 * @return int 지문인식 사용 상태 체크 <br/>
	 * 		result : 
	 *				[Result Success]<br/>
	 *				0 지문인식 사용가능<br/>
	 *				[Result Fail]<br/>
	 *				1 하드웨어 미지원<br/>
	 *				2 지문등록 필요<br/>
	 *				[Result Check not Support]<br/>
	 *				-1 기기 권한에 지문인식 Permission 추가 필요 <br/>
	 *                     (USE_FINGERPRINT 권한 추가 필요, OS권한)<br/>
	 */
	public static int checkFingerPrint(Context context)
	{
		try
		{
			// Permission is checked first so the fingerprint manager is only queried when access
			// has been granted.
			if (ContextCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED)
			{
				// 기기 권한에 지문인식 사용  Permission이 없을 경우
				KFTCBioOpenDebug.print("[FINGERPRINT] Has no permissions");

				return -1;
			}

			// Any exception here, such as a null manager on devices without this service, goes to
			// the catch and returns 1, the same result as missing hardware.
			FingerprintManager fingerManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);

			if (fingerManager.isHardwareDetected() == false)
			{
				// Device에 지문인식 하드웨어 센서가 없거나, Driver를 포함하지 않을 경우
				KFTCBioOpenDebug.print("[FINGERPRINT] Device doesn't support fingerprint authentication");

				return 1;
			}

			if (!fingerManager.hasEnrolledFingerprints())
			{
				// Device에 지문을 찾을 수 없는 경우
				KFTCBioOpenDebug.print("[FINGERPRINT] User hasn't enrolled any fingerprints to authenticate with");

				return 2;
			}

			KFTCBioOpenDebug.print("[FINGERPRINT] Everything is ready for fingerprint authentication");

			return 0;
		}
		catch (Exception e)
		{
			return 1;
		}
	}

	/**
	 * 앱 SignData 정보를 SHA1 해시값으로 변환하여 반환합니다.
	 * (<앱인증키 SHA1 해시값>|<IssuerDN>)
	 * 
	 * @param context ApplicationContext
	 * @return String 앱 SignData 정보
	 */
	public static String getAppSignData(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

			// Uses only the first signing certificate.
			ByteArrayInputStream bais = new ByteArrayInputStream(packageInfo.signatures[0].toByteArray());
			Certificate cert = CertificateFactory.getInstance("X509").generateCertificate(bais);

			KFTCBioOpenDebug.print("getIssuerDN : " + ((X509Certificate) cert).getIssuerDN());
			KFTCBioOpenDebug.print("getSubjectDN : " + ((X509Certificate) cert).getSubjectDN());

			// SHA-1 over the encoded certificate, Base64 with no padding or line wraps; for
			// example 20 digest bytes give 27 characters.
			String appSignHash = Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(cert.getEncoded()), Base64.NO_PADDING | Base64.NO_WRAP);

			String signInfo = "android:apk-key-hash:" + appSignHash;
			// Overwrites the previous assignment; the result is "<hash>|<issuer DN>".
			signInfo = appSignHash + "|" + ((X509Certificate) cert).getIssuerDN();

			KFTCBioOpenDebug.print("[AppSignData] : " + signInfo);

			return signInfo;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Device 인증방법 정보를 수집합니다.<br/>
	 * 지문인식이 가능하면 100, 117을 추가하고, 121, 116, 124, 122는 항상 추가합니다.<br/>
	 * 			
	 * @param context ApplicationContext
	 * @return String[] 가능한 인증방법 코드 리스트
	 * @throws KFTCBioOpenException throw Exception
	 */
	public static String[] getAuthTechList(Context context)
			throws KFTCBioOpenException
	{
		List<String> output = new ArrayList<String>();
		
		int ifValid = checkFingerPrint(context);
		// Both 0 and 2 count as fingerprint capable, so a device with hardware but no enrolled
		// fingerprint still lists 100 and 117.
		if(ifValid == 0 || ifValid == 2)
		{
			// 지문이 인식가능한 경우
			// 117(지문인증) 추가
			output.add("100");
			output.add("117");
		}
		// These four codes are always added, in this order, after any fingerprint codes.
		output.add("121"); 
		output.add("116");
		output.add("124");
		output.add("122");
		
		String[] techList = new String[output.size()];
		int i = 0;
		for (String temp : output)
		{
			techList[i] = temp; // Auth Tech Code
			i++;
		}
		return techList;
	}
	
	/**
	 * Device Unique ID(AndroidId + HashCode 데이터의 SHA256 해시값)를 가져옵니다.
	 * 
	 * @param context ApplicationContext
	 * @return String Hash Device ID
	 * @throws KFTCBioOpenException throw Exception
	 */
	public static String getDeviceId(Context context)
			throws KFTCBioOpenException
	{
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		KFTCBioOpenDebug.print("[DeviceInfo] Android Id : " + android_id);

		// The fixed suffix is added before hashing, so the result stays stable for a given
		// ANDROID_ID and differs from a bare hash of it.
		String input = android_id + "moOTxngVUubA049HyJhUjMkQjFaltjDmhzss9SKOV46ZEteuiCaHy1iBJXiWHFps";

		KFTCBioOpenDebug.print("[DeviceInfo] Device ID : " + KFTCBioOpenUtil.hexEncode(KFTCBioOpenCrypto.sha256(input)));
		
		// The result is a hex encoding of the SHA-256 hash from KFTCBioOpenCrypto.
		return KFTCBioOpenUtil.hexEncode(KFTCBioOpenCrypto.sha256(input));
	}
	
}
