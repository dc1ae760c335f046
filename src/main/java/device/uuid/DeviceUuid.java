/*
 * Resolves a device identifier when constructed and keeps it with its type. It reads hex-encoded
 * encrypted values from EncryptedPrefs; if the stored id normalizes to empty, it picks IMEI with
 * Android ID fallback below API 29, or Android ID from 29 on, then encrypts and saves id and type
 * under a key created as "uuidKeyFIDO". Otherwise it fetches that key and decrypts both stored
 * values. Any failure reaches the caller as a ServiceException from the constructor.
 */
package device.uuid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import javax.crypto.SecretKey;

import lombok.SneakyThrows;

import prefs.EncryptedPrefs;
import keys.KeyProvider;
import crypto.AesCipher;
import app.prefs.SecureStore;
import errors.ServiceException;
import core.Charsets;
import logging.ErrorLogger;
import app.pattern3.DebugLog;
import codec.HexCodec;

public class DeviceUuid {
	/**
	 * Set to "IMEI" or "AndroidID" when newly resolved, or to the decrypted stored string.
	 */
	private String uuidType;
	private String uuid;
	
	public DeviceUuid(Context context) {
		initUuid(context);
	}
	
	
	/**
	 * Lombok's SneakyThrows lets checked exceptions thrown here propagate without being declared.
	 */
	@SneakyThrows
	private void initUuid(Context context) {
		try {
			// Fails only when both phone permissions are denied; either one being granted lets the
			// lookup continue.
			if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED ) {
				//전화정보 권한이 없습니다.
				ErrorLogger.getInstance().log("기기 UUID 획득중 오류 발생", null);
				throw new ServiceException("IMEI 확인 실패 - no READ_PHONE_STATE permission");
			}
			
			TelephonyManager phoneMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);		
			//IMEI 정보와 AndroidID를 가져오기 위한 복호화 키 얻기
			SecureStore secureStorage = new SecureStore(context);		
			KeyProvider keyProvider = new KeyProvider();
			EncryptedPrefs encryptedPrefs = new EncryptedPrefs(keyProvider, secureStorage);
					
			//-------------------------------
			//암호화된 기기 uuid 값 불러오기
			String uuidEnc = encryptedPrefs.get("uuidFIDO");
			// 암호화된 uuid 타입 획득
			String uuidTypeEnc = encryptedPrefs.get("uuidTypeFIDO");
			DebugLog.log("[불러오기-암호화-기기UUID: " + uuidEnc + ", type:" + uuidTypeEnc + "]");
			
			// Only the stored id decides the branch; the stored type is assumed present whenever
			// the id is.
			if ("".equals(HexCodec.normalize(uuidEnc))) {
				//uuid가 없다면 신규 확보
				String tmpUuid = "";
				
				// From API 29 the IMEI path is skipped and only Android ID is tried.
				if (android.os.Build.VERSION.SDK_INT < 29) {
					//29미만에서 IMEI 정보를 먼저 확인
					DebugLog.log("[Case 1) Build.VERSION.SDK_INT < 29]");
					tmpUuid = phoneMgr.getDeviceId();
					if("".equals(HexCodec.normalize(tmpUuid))) {
						//IMEI 값 확인에 실패했다면 AndroidID 확인
						tmpUuid =  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
						if("".equals(HexCodec.normalize(tmpUuid))) {
							ErrorLogger.getInstance().log("기기 UUID 획득중 오류 발생", null);
							throw new ServiceException("적합한 UUID 획득 실패");
						} else {
							uuidType = "AndroidID";
							uuid = tmpUuid;
						}
					} else {
						uuidType = "IMEI";	
						uuid = tmpUuid;
					}		
				} else{
					DebugLog.log("[Case 2) Build.VERSION.SDK_INT >= 29]");
					tmpUuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					if("".equals(HexCodec.normalize(tmpUuid))) {
						ErrorLogger.getInstance().log("기기 UUID 획득중 오류 발생", null);
						throw new ServiceException("적합한 UUID 획득 실패");
					} else {
						uuidType = "AndroidID";
						uuid = tmpUuid;
					}
				} 
								
				DebugLog.log("[저장하기-복호화-기기UUID: " + uuid + ", type:" + uuidType + "]");
			
				// The load branch fetches the key with the same alias and name, so stored values
				// decrypt with the key that encrypted them.
				SecretKey uuidKey = encryptedPrefs.createKey(context, "uuidKeyFIDO", "key");
				
				// Both encode and decode use Charsets.getCharset(), so the string round-trips
				// through bytes unchanged.
				uuidEnc = HexCodec.encode(AesCipher.encrypt(uuidKey, uuid.getBytes(Charsets.getCharset())));
				encryptedPrefs.put("uuidFIDO", uuidEnc);
				uuidTypeEnc = HexCodec.encode(AesCipher.encrypt(uuidKey, uuidType.getBytes(Charsets.getCharset())));
				encryptedPrefs.put("uuidTypeFIDO", uuidTypeEnc);
				
				DebugLog.log("[저장하기-암호화-기기UUID: " + uuidEnc + ", type:" + uuidTypeEnc + "]");				
			} else {
				//uuid가 있다면 불러오기
				SecretKey uuidKey = encryptedPrefs.getKey("uuidKeyFIDO", "key");
				
				byte[] uuidDec = AesCipher.decrypt(uuidKey, HexCodec.decode(uuidEnc));
				uuid = new String(uuidDec, Charsets.getCharset());
				byte[] uuidTypeDec = AesCipher.decrypt(uuidKey, HexCodec.decode(uuidTypeEnc));
				uuidType =  new String(uuidTypeDec, Charsets.getCharset());
				DebugLog.log("[불러오기-복호화-기기UUID: " + uuid + ", type:" + uuidType + "]");				
			}			
		} catch (ServiceException e) {
			throw e;
		} catch(Exception e) {
			ErrorLogger.getInstance().log("기기 UUID 획득중 오류 발생", e);
			// Any other error, including decryption or hex decoding failure, is wrapped with its
			// message appended.
			throw new ServiceException("기기 UUID 획득 실패 - " + e.getMessage());
		}		
	}
	public String getUuid() {
		return uuid;
	}

}
