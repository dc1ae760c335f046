/*
 * Defines the SDK's negative result codes and translates two kinds of string codes into them:
 * codes returned by the mobile WAS server and codes reported by the fingerprint layer. The
 * constants group by hundreds: -40xx data and parameter errors, -41xx local storage errors, -42xx
 * cryptographic failures, -43xx biometric results, and -44xx network and server errors, with -4999
 * as the catch-all. convertWasError and convertFingerError keep no state. Each logs the incoming
 * code and a short reason through KFTCBioOpenDebug, then returns the matching constant. An
 * unlisted code falls back to the unknown code of that converter's own group.
 */
package kr.or.alvivik.openauth;

public class KFTCBioOpenErrorCode {

	/**
	 * Catch-all for failures that fit no other group; neither converter below returns it, since
	 * each falls back to its own group's unknown code.
	 */
	public static final int ERROR_OPEN_UNKNOWN					= -4999;

	/**
	 * -44xx holds transport results; -4499 is what convertWasError returns for unrecognised codes
	 * and also for "1050".
	 */
	public static final int ERROR_OPEN_NET_UNKNOWN 				= -4499;
	public static final int ERROR_OPEN_NET_CONNECT_FAIL 		= -4401;
	public static final int ERROR_OPEN_NET_DATA_ERROR 			= -4402;

	/**
	 * -40xx covers problems with caller input or local registration state.
	 */
	public static final int ERROR_OPEN_DATA_INVALID_PARAMETER 	= -4001;
	public static final int ERROR_OPEN_DATA_USER_NOT_REGISTERED	= -4002;
	public static final int ERROR_OPEN_DATA_INVALID_AUTH_TECH_CODE	= -4003;

	/**
	 * -42xx splits cryptographic failures by operation: key generation, encrypt/decrypt, signing
	 * and token creation.
	 */
	public static final int ERROR_OPEN_CRYPT_RSA_KEY_GENERATE_FAIL	= -4201;
	public static final int ERROR_OPEN_CRYPT_AES_KEY_GENERATE_FAIL	= -4202;
	public static final int ERROR_OPEN_CRYPT_ENC_DEC_FAIL			= -4203;
	public static final int ERROR_OPEN_CRYPT_SIGN_FAIL 				= -4204;
	public static final int ERROR_OPEN_CRYPT_ENIDCN_DEC_FAIL 		= -4205;
	public static final int ERROR_OPEN_CRYPT_REG_TOKEN_FAIL			= -4206;
	public static final int ERROR_OPEN_CRYPT_AUTH_TOKEN_FAIL		= -4207;

	/**
	 * -41xx covers local storage read, write and delete failures.
	 */
	public static final int ERROR_OPEN_DATA_DB_READ_FAIL 		= -4101;
	public static final int ERROR_OPEN_DATA_DB_WRITE_FAIL 		= -4102;
	public static final int ERROR_OPEN_DATA_DB_DELETE_FAIL 		= -4103; 


	/**
	 * -43xx holds the biometric outcomes produced by convertFingerError; -4399 is its fallback.
	 */
	public static final int ERROR_OPEN_BIO_AUTH_FAIL 			= -4301; 	// 인증실패 
	public static final int ERROR_OPEN_BIO_AUTH_CANCEL 			= -4302;	// 유저 취소 	
	public static final int ERROR_OPEN_BIO_AUTH_LOCK 			= -4303;	
	public static final int ERROR_OPEN_BIO_AUTH_NOT_REGISTERED	= -4311;
	public static final int ERROR_OPEN_BIO_AUTH_NOT_SUPPORTED 	= -4312;
	public static final int ERROR_OPEN_BIO_AUTH_NO_SCREEN_LOCK 	= -4313;
	public static final int ERROR_OPEN_BIO_AUTH_REG_INFO_CHANGED= -4314;
	public static final int ERROR_OPEN_BIO_AUTH_NO_PERMISSION 	= -4315;
	public static final int ERROR_OPEN_BIO_AUTH_UNKNOWN 		= -4399;


	//인증서버
	public static final int ERROR_OPEN_SERVER_NO_TRXID			= -4411;
	/**
	 * Together with -4411 above, -4411 to -4422 hold the server-reported errors that
	 * convertWasError maps to.
	 */
	public static final int ERROR_OPEN_SERVER_TRXID_EXPIRED		= -4412;
	public static final int ERROR_OPEN_SERVER_CONNECT_FAIL		= -4413;
	public static final int ERROR_OPEN_SERVER_DATA_ERROR		= -4414;
	public static final int ERROR_OPEN_SERVER_FAIL_COUNT_EXCEED = -4415;
	public static final int ERROR_OPEN_SERVER_NO_SESSION 		= -4416;
	public static final int ERROR_OPEN_SERVER_SESSION_TIMEOUT 	= -4417; 
	public static final int ERROR_OPEN_SERVER_INVALID_KEY 		= -4418; 
	public static final int ERROR_OPEN_SERVER_DECRYPT_FAIL 		= -4419; 
	public static final int ERROR_OPEN_SERVER_NOT_REGISTERED 	= -4420;
	public static final int ERROR_OPEN_SERVER_TOKEN_VERIFY_FAIL = -4421; 
	public static final int ERROR_OPEN_SERVER_AUTH_FAIL 		= -4422; 


	// resp msg
	// 1. WAS
	public static int convertWasError(String wasError) {
		// Starts at the network-unknown code, but every switch branch overwrites it. Input is
		// matched as an exact string, so "1010" gives -4411 while " 1010" or "01010" falls to
		// -4499. A null code throws NullPointerException, because a String switch calls hashCode
		// on its argument.
		int opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_NET_UNKNOWN;

		KFTCBioOpenDebug.print("[mobileWas] Error : Was Error Code[" + wasError + "]");

		// Codes 1060 through 1170 all collapse to ERROR_OPEN_SERVER_DATA_ERROR (-4414), while 1040
		// maps to the network-level -4402, so those server codes cannot be told apart after
		// conversion.
		switch (wasError) {
		case "1010":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_NO_TRXID;
			KFTCBioOpenDebug.print("[mobileWas] Error : TR ID is not existed ");
			break;
		case "1020":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_TRXID_EXPIRED;
			KFTCBioOpenDebug.print("[mobileWas] Error : TR ID is expired ");
			break;
		case "1030":
			// A server timeout is reported as the server connect failure -4413, not the network
			// connect failure -4401.
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_CONNECT_FAIL;
			KFTCBioOpenDebug.print("[mobileWas] Error : Timeout ");
			break;
		case "1040":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_NET_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Request Message Error ");
			break;
		case "1050":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_NET_UNKNOWN;
			KFTCBioOpenDebug.print("[mobileWas] Error : Unknown Error ");
			break;
		case "1060":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Server Data Error ");
			break;
		case "1070":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Server Data Error ");
			break;
		case "1080":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Server Data Error ");
			break;
		case "1090":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Server Data Error ");
			break;
		case "1100":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Server Data Error ");
			break;
		case "1110":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Server Data Error ");
			break;
		case "1120":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Server Data Error ");
			break;
		case "1130":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Server Data Error ");
			break;
		case "1140":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Server Data Error ");
			break;
		case "1150":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Server Data Error ");
			break;
		case "1160":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Server Data Error ");
			break;
		case "1170":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DATA_ERROR;
			KFTCBioOpenDebug.print("[mobileWas] Error : Server Data Error ");
			break;
		case "1180":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_FAIL_COUNT_EXCEED;
			KFTCBioOpenDebug.print("[mobileWas] Error : Auth Fail Count Exceed ");
			break;
		// The 3xxx codes map in order onto -4416 to -4422: 3000 gives -4416, 3010 gives -4417, and
		// so on up to 3060, which gives -4422.
		case "3000":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_NO_SESSION;
			KFTCBioOpenDebug.print("[mobileWas] Error : No Session ");
			break;
		case "3010":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_SESSION_TIMEOUT;
			KFTCBioOpenDebug.print("[mobileWas] Error : Session Timeout");
			break;
		case "3020":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_INVALID_KEY;
			KFTCBioOpenDebug.print("[mobileWas] Error : Invalid Key ");
			break;
		case "3030":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_DECRYPT_FAIL;
			KFTCBioOpenDebug.print("[mobileWas] Error : Decryption Fail ");
			break;
		case "3040":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_NOT_REGISTERED;
			KFTCBioOpenDebug.print("[mobileWas] Error : Not Registered");
			break;
		case "3050":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_TOKEN_VERIFY_FAIL;
			KFTCBioOpenDebug.print("[mobileWas] Error : Reg Token verify fail");
			break;
		case "3060":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_SERVER_AUTH_FAIL;
			KFTCBioOpenDebug.print("[mobileWas] Error : Auth Fail");
			break;
		default:
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_NET_UNKNOWN;
			KFTCBioOpenDebug.print("[mobileWas] Error : Unknown Error");
			break;	
		}
		return opEnErrorCode;
	}

	// 2. Finger
	public static int convertFingerError(String fingerError) {
		// Fingerprint codes are three-character strings matched exactly, so "10" does not match
		// "010". Both "399" and unlisted codes yield -4399, and null throws NullPointerException
		// from the String switch.
		int opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_BIO_AUTH_UNKNOWN;

		KFTCBioOpenDebug.print("[Fingerprint] Error : Finger Error Code[" + fingerError + "]");

		switch (fingerError) {
		// "010" is the user cancel, while "011" and "012" both map to the lock result -4303, so
		// the caller sees one lock code for either.
		case "010":
			opEnErrorCode = KFTCBioOpenErrorCode.ERROR_OPEN_BIO_AUTH_CANCEL;
			KFTCBioOpenDebug.print("[Fingerprint] Error : Auth Cancel");
			break;
		case "011":
			opEnErrorCode = ERROR_OPEN_BIO_AUTH_LOCK;
			KFTCBioOpenDebug.print("[Fingerprint] Error : Auth Count Exceed");
			break;
		case "012":
			opEnErrorCode = ERROR_OPEN_BIO_AUTH_LOCK;
			KFTCBioOpenDebug.print("[Fingerprint] Error : Auth Count Exceed ");
			break;
		case "100":
			opEnErrorCode = ERROR_OPEN_BIO_AUTH_FAIL;
			KFTCBioOpenDebug.print("[Fingerprint] Error : Auth Fail ");
			break;
		case "301":
			opEnErrorCode = ERROR_OPEN_BIO_AUTH_REG_INFO_CHANGED;
			KFTCBioOpenDebug.print("[Fingerprint] Error : Finger Reg. Info. Changed ");
			break;
		case "302":
			opEnErrorCode = ERROR_OPEN_BIO_AUTH_NO_PERMISSION;
			KFTCBioOpenDebug.print("[Fingerprint] Error : No Screen Lock ");
			break;
		// "303" and "306" both yield ERROR_OPEN_BIO_AUTH_NOT_REGISTERED (-4311).
		case "303":
			opEnErrorCode = ERROR_OPEN_BIO_AUTH_NOT_REGISTERED;
			KFTCBioOpenDebug.print("[Fingerprint] Error : Not Registered");
			break;
		case "304":
			opEnErrorCode = ERROR_OPEN_BIO_AUTH_NO_SCREEN_LOCK;
			KFTCBioOpenDebug.print("[Fingerprint] Error : No Screen Lock ");
			break;		
		case "305":
			opEnErrorCode = ERROR_OPEN_BIO_AUTH_NOT_SUPPORTED;
			KFTCBioOpenDebug.print("[Fingerprint] Error : Not Support ");
			break;		
		case "306":
			opEnErrorCode = ERROR_OPEN_BIO_AUTH_NOT_REGISTERED;
			KFTCBioOpenDebug.print("[Fingerprint] Error : Not Registered");
			break;
		case "399":
			opEnErrorCode = ERROR_OPEN_BIO_AUTH_UNKNOWN;
			KFTCBioOpenDebug.print("[Fingerprint] Error : Finger ETC ");
			break;
		default:
			opEnErrorCode = ERROR_OPEN_BIO_AUTH_UNKNOWN;
			KFTCBioOpenDebug.print("[mobileWas] Error : Unknown Error");
			break;

		}
		return opEnErrorCode;
	}





}
