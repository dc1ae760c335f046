package com.nortevia.xecure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.nortevia.xecure.crypto.BlockMgr;
import com.nortevia.xecure.crypto.CMPMgr;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.SessionMgr;
import com.nortevia.xecure.crypto.SignEnvelopMgr;
import com.nortevia.xecure.crypto.XSFileEnvelope;
import com.nortevia.xecure.keypad.RequestCertificateWithXK;
import com.nortevia.xecure.keypad.XecureSmartInputVIDWithXK;
import com.nortevia.xecure.ui.crypto.CMPProgressDialog;
import com.nortevia.xecure.ui.crypto.EnvelopInputPassword;
import com.nortevia.xecure.ui.crypto.PKCS11Password;
import com.nortevia.xecure.ui.crypto.RequestCertificate;
import com.nortevia.xecure.ui.crypto.SignMessageConfirm;
import com.nortevia.xecure.ui.crypto.XecureSmartFileDeenvelopWithCert;
import com.nortevia.xecure.ui.crypto.XecureSmartFileDeenvelopWithPasswd;
import com.nortevia.xecure.ui.crypto.XecureSmartFileDownload;
import com.nortevia.xecure.ui.crypto.XecureSmartFileEnvelopWithCert;
import com.nortevia.xecure.ui.crypto.XecureSmartFileEnvelopWithPEM;
import com.nortevia.xecure.ui.crypto.XecureSmartFileEnvelopWithPasswd;
import com.nortevia.xecure.ui.crypto.XecureSmartFileSign;
import com.nortevia.xecure.ui.crypto.XecureSmartFileUpload;
import com.nortevia.xecure.ui.crypto.XecureSmartInputVID;
import com.nortevia.xecure.ui.transkey.RequestCertificateWithTransKey;
import com.nortevia.xecure.ui.transkey.XecureSmartInputVIDWithTransKey;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;

import java.io.File;
import java.util.StringTokenizer;

import net.ib.asp.android.kamco.mb.b_main.MainActivity;
import net.ib.asp.android.kamco.mb.c_cert.CertLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.Logger;

/**
 * getInstance lazily creates one shared instance, but the constructor is public, so further
 * instances can be built. Each instance computes its own mSessionID and creates its own CMPMgr,
 * XSFileEnvelope, SignEnvelopMgr and XCoreUtil, while BlockMgr, CertMgr and SessionMgr come from
 * their own getInstance calls.
 */
public class XecureSmart {
	////////////////////////////////////////////////////////////
	// Singleton  패턴을 위한 부분
	////////////////////////////////////////////////////////////	
	private volatile static XecureSmart          		mUniqueXecureSmartInstance	=	null;	
	/**
	 * Application context taken from XApplication; the Intents and blocking windows in this class
	 * are built on it rather than on a calling Activity.
	 */
	private Context 													mGlobalContext				;
	/**
	 * Session key taken from this object's hashCode in the constructor. It scopes the attributes
	 * read and written through mCoreUtil, the cached-data lookup in isShowSelectCertWindow, block
	 * encryption and signing, and it is sent to the file activities under session_id_key.
	 */
	private long													mSessionID					;
	/**
	 * Public and static, yet reset by every constructor run to 101 when
	 * EnvironmentConfig.mSDCardOnlyUse is set and to 1401 otherwise. DeleteCertificate,
	 * DeleteCertificateWithSubjectDN, HasCertificate and FileDeEnvelop read it, while many other
	 * entry points recompute the same choice locally.
	 */
	public static int 													mDefaultMediaID				= 1401;
	private BlockMgr													mBlockMgr					;
	private CMPMgr														mCMPMgr						;
	private CertMgr														mCertMgr					;
	private XSFileEnvelope 												mFileEnvelope				;
	private SignEnvelopMgr 												mSignEnvelopMgr				;
	private SessionMgr													mSessionMgr 				;
	private XCoreUtil													mCoreUtil					;
	/**
	 * Result of the latest blocking window. showCertSelectWindow returns nothing and leaves its
	 * result here, so a caller must read the extras right after that call and before opening
	 * another window, which replaces this value.
	 */
	private BlockerActivityResult           							mBlockerActivityResult		;	
	private static final boolean RESULT                  = false;
	// Key for Intent
	public static final String   mVidKey                 = "vid_key";
	// Field
    private String                                     mSecOption;
    private String                                     mLimitPinNum;
    private String                                     mFuncLicense;
    private String                                     mCertLocation;
    private String                                     mCSPProviders;
    private String                                     mP11Providers;
    private String                                     mLanguage;
    private String                                     mSecContext;
    private String                                     mSecKeyStroke;
    private String                                     mSecDesc;
    // Option Flags
    private static final int XW_FVIEW_SIGNDATA_CONFIRM = 0x0001;
    private static final int XW_FVIEW_CERT_LOGIN       = 0x0002;
    private static final int XW_FVIEW_CREATE_VID_FROM_IDN = 0x0004;
    private static final int XW_FVIEW_CREATE_VID_FROM_WEB = 0x0008;
    private static final int XW_FVIEW_CREATE_VID_NO_IDN = 0x0010;
    private static final int XW_FVIEW_INCLUDE_SIGNATT = 0x0200;
    private static final int XW_FVIEW_NO_CMS_ENCODING = 0x10000;
    private static final int XW_FVIEW_USE_CERT_SERIAL = 0x20000;
    private static final int XW_FVIEW_USE_DATA_EX = 0x40000;
    private static final int XW_FVIEW_USE_DATA_EX2 = 0x80000;
    private static final int XW_FVIEW_ENCODING_BASE64 = 0x100;
    
	/**
	 * Field order matters in this constructor: mCoreUtil and mSessionID must exist before
	 * SetAttribute runs, because SetAttribute writes through mCoreUtil keyed by mSessionID.
	 */
	public   XecureSmart() {
		mGlobalContext = XApplication.getContext();
		mSessionID = this.hashCode();
		mBlockMgr = BlockMgr.getInstance();
		mCMPMgr = new CMPMgr();
		mCertMgr = CertMgr.getInstance();
		mFileEnvelope = new XSFileEnvelope(mSessionID);
		mSignEnvelopMgr = new SignEnvelopMgr();
		mSessionMgr = SessionMgr.getInstance();
		mCoreUtil = new XCoreUtil();
		// Records the keypad vendor as the "securekeypad_vendor" session attribute. The checks run
		// in this order, so the first enabled flag wins, and when no flag is set the attribute is
		// left unset.
		if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			SetAttribute("securekeypad_vendor", "xkeypad");
		} else if (EnvironmentConfig.mNfilterUsage){
			SetAttribute("securekeypad_vendor", "nfilter");
		} else if (EnvironmentConfig.mMTransKeyUsage){
			SetAttribute("securekeypad_vendor", "transkey");
		}
		// Overwrites the process-wide default each time an instance is built: 101 for SD-card-only
		// storage, 1401 otherwise.
		mDefaultMediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
	}
	
	/**
	 * Being synchronized makes the null check and the construction one step, so concurrent first
	 * calls still end up with a single shared instance.
	 */
	public  static synchronized XecureSmart getInstance()
	{
		if(mUniqueXecureSmartInstance == null)
		{	
			mUniqueXecureSmartInstance = new XecureSmart();	
		}
		return mUniqueXecureSmartInstance;
	}	

    ///////////////////////////////////////////////////////////
    // Util
    ///////////////////////////////////////////////////////////    
    
    // Sign 수행시 인증서 선택창을 표시할지를 판단한다.
    private boolean isShowSelectCertWindow(long pluginSessionID, String xaddr) {
        // Decides whether signing must show the certificate window. The result is false only when
        // the leading number of the "sec_option" attribute (the text before the first colon) has
        // bit 0x200 set and mCertMgr.hasCachedData returns 1 for xaddr in this session. For
        // example "512:hard:removable:iccard" gives 512 = 0x200 and, with cached data, skips the
        // window, while "0:hard:iccard" gives 0 and shows it. A null, empty, blank-level or
        // non-numeric option keeps the default true.
        boolean showFlag = true;
        String secOption = mCoreUtil.getAttribute(mSessionID, "sec_option");
        XSLog.d(this.getClass().getName()+"::SecOption" + secOption);
        if(secOption != null && !"".equals(secOption)) {
            int colonLoc = secOption.indexOf(':');                    
            String levelString = secOption.substring(0, colonLoc);
            try {
                if (levelString.length() != 0) {
                    // A level such as "abc" throws NumberFormatException, which is caught below
                    // and leaves showFlag true.
                    int level = Integer.valueOf(levelString).intValue();
                    if ((level & 0x200) != 0) {
                        XSLog.d(this.getClass().getName()+"::SecOption" + secOption);                        	
                        // Bit 0x200 alone is not enough: only a cached entry for this server
                        // address in this session suppresses the window.
                        if (mCertMgr.hasCachedData(mSessionID, xaddr) == 1) {
                            XSLog.d(this.getClass().getName()+"::SecOption" + secOption);
                            showFlag = false;
                        }
                    }
                }
            } catch (NumberFormatException ex) { /*Level String 변화 못 하면 Default 값 Return */
            }
        }
        return showFlag;
    }
	
	/**
	 * Packs every selection parameter into a CertLoginActivity intent and blocks until that window
	 * finishes. callMode tells the window which flow it serves (sign, envelop, decryption, renew,
	 * revoke, file sign info). Callers read the outcome from mBlockerActivityResult:
	 * RESULT_CANCELED, 2 and, for signing, 3 are handled as failures, and on success the extras
	 * carry the media ID, subject RDN and password or encrypted password.
	 */
	private void showCertSelectWindow(String callMode, long sessionID, String xaddr,    int mediaID, 
            int certType,	int mediaType,	String searchValue,	String searchSerial,	int option,
            String signData, int signOption, String titleName){
		Intent certLoginIntent = new Intent(mGlobalContext, CertLoginActivity.class);
		certLoginIntent.putExtra("plugin_session_id_key", 	sessionID     );
        certLoginIntent.putExtra("xaddr_key",    			xaddr         );
        certLoginIntent.putExtra("media_id_key", 			mediaID    	   );
        certLoginIntent.putExtra("cert_type_key",			certType 	   );
        certLoginIntent.putExtra("media_type_key",			mediaType 	   );
        certLoginIntent.putExtra("search_value_key",		searchValue    );
        certLoginIntent.putExtra("search_serial_key",		searchSerial   );
        certLoginIntent.putExtra("call_mode_key",			callMode 	   );
        certLoginIntent.putExtra("sign_plain_text_data", 	signData      );
        certLoginIntent.putExtra("sign_option", 			signOption 	   );
        certLoginIntent.putExtra("title_name", 				titleName 	   );
		// Blocks this thread until the window returns, which is why bridge calls, and not the UI
		// thread, are expected to call this.
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, certLoginIntent);
	}
	
	///////////////////////////////////////////////////////////
	// Block 암복호화
	///////////////////////////////////////////////////////////	
	@JavascriptInterface
	public String BlockDec( String  b64Encrypted, String str ) {
		// Clearing first means a later LastErrCode reflects this call and not an earlier one.
		mCoreUtil.resetError();
		// Same as BlockDecEx with an empty extra string.
		return mBlockMgr.blockDecEx(b64Encrypted, str, "");
	}
	
	/**
	 * Binary variant of BlockDec: the decrypted result is returned as bytes rather than a String.
	 */
	@JavascriptInterface
	public byte[] BlockDecBin( String  b64Encrypted, String str ) {		
		mCoreUtil.resetError();
		// Takes no extra argument, unlike blockDecEx.
		return mBlockMgr.blockDecBin(b64Encrypted, str);
	}
	
	/**
	 * Decrypts with a caller-supplied extra; BlockDec routes here with "".
	 */
	@JavascriptInterface
	public String BlockDecEx( String b64Encrypted, String str, String extra) {
		mCoreUtil.resetError();
		return mBlockMgr.blockDecEx(b64Encrypted, str, extra);
	}
  /**  
   * <b>BlockEnc</b><br>
   *  - extra 옵션을 blank로 하여 BlockEncEx를 호출한다.<br>
   * 
   * @param serverAddr
   * @param path
   * @param plainText
   * @param blockID
   * @return
   */
	@JavascriptInterface
	public String BlockEnc(String serverAddr, String path, String plainText, String blockID ) {
		// Synchronous form: returns the ciphertext directly to the JavaScript caller by delegating
		// to BlockEncEx with an empty extra.
		Log.d("XecureSmart" , "BlockEnc_");
		mCoreUtil.resetError();
		return BlockEncEx(serverAddr, path, plainText, blockID, "");
	}
	
	// 암호화 결과를 웹뷰의 nos.native.callback 으로 전달한다.
	@JavascriptInterface
	public void BlockEnc(final String serverAddr, final String path, final String plainText, final String blockID, final String callbackName ){
		// Asynchronous overload: it returns at once, and the encryption runs later on the UI
		// thread of MainActivity.mainContext, because loadUrl on a WebView has to be called from
		// the UI thread. An exception inside the runnable is only logged, so the page then gets no
		// callback at all.
		Log.d("XecureSmart" , "BlockEnc");
		mCoreUtil.resetError();
		((Activity)MainActivity.mainContext).runOnUiThread(new Runnable() {
		     @Override
		     public void run() {
		    	 try {
		    		 // Runs on the UI thread, so BlockEncEx and the page callback happen together
		    		 // there; BlockEncEx clears the error state again.
		    		 String encryptData = BlockEncEx(serverAddr, path, plainText, blockID, "");
			    	 // Both the callback name and the ciphertext go through toJsStringLiteral, so
			    	 // quotes, backslashes or percent signs in either cannot break the generated
			    	 // script. With callback "cb" and result "AB", the URL is
			    	 // javascript:nos.native.callback("cb","AB").
			    	 final String script = "javascript:nos.native.callback(" + toJsStringLiteral(callbackName) + "," + toJsStringLiteral(encryptData) + ")";
			    	 MainActivity.mainWebView.loadUrl(script);
		    	 } catch(Exception e) {
		    		 Logger.error("XecureSmart", "Exception : " + e);
		    	 }
		     }
		});
		
	}
	
	// 문자열을 javascript: URL 안에서 쓸 수 있는 JS 문자열 리터럴로 만든다.
	private static String toJsStringLiteral(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}
	
	/**
	 * Binary variant: encrypts the first plainLen bytes of plain for this session and server, with
	 * an explicit extra.
	 */
	@JavascriptInterface
	public String BlockEncBin(String serverAddr, String path, byte[] plain, int plainLen, String blockID, String extra ) {		
		mCoreUtil.resetError();
		// The session ID ties the encryption to this instance's session with serverAddr, as in
		// BlockEncEx.
		return mBlockMgr.blockEncBin(mSessionID, serverAddr, path, plain, plainLen, blockID, extra);
	}
	
	/**
	 * Core string encryption entry point; BlockEnc, both of its overloads and indirectly the file
	 * transfer methods use the same blockEncEx call.
	 */
	@JavascriptInterface
	public String BlockEncEx(String serverAddr, String path, String plainText, String blockID, String extra ) {
		Log.d("XecureSmart" , "====== BlockEncEx ======");
	    mCoreUtil.resetError();
	    // Whatever blockEncEx yields, including an empty or null value on failure, is returned
	    // unchanged; only the debug log sees it here.
	    String returnValue = mBlockMgr.blockEncEx(mSessionID, serverAddr, path, plainText, blockID, extra);
		Logger.debug("XecureSmart", "BlockEnc return : \n" + returnValue);
		return returnValue;
	}
	
	///////////////////////////////////////////////////////////
	// Hash
	///////////////////////////////////////////////////////////	
	@JavascriptInterface
	public String HashData( String message, int hashAlgo ) {
		// hashAlgo is passed straight through; the set of accepted algorithm numbers is defined by
		// BlockMgr.
		mCoreUtil.resetError(); 
		return mBlockMgr.hashData(message, hashAlgo);
	}
	
	///////////////////////////////////////////////////////////
	// 핸드폰기기정보
	///////////////////////////////////////////////////////////	
	@JavascriptInterface
	public String GetHWInfo(int option) {
		mCoreUtil.resetError();
		// option selects which device details XUtil.getHWInfo collects.
		String retvalue = XUtil.getHWInfo(mGlobalContext, option);
		return retvalue;
	}
	
	// 기기정보를 PEM 인증서로 암호화하여 반환한다.
	@JavascriptInterface
	public String GetUserHWInfo(int option, String pemData) {
        // Collects device details first, then clears the error state again before enveloping them
        // for the holder of the given PEM certificate, with envelope option 1.
        String hwInfo = GetHWInfo(option);
        mCoreUtil.resetError();
        return mSignEnvelopMgr.envelopeDataWithPEM(hwInfo, 1, pemData);
    }
	
	///////////////////////////////////////////////////////////
	// VID
	///////////////////////////////////////////////////////////	
	@JavascriptInterface
	public String GetVidInfo(){
		mCoreUtil.resetError();
		// Returns the VID data held by SignEnvelopMgr, which SetIDNum and the VID signing flows
		// fill in.
		return mSignEnvelopMgr.getVidInfo();
	}
	
	@JavascriptInterface
	public int SetIDNum(String idNum) {
		mCoreUtil.resetError();
		// Stores an ID number in SignEnvelopMgr; SignDataWithVID with option bit 0x8 relies on a
		// value set here beforehand, as MultiSignDataVID does.
		return mSignEnvelopMgr.setIdNum(idNum);
	}	
	
	///////////////////////////////////////////////////////////
	// Cert관리 및 조회
	///////////////////////////////////////////////////////////	
	
	@JavascriptInterface
	public String GetCertInfo( String subjectRDN, int mediaType, int certInfoKind ) {
		mCoreUtil.resetError();
		// Looks up by subject RDN only: the serial argument is empty and the last argument is 0.
		return mSignEnvelopMgr.getCertInfoEx(subjectRDN, "", mediaType, certInfoKind, 0);
	}
		
	/**
	 * Reissues a certificate in two blocking steps: the request window collects the storage media
	 * and password, then CMPProgressDialog runs the exchange with cmp_type_key 2. regNum is sent
	 * as ref_num_key and issuerName as auth_code_key. It returns 0 on success; a cancelled request
	 * window sets error 10000010 and returns -1.
	 */
	@JavascriptInterface
	public int ReissueCertificate (int caServerPort, String caServerIP, String regNum, String issuerName, int certType)
	{
		mCoreUtil.resetError();
		// Starting media offered in the request window; the user's choice replaces it below.
		int mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		Intent intent;
		// Only two windows are possible here: the one for the mMTransKeyUsage keypad, or the other
		// keypad window for every other configuration.
		if(EnvironmentConfig.mMTransKeyUsage){
			intent = new Intent(mGlobalContext, RequestCertificateWithTransKey.class);
		}else{
			intent = new Intent(mGlobalContext, RequestCertificateWithXK.class);
		}
		intent.putExtra("request_cert_window_mediaid_key", mediaID);
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
		if(mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
			mCoreUtil.setError(10000010);
			return -1;
		}
		// -1 is the fallback when the window returns no media ID.
		mediaID       = mBlockerActivityResult.getData().getIntExtra("request_cert_window_mediaid_key", -1);
		byte[] password2 = null;
		byte[] digest = null;
		String encrypdPass = null;
		// Under encrypted keypads the window returns a random value under the password key plus an
		// encrypted string, and CMP receives them as random_value_key and encrypted_data_key;
		// otherwise the plain password bytes go under password_key.
		if(EnvironmentConfig.mMTransKeyEncryptionUsage
	        || EnvironmentConfig.mXecureKeypadEncryptionUsage){
			
			digest         = mBlockerActivityResult.getData().getByteArrayExtra("request_cert_window_password_key");
			encrypdPass         = mBlockerActivityResult.getData().getStringExtra("request_cert_window_encrypted_data_key");
			
		} else{
			password2 = mBlockerActivityResult.getData().getByteArrayExtra("request_cert_window_password_key");
		}
		
		Intent cmpIntent = new Intent(mGlobalContext, CMPProgressDialog.class);
		
		// cmp_type_key selects the CMP operation: reissue sends 2, RequestCertificateEx sends 0
		// and RenewCertificateEx sends 1.
		cmpIntent.putExtra("cmp_type_key", 2);
		cmpIntent.putExtra("ca_port_key",  caServerPort);
		cmpIntent.putExtra("ca_addr_key",  caServerIP);
		cmpIntent.putExtra("media_id_key", mediaID);
		cmpIntent.putExtra("ref_num_key",  regNum);
		cmpIntent.putExtra("auth_code_key", issuerName);
		cmpIntent.putExtra("ca_type_key",   certType);
		
		 if ( EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
	          cmpIntent.putExtra("random_value_key"        , digest);
			  cmpIntent.putExtra("encrypted_data_key"        , encrypdPass);
		 } else {
	          cmpIntent.putExtra("password_key", password2);
	     }
		
		
		mBlockerActivityResult   = BlockerActivityUtil.startBlockerActivity(mGlobalContext,cmpIntent);
        // A failed or cancelled CMP exchange returns -1; no error code is set here, so the page
        // relies on whatever the progress activity recorded.
        if (mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
            return -1;
        }		
        // The password buffers are handed to XUtil.resetByteArray once the exchange has succeeded.
        XUtil.resetByteArray(password2,digest);
        return 0;	
	}	
	/**
	 * Issues a certificate with server index 0 and empty provider ID and password strings.
	 */
	@JavascriptInterface
	public int RequestCertificate(int caServerPort, String caServerIP, 
			String regNum, String issuerName, int certType) {
		return RequestCertificateEx(caServerPort, caServerIP, regNum, issuerName, certType, 0, 
				"", "");
	}

	/**
	 * Issues a certificate: a request window chosen by keypad configuration returns media and
	 * password, a media ID of 401 adds a PKCS#11 password window, and CMPProgressDialog then runs
	 * the exchange with cmp_type_key 0. It returns 0 only when that dialog reports RESULT_OK, and
	 * -1 otherwise.
	 */
	@JavascriptInterface
	public int RequestCertificateEx(int caServerPort, String caServerIP,
			String regNum, String issuerName, int certType, int caServerIndex,
			String provID, String password) {
	    mCoreUtil.resetError();
	    		 
		Intent 		intent = null;
		// Default media shown in the request window: 101 when only the SD card is used, 1401
		// otherwise.
		int         mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		// The window follows the input configuration: the mMTransKeyUsage keypad, the basic input,
		// or either view of the other keypad, checked in that order.
		if(EnvironmentConfig.mMTransKeyUsage) {
			intent = new Intent(mGlobalContext, RequestCertificateWithTransKey.class);  
			intent.putExtra("request_cert_window_mediaid_key", mediaID);
		} else if(EnvironmentConfig.mBasicKeyUsage){
			intent = new Intent(mGlobalContext, RequestCertificate.class);  
			intent.putExtra("request_cert_window_mediaid_key", mediaID);
		} else if(EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			intent = new Intent(mGlobalContext, RequestCertificateWithXK.class);  
			intent.putExtra("request_cert_window_mediaid_key", mediaID);
		}

		// A non-OK result from the request window sets error 10000010 and returns -1 before
		// anything is sent to the CA.
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
		if(mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
			mCoreUtil.setError(10000010);
			return -1;
		}

		// The media the user picked replaces the default; -1 is used when the extra is absent.
		mediaID       = mBlockerActivityResult.getData().getIntExtra("request_cert_window_mediaid_key", -1);
		byte[] password2 = null;
		byte[] digest = null;
		String encrypdPass = null;
		
		if(EnvironmentConfig.mMTransKeyEncryptionUsage
	        || EnvironmentConfig.mXecureKeypadEncryptionUsage){
			
			digest         = mBlockerActivityResult.getData().getByteArrayExtra("request_cert_window_password_key");
			encrypdPass         = mBlockerActivityResult.getData().getStringExtra("request_cert_window_encrypted_data_key");
			
		} else{
			password2 = mBlockerActivityResult.getData().getByteArrayExtra("request_cert_window_password_key");
		}
		/* for EPT 패스워드입력 창 보여주기 */
		if(mediaID == 401 /* XW_MEDIA_EPT */){
			Intent pkcs11intent = new Intent(mGlobalContext, PKCS11Password.class);
			BlockerActivityResult	pkcs11ActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, pkcs11intent);
			if (pkcs11ActivityResult.getResultCode() == 100) {
                XCoreUtil.getInstance().setError(10000141);
            }
			if (pkcs11ActivityResult.getResultCode() != Activity.RESULT_OK) {
                return -1;
            }
		}
		
		int returnValue = -1;
        	Intent cmpIntent = new Intent(mGlobalContext, CMPProgressDialog.class);
            // Beyond reissue's extras, this sends caServerIndex as option_key, provID as
            // ca_name_key and the password argument as ra_name_key.
            cmpIntent.putExtra("cmp_type_key", 0);
            cmpIntent.putExtra("ca_port_key",  caServerPort);
            cmpIntent.putExtra("ca_addr_key",  caServerIP);
            cmpIntent.putExtra("media_id_key", mediaID);
            cmpIntent.putExtra("ref_num_key",  regNum);
            cmpIntent.putExtra("auth_code_key", issuerName);
            cmpIntent.putExtra("ca_type_key",   certType);
            cmpIntent.putExtra("option_key",     caServerIndex);
            cmpIntent.putExtra("ca_name_key",   provID);
            cmpIntent.putExtra("ra_name_key",   password);
            if ( EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
	          cmpIntent.putExtra("random_value_key"        , digest);
			  cmpIntent.putExtra("encrypted_data_key"        , encrypdPass);
		    } else {
	          cmpIntent.putExtra("password_key"        , password2);
	        }

            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, cmpIntent);
            // returnValue stays -1 unless the progress activity reports RESULT_OK.
            if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK) {
                returnValue = 0;
            }
			// After an issue on media 401 the media list for 400 is reloaded, whether or not the
			// exchange succeeded.
			if(mediaID == 401 /* XW_MEDIA_EPT */){
				mCertMgr.getMediaList(400,0,1);
			}
		
		// Password buffers are passed to XUtil.resetByteArray on both the success and failure
		// paths of the exchange.
		XUtil.resetByteArray(password2,digest);
		
		return returnValue;
	
	}
	
	/**
	 * Revokes a certificate picked in the selection window by calling mCMPMgr.RevokeCertificate
	 * directly, with no progress activity, and returns its result. Cancel sets error 10000007 and
	 * result code 2 sets 10000013, both returning -1; other result codes continue to the
	 * revocation.
	 */
	@JavascriptInterface
	public int RevokeCertificate(int caServerPort, String caServerIP, int reason,
			int certType, int caServerIndex, int searchOption) {
		mCoreUtil.resetError();
		int mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		// A server index of 101 makes the window filter with media type 50; every other index uses
		// 0.
		int caType = caServerIndex == 101 ? 50 : 0;
		
		// searchOption is passed as the window's option; cert type 2 and an empty search value and
		// serial are fixed.
		showCertSelectWindow("call_mode_revoke", mSessionID, "", mediaID, 
				2, caType, "","", searchOption, "", 0, "");
	
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
			mCoreUtil.setError(10000007);
			return -1;
		}
		if(mBlockerActivityResult.getResultCode() == 2) {
			mCoreUtil.setError(10000013);
			return -1;
		}

		// The media ID and subject RDN from the window identify the certificate to revoke.
		mediaID           = mBlockerActivityResult.getData().getIntExtra   ("media_id_key",       -1);
		String subjectRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key"      );

		byte[] password2 = null;
		byte[] digest = null;
		String encrypdPass = null;
		if(EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			digest         = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
			encrypdPass         = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
		} else {
			password2 = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
		}		

		// Both encrypted keypad branches call the same overload with the random value and
		// encrypted password; the plain branch passes the password bytes.
		int returnValue = 0;
		if(EnvironmentConfig.mMTransKeyEncryptionUsage) {
			returnValue = mCMPMgr.RevokeCertificate(
					caServerPort, caServerIP, subjectRDN, mediaID, reason, certType, caServerIndex,
					digest, encrypdPass); 
		} else if(EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			returnValue = mCMPMgr.RevokeCertificate(
					caServerPort, caServerIP, subjectRDN, mediaID, reason, certType, caServerIndex,
					digest, encrypdPass);
		} else {
			returnValue = mCMPMgr.RevokeCertificate(
					caServerPort, caServerIP, subjectRDN, mediaID, reason, certType, caServerIndex,
					password2);
		}
		
		return returnValue;		
	}
	
	/**
	 * Renews with mediaIDSelect 0.
	 */
	@JavascriptInterface
	public int RenewCertificate(int caServerPort, String caServerIP, 
			int certType, int caServerIndex) {
		return RenewCertificateEx(caServerPort, caServerIP, 0, certType, caServerIndex);
	}

	/**
	 * Renews a certificate picked in the selection window: the window returns the old and new
	 * password, either as plain bytes or as encrypted strings, and CMPProgressDialog runs the
	 * exchange with cmp_type_key 1. It returns 0 on RESULT_OK and -1 otherwise; cancel records
	 * 10000007 and result code 2 records 10000013.
	 */
	@JavascriptInterface
	public int RenewCertificateEx(int caServerPort, String caServerIP, 
			int mediaIDSelect, int certType, int caServerIndex) {
		mCoreUtil.resetError();
		int mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		// certType 101 selects media type 50 in the window; other types use 0. caServerIndex is
		// passed as the window option.
		int mediaType = certType == 101 ? 50 : 0;
		
		showCertSelectWindow("call_mode_renew", mSessionID, "", mediaID, 
				2, mediaType, "","", caServerIndex, "", 0,
				"");
	
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
			mCoreUtil.setError(10000007);
			return -1;
		}
		
		if(mBlockerActivityResult.getResultCode() == 2) {
			mCoreUtil.setError(10000013);
			return -1;
		}
		
		mediaID           = mBlockerActivityResult.getData().getIntExtra   ("media_id_key",   -1);
		String subjectRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key"  );

		byte[] chPassword = null;
		byte[] nwPassword = null;
		byte[] digest = null;
		String encrypdPass = null;
		String newEncrypdPass = null;
		// Encrypted keypads return one random value with two encrypted strings, one for the
		// current password and one for the new password; the plain path returns two byte arrays,
		// old_password_key and password_key.
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
		  digest         = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
		  encrypdPass         = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
		  newEncrypdPass         = mBlockerActivityResult.getData().getStringExtra("new_encrypted_data_key");
	    } else {		
		  chPassword      = mBlockerActivityResult.getData().getByteArrayExtra("old_password_key");
		  nwPassword      = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
		}
		
		int returnValue =0;
				
		int cmptype=1;
		
		Intent cmpIntent = new Intent(mGlobalContext, CMPProgressDialog.class);
		cmpIntent.putExtra("cmp_type_key",  cmptype);
		cmpIntent.putExtra("ca_port_key",   caServerPort);
		cmpIntent.putExtra("ca_addr_key",   caServerIP);
		// Renewal identifies the certificate by subject DN, and mediaIDSelect travels as
		// option_key.
		cmpIntent.putExtra("subject_dn_key",subjectRDN);
		cmpIntent.putExtra("media_id_key",  mediaID);
		cmpIntent.putExtra("ca_type_key",   certType);
		cmpIntent.putExtra("option_key",    mediaIDSelect);
		
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
	        cmpIntent.putExtra("random_value_key"        , digest);
			cmpIntent.putExtra("encrypted_data_key"        , encrypdPass);
			cmpIntent.putExtra("new_encrypted_data_key"		  , newEncrypdPass);
	    } else {		
	    	cmpIntent.putExtra("old_password_key",  chPassword);
		    cmpIntent.putExtra("new_password_key",  nwPassword);
	    }
		
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext,cmpIntent);
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK) {
			returnValue = 0;
		} else {
			returnValue = -1;
		}
		
		// Both plain password buffers are handed to XUtil.resetByteArray whatever the exchange
		// result.
		XUtil.resetByteArray(nwPassword,chPassword);
		
		return returnValue;	 	
	} 
	
	@JavascriptInterface
	public int DeleteCertificate(String certDN, String issuerDN) {
		mCoreUtil.resetError();
		int mediaID = mDefaultMediaID;
		// Deletes from the default media with cert type 2, matching both subject and issuer DN.
		return mCertMgr.deleteCertificate(mediaID, 2, certDN, issuerDN);
	}
	
	@JavascriptInterface
	public int DeleteCertificateWithSubjectDN(String certDN) {
		mCoreUtil.resetError();
		int mediaID = mDefaultMediaID;
		// Same as DeleteCertificate but matches by subject DN alone.
		return mCertMgr.deleteCertificateWithSubjectDN(mediaID, 2, certDN);
	}
	
	@JavascriptInterface
	public boolean HasCertificate ( String certDN ) {
		int mediaID = mDefaultMediaID;
		mCoreUtil.resetError();
		// Checks the default media only, so a certificate stored on other media is not found here.
		return mCertMgr.hasCertificate(certDN, mediaID);
	}
	
	@JavascriptInterface
	public int SetIssuerConvertTable(String originTable, String convertTable,
			String reservedInput, int reservedInt) {
		mCoreUtil.resetError();
		// Arguments go straight to CertMgr; the meaning of the reserved pair is defined there.
		return mCertMgr.setIssuerConvertTable(originTable, convertTable, reservedInput, reservedInt);
	}
	
	@JavascriptInterface
	public int PutCACert(String subjectDN, String certData) {
	    mCoreUtil.resetError();
		// Stores a CA certificate under type 1.
		return mCertMgr.putCACert(1, subjectDN, certData);
	}
	
	///////////////////////////////////////////////////////////
	// Sign / Envelop
	///////////////////////////////////////////////////////////
	public JSONObject JsonSignDataCMS(String serverAddr, String path, String plainText, int option, String reserved, int optFlag, String titleName) {
		// Non-bridged helper that signs with an empty serial and certificate option 1 and returns
		// the result as JSON.
		return JsonSignDataCMSWithSerial(serverAddr, path, "", 1, plainText, option, reserved, optFlag, titleName);		
	}
	
	public JSONObject JsonSignDataCMSVid( String serverAddr, String path, String plainText, int option, String reserved, int optFlag, String envelopData ) {
		// Same as JsonSignDataCMS but also envelopes envelopData and adds the VID to the JSON.
		return JsonSignDataCMSWithSerialVid(serverAddr, path, "", 1, plainText, option, reserved, optFlag, envelopData);		
	}
	
	/**
	 * Signs plainText with a certificate the user picks in the selection window and returns a JSON
	 * object with serial, subject and hashCd (the signature). Unlike SignDataCMSWithSerial, it
	 * opens the window even when cached data exists, and it returns null, not "", on failure.
	 */
	public JSONObject JsonSignDataCMSWithSerial( String serverAddr, String path,
			String serial, int certOption, String plainText, int option, String reserved, int optFlag, String titleName )	
	{
		mCoreUtil.resetError();
		int  mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;

		byte[] pass2 = null;
		byte[] digest = null;
		String encrypdPass = null;
		
		// Option bit 1 shows the text to be signed first; cancelling there sets error 10000006 and
		// ends the call.
		if((option & 1) != 0) {
			Intent intent = new Intent(mGlobalContext, SignMessageConfirm.class);
			intent.putExtra("sign_message_confirm_plain_message_key", plainText);      
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
            if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
                mCoreUtil.setError(10000006);
                return null;
            }
		}
		String searchValue;
		int mediaType;
		// Option bit 2 restricts the search to the certificate already used in the session with
		// serverAddr, through media type 14 and the session's media and RDN; otherwise path is the
		// search value with media type 20.
		if((option & 2) != 0) {
			mediaID = mSessionMgr.getSessionClientMedia(serverAddr);
			searchValue = mSessionMgr.getSessionClientRDN(serverAddr);
			mediaType = 14;
		} else {
			searchValue = path;
			mediaType = 20;
		}
		showCertSelectWindow("call_mode_sign", mSessionID, serverAddr, mediaID,
				2, mediaType, searchValue, serial, optFlag, plainText, option, titleName);
		
		// Cancel sets 10000006, while result codes 2 and 3 set 10000013; each returns null before
		// any signing.
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
			mCoreUtil.setError(10000006);
			return null;
		}
		if(mBlockerActivityResult.getResultCode() == 2) {
			mCoreUtil.setError(10000013);
			return null;
		}
		if(mBlockerActivityResult.getResultCode() == 3) {
			mCoreUtil.setError(10000013);
			return null;
		}
		
		serial = mBlockerActivityResult.getData().getStringExtra("serial_key");
		// 1 is the fallback media ID when the window returns none.
		mediaID            = mBlockerActivityResult.getData().getIntExtra   ("media_id_key", 1);	
		String subjectRDN          =mBlockerActivityResult.getData().getStringExtra   ("subject_rdn_key");
		
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
			digest         = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
			encrypdPass         = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
	    } else {		
		    pass2      = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
	    }
		// 0x200 is added to the caller's option for signing, so an option of 3 is signed as 0x203.
		int signOption = option + 0x0200;
		String SignData;
        // Media 901 and 902 are signed inside the selection window, which returns the finished
        // signature under usim_sign_cert_result; other media are signed here with the returned
        // password data.
        if (mediaID != 901 && mediaID != 902) {
            if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
                SignData = mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN, digest,
                        encrypdPass, plainText, signOption);
            } else if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                SignData = mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN, digest,
                        encrypdPass, plainText, signOption);
            } else {
                SignData = mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN, pass2,
                        plainText, 14, signOption);
            }
        } else {
            SignData = mBlockerActivityResult.getData().getStringExtra("usim_sign_cert_result");
        }
        XUtil.resetByteArray(pass2, digest);

		// A JSONException is only logged, so the object can come back without some of its keys.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("serial", serial);
			jsonObj.put("subject", subjectRDN);
			jsonObj.put("hashCd", SignData);
		} catch (JSONException e) {
			Logger.error("XecureSmart", "Exception : " + e);
		}
		return jsonObj;
		
	}
	
	/**
	 * Same flow as JsonSignDataCMSWithSerial with an empty window title, followed by enveloping
	 * envelopData for the signer through envelopIdNum and adding the VID under "vid".
	 */
	public JSONObject JsonSignDataCMSWithSerialVid( String serverAddr, String path, 
			String serial, int certOption, String plainText, int option, String reserved, int optFlag, String envelopData )	
	{
		//VID 정보를 같이 보내기 위한 작업
		mCoreUtil.resetError();
		int  mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		
		byte[] pass2 = null;
		byte[] digest = null;
		String encrypdPass = null;
		
		if((option & 1) != 0) {
			Intent intent = new Intent(mGlobalContext, SignMessageConfirm.class);
			intent.putExtra("sign_message_confirm_plain_message_key", plainText);      
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
            if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
                mCoreUtil.setError(10000006);
                return null;
            }
		}
		String searchValue;
		int mediaType;
		if((option & 2) != 0) {
			mediaID = mSessionMgr.getSessionClientMedia(serverAddr);
			searchValue = mSessionMgr.getSessionClientRDN(serverAddr);
			mediaType = 14;
		} else {
			searchValue = path;
			mediaType = 20;
		}
		showCertSelectWindow("call_mode_sign", mSessionID, serverAddr, mediaID,
				2, mediaType, searchValue, serial, optFlag, plainText, option, "");
		
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
			mCoreUtil.setError(10000006);
			return null;
		}
		if(mBlockerActivityResult.getResultCode() == 2) {
			mCoreUtil.setError(10000013);
			return null;
		}
		if(mBlockerActivityResult.getResultCode() == 3) {
			mCoreUtil.setError(10000013);
			return null;
		}
		
		serial = mBlockerActivityResult.getData().getStringExtra("serial_key");
		mediaID            = mBlockerActivityResult.getData().getIntExtra   ("media_id_key", 1);	
		String subjectRDN          =mBlockerActivityResult.getData().getStringExtra   ("subject_rdn_key");
		
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
			digest         = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
			encrypdPass         = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
		} else {
		    pass2      = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
		}
		int signOption = option + 0x0200;
		String SignData;
        if (mediaID != 901 && mediaID != 902) {
            if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
                SignData = mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN, digest,
                        encrypdPass, plainText, signOption);
            } else if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                SignData = mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN, digest,
                        encrypdPass, plainText, signOption);
            } else {
                SignData = mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN, pass2,
                        plainText, 14, signOption);
            }
        } else {
            SignData = mBlockerActivityResult.getData().getStringExtra("usim_sign_cert_result");
        }

		// The enveloping reuses the certificate and password data from the signing step; its
		// result code is not checked.
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage ) {
		 mSignEnvelopMgr.envelopIdNum(mSessionID, serverAddr, mediaID, subjectRDN, digest,encrypdPass, 
                 envelopData);
		} else if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
		 mSignEnvelopMgr.envelopIdNum(mSessionID, serverAddr, mediaID, subjectRDN, digest,
                 encrypdPass, envelopData);
		} else {
		 mSignEnvelopMgr.envelopIdNum(mSessionID, serverAddr, mediaID, subjectRDN, pass2,
		        14, envelopData);
		}

        // Read after envelopIdNum so the VID reflects the data just enveloped.
        String vid = mSignEnvelopMgr.getVidInfo();

        XUtil.resetByteArray(pass2, digest);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("vid", vid);
            jsonObj.put("serial", serial);
            jsonObj.put("subject", subjectRDN);
            jsonObj.put("hashCd", SignData);
        } catch (JSONException e) {
            Logger.error("XecureSmart", "Exception : " + e);
        }
        return jsonObj;
	}

	@JavascriptInterface
	public String EnvelopData(String serverAddr, String searchValue, String plainText, int option,
			String password, String pemData, String searchSerial, int certOption, String reserved,
			int reservedInt) {
		// Envelopes plainText in one of three ways chosen from option and pemData. It returns the
		// envelope as a String, or "" with error 10000011 when a needed window is cancelled.
		mCoreUtil.resetError();
		// 1: PEM, 2: 패스워드, 0: 인증서
		int envelopType = 1;
		int mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		// An option of 0 is treated as 2, which has bit 1 clear and so selects password
		// enveloping.
		if (option == 0) {
			option = 2;
		}
		String envelopPass;
		String mediaIDList;
		String subjectRDN;
		// Bit 1 clear means password enveloping: an empty password argument opens
		// EnvelopInputPassword, and anything else is used as given.
		if ((option & 1) == 0) {
			if (password.length() == 0) {
				Intent intent = new Intent(mGlobalContext, EnvelopInputPassword.class);
				mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
				if (mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
					mCoreUtil.setError(10000011);
					return "";
				}
				envelopPass = mBlockerActivityResult.getData().getStringExtra("input_password_password_key");
			} else {
				envelopPass = password;
			}
			envelopType = 2;
			mediaIDList = "";
			subjectRDN = "";
		} else if (pemData.length() > 0) {
			// Bit 1 set with PEM data keeps envelopType 1 and envelopes for that certificate; no
			// window opens.
			envelopPass = password;
			mediaIDList = "";
			subjectRDN = "";
		} else {
			String rdn;
			int mediaType;
			// Otherwise the recipient certificate is picked in the selection window; bit 0x100
			// limits it to the certificate of the session with serverAddr, otherwise searchValue
			// is used with media type 20.
			if ((option & 0x100) != 0) {
				mediaID = mSessionMgr.getSessionClientMedia(serverAddr);
				rdn = mSessionMgr.getSessionClientRDN(serverAddr);
				mediaType = 14;
			} else {
				rdn = searchValue;
				mediaType = 20;
			}
			showCertSelectWindow("call_mode_envelop", mSessionID, serverAddr, mediaID, 2, mediaType, rdn,
					searchSerial, 0, "", 0, "");
			if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000011);
				return "";
			}
			if (mBlockerActivityResult.getResultCode() == 2) {
				mCoreUtil.setError(10000011);
				return "";
			}
			// The certificate envelope call takes a media ID list as text; here it holds the
			// single picked media, for example "1401".
			mediaIDList = String.valueOf(mBlockerActivityResult.getData().getIntExtra("media_id_key", -1));
			subjectRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
			envelopType = 0;
			envelopPass = password;
		}
		// For example option 1 with PEM data reaches the first branch, option 0 or 2 the second,
		// and option 1 without PEM data falls through to certificate enveloping.
		if (envelopType == 1) {
			return mSignEnvelopMgr.envelopeDataWithPEM(plainText, option, pemData);
		} else if (envelopType == 2) {
			return mSignEnvelopMgr.envelopeDataWithPasswd(plainText, option, envelopPass);
		}
		return mSignEnvelopMgr.envelopeDataWithCert(plainText, option, mediaIDList, subjectRDN);
	}

	@JavascriptInterface
	public String DeEnvelopData(String serverAddr, String searchValue, String envelopedData, int option,
			String password, String reserved, int certOption) {
		// One-element arrays act as output parameters that getEnvelopeTypeAndCertSerial fills from
		// the envelope header.
		int[] envelopType = new int[1];
		String[] certSerial = new String[1];
		mCoreUtil.resetError();
		int mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		mSignEnvelopMgr.getEnvelopeTypeAndCertSerial(envelopedData, envelopType, certSerial);
		// Type 1 means a certificate envelope: the selection window searches for the certificate
		// by the serial from the header with search option 3, and decryption uses its returned
		// password data. Any other type is treated as a password envelope.
		if (envelopType[0] == 1) {
			showCertSelectWindow("call_mode_decryption", mSessionID, serverAddr, mediaID, 2, 20, searchValue,
					certSerial[0], 3, "", 0, "");
			// Cancel records 10000011 and result code 2 records 10000013; both return "".
			if (mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000011);
				return "";
			}
			if (mBlockerActivityResult.getResultCode() == 2) {
				mCoreUtil.setError(10000013);
				return "";
			}
			int selectedMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", -1);
			String subjectRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
			String result;
			if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
				byte[] digest = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
				String encrypdPass = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
				result = mSignEnvelopMgr.deEnvelopeDataWithCert(envelopedData, selectedMediaID, subjectRDN, digest,
						encrypdPass);
			} else if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
				byte[] digest = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
				String encrypdPass = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
				result = mSignEnvelopMgr.deEnvelopeDataWithCert(envelopedData, selectedMediaID, subjectRDN, digest,
						encrypdPass);
			} else {
				byte[] pass2 = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
				result = mSignEnvelopMgr.deEnvelopeDataWithCert(envelopedData, selectedMediaID, subjectRDN, pass2);
			}
			return result;
		}
		String envelopPass;
		// Password envelopes use the password argument, or prompt for one when it is empty; a
		// cancelled prompt gives error 10000011 and "".
		if (password.length() == 0) {
			Intent intent = new Intent(mGlobalContext, EnvelopInputPassword.class);
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
			if (mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
				mCoreUtil.setError(10000011);
				return "";
			}
			envelopPass = mBlockerActivityResult.getData().getStringExtra("input_password_password_key");
		} else {
			envelopPass = password;
		}
		return mSignEnvelopMgr.deEnvelopeDataWithPasswd(envelopedData, envelopPass);
	}

    /**
     * Signs with an empty serial and certificate option 1; titleName and optFlag pass through
     * unchanged.
     */
    @JavascriptInterface
    public String SignDataCMS(String serverAddr, String path, String plainText, int option,
            String titleName, int optFlag) {
        return SignDataCMSWithSerial(serverAddr, path, "", 1, plainText, option,
                titleName, optFlag);
    }

    /** 
     * <b>
     * SignDataCMSWithSerial <br>
     * 
     * - option의 첫 비트가 설정되면 서명 원문 확인 창을 먼저 띄운다.<br>
     * </b><br> 
     * 
     * @param serverAddr
     * @param path
     * @param plainText
     * @return
     */
    @SuppressLint("NewApi")
	@JavascriptInterface
	public String SignDataCMSWithSerial( String serverAddr, String path,
			String serial, int certOption, String plainText, int option, String titleName, int optFlag )	
	{
		// Same steps as JsonSignDataCMSWithSerial but returns only the signature string, "" on
		// failure, and the selection window can be skipped. When isShowSelectCertWindow returns
		// false, the subject is empty and no password is collected, so signing relies on what
		// CertMgr has cached for serverAddr in this session.
		mCoreUtil.resetError();
		int  mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		
		byte[] pass2 = null;
		byte[] digest = null;
		String encrypdPass = null;
		String subjectRDN;
		
		// Option bit 1 shows the text for confirmation; cancel records 10000006.
		if((option & 1) != 0) {
			Intent intent = new Intent(mGlobalContext, SignMessageConfirm.class);
			intent.putExtra("sign_message_confirm_plain_message_key", plainText);      
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
            if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
                mCoreUtil.setError(10000006);
                return "";
            }
		}
		String searchValue;
		int mediaType;
		// Option bit 2 takes the media and RDN from the session with serverAddr, using media type
		// 14; otherwise path is the search value, with media type 20.
		if((option & 2) != 0) {
			mediaID = mSessionMgr.getSessionClientMedia(serverAddr);
			searchValue = mSessionMgr.getSessionClientRDN(serverAddr);
			mediaType = 14;
		} else {
			searchValue = path;
			mediaType = 20;
		}
		 // 로그인 창 (공동인증서 로그인 창)을 실제로 표시할지를 판단한다.
		if(isShowSelectCertWindow(mSessionID, serverAddr) == true) {
			// The window gets the plain text and the raw option as well as optFlag as its search
			// option; the title is fixed as "".
			showCertSelectWindow("call_mode_sign", mSessionID, serverAddr, mediaID,
					2, mediaType, searchValue, serial, optFlag, plainText, option, "");
			
			if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000006);
				return "";
			}
			if(mBlockerActivityResult.getResultCode() == 2) {
				mCoreUtil.setError(10000013);
				return "";
			}
			if(mBlockerActivityResult.getResultCode() == 3) {
				mCoreUtil.setError(10000013);
				return "";
			}
			
			mBlockerActivityResult.getData().getStringExtra("serial_key");
			mediaID            = mBlockerActivityResult.getData().getIntExtra   ("media_id_key", 1);	
			subjectRDN          =mBlockerActivityResult.getData().getStringExtra   ("subject_rdn_key");
			if ( EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
				digest         = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
				encrypdPass         = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
			} else {
			  pass2        = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
			}
		} else {
			// Cached path: no window, an empty subject and null password data.
			subjectRDN = "";
		}
		
			// 0x200 is added to the caller's option; for example option 1 is signed as 0x201.
			int signOption = option + 0x0200;
			
				String SignData;
				// Media 901 and 902 come back already signed under usim_sign_cert_result; other
				// media are signed here.
				if (mediaID != 901 && mediaID != 902) {
				 if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
					 SignData = mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN,
					 digest, encrypdPass, plainText, signOption);
				 }else if(EnvironmentConfig.mXecureKeypadEncryptionUsage){
					 SignData = mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN,
					 digest, encrypdPass, plainText, signOption);
				 }else{
					SignData = mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN,
					 pass2, plainText, 14, signOption);
				}
				} else {
					SignData = mBlockerActivityResult.getData().getStringExtra(
					 "usim_sign_cert_result");
				}

				// Password buffers are handed to XUtil.resetByteArray before the signature is
				// returned.
				XUtil.resetByteArray(pass2, digest);
				
				return SignData;
	}
	
	@JavascriptInterface
	public String SignDataWithVID(String serverAddr, String path, String plainText, 
			String reserved, int option, String certAlias, int certOption) {
		// Signs plainText and can attach a VID. Option bits: 1 shows a confirmation, 2 uses the
		// session certificate, 4 envelopes the ID number with reserved after signing, 8 or 0x10
		// skips the VID input window, and 0x10 also requires setIdNum("") to return 0. Unlike
		// SignDataCMSWithSerial, the option is passed to signing unchanged, with no 0x200 added.
		mCoreUtil.resetError();
		int  mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		byte[] pass2 = null;
		byte[] digest = null;
		String encrypdPass = null;
		String subjectRDN;
		String outcomeSignData = null;
		Intent intent = null;
		
		if((option & 1) != 0) {
			intent = new Intent(mGlobalContext, SignMessageConfirm.class);
			intent.putExtra("sign_message_confirm_plain_message_key", plainText);      
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
            if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
                mCoreUtil.setError(10000006);
                return "";
            }
		}		
		String searchValue;
		int mediaType;
		if((option & 2) != 0) {
			mediaID = mSessionMgr.getSessionClientMedia(serverAddr);
			searchValue = mSessionMgr.getSessionClientRDN(serverAddr);
			mediaType = 14;
		} else {
			searchValue = path;
			mediaType = 20;
		}
		// When cached data lets the window be skipped, the subject stays empty and no password
		// data is read.
		if(isShowSelectCertWindow(mSessionID, serverAddr) == true) {
			showCertSelectWindow("call_mode_sign", mSessionID, serverAddr, mediaID,
					2, mediaType, searchValue, "", certOption, plainText, option, "");
			
			if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000006);
				return "";
			}
			if(mBlockerActivityResult.getResultCode() == 2) {
				mCoreUtil.setError(10000013);
				return "";
			}
			if(mBlockerActivityResult.getResultCode() == 3) {
				mCoreUtil.setError(10000013);
				return "";
			}
			
			mediaID            = mBlockerActivityResult.getData().getIntExtra   ("media_id_key", 1);	
			subjectRDN          =mBlockerActivityResult.getData().getStringExtra   ("subject_rdn_key");
			
			// The three branches read the same keys as elsewhere: the random value and encrypted
			// password for either encrypted keypad, and the plain password bytes otherwise.
			if ( EnvironmentConfig.mMTransKeyEncryptionUsage ) {
				digest         = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
				encrypdPass         = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
			} else if ( !EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
			  pass2        = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
			} else {
				digest         = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
				encrypdPass         = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
			}
		} else {
			subjectRDN = "";
		}
		
		// With neither 0x8 nor 0x10 set, a VID input window matching the keypad configuration
		// collects the ID number, with the plain text shown to the user. With only 0x8 set no
		// window opens and the ID number set earlier through SetIDNum is used.
		if(((option & 0x8)== 0) && ((option & 0x10)== 0)){
				if(EnvironmentConfig.mBasicKeyUsage) { 
					intent = new Intent(mGlobalContext, XecureSmartInputVID.class);
				} else if(EnvironmentConfig.mMTransKeyUsage) {
					intent = new Intent(mGlobalContext, XecureSmartInputVIDWithTransKey.class);
				} else if(EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage) {
					intent = new Intent(mGlobalContext, XecureSmartInputVIDWithXK.class);
				} else {
					intent = null;
				}
			
				// The plain text is passed to the VID window under xecure_smart_input_vid_key.
				intent.putExtra("xecure_smart_input_vid_key",      plainText);
				
				mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);

	             // Any result other than RESULT_OK records 10000006 and returns "" before signing.
	             if(mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
	                 mCoreUtil.setError(10000006);
	                 return "";
	             }
			// The ID number is stored in SignEnvelopMgr in the form the keypad returned: a random
			// value with an encrypted string, or plain bytes under vid_key.
			if ( EnvironmentConfig.mMTransKeyEncryptionUsage ) {
				byte[] randomData = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
				String encryptedData = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
				mSignEnvelopMgr.setIdNum(randomData, encryptedData);
			} else if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
				byte[] randomData = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
				String encryptedData = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
				mSignEnvelopMgr.setIdNum(randomData, encryptedData);
			}else {
				byte [] valueOutRet = null;
				valueOutRet  = mBlockerActivityResult.getData().getByteArrayExtra("vid_key");
				mSignEnvelopMgr.setIdNum(valueOutRet);
			} 
		} else if ((option & 0x10) != 0 && mSignEnvelopMgr.setIdNum("") != 0) {
			// For example option 0x14 skips the window, clears the ID number through setIdNum(""),
			// and gives up with "" when that call returns non-zero.
			return "";
		}
		
		// Media 901 and 902 reuse the signature returned by the selection window; other media are
		// signed here with the raw option.
		if (mediaID != 901 && mediaID != 902) {
		 if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
			 outcomeSignData = mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN,
			 digest, encrypdPass, plainText, option);
		 }else if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			 outcomeSignData = mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN,
			 digest, encrypdPass, plainText, option);
		 } else {
			outcomeSignData = mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN,
			     pass2, plainText, 14, option);
		 }
		} else {
			outcomeSignData = mBlockerActivityResult.getData().getStringExtra("usim_sign_cert_result");
		}

		// Bit 4 envelopes the ID number with the signer's certificate and reserved after signing;
		// the envelope result is not returned, only the signature.
		if ((option & 4) != 0) {
			if (EnvironmentConfig.mMTransKeyEncryptionUsage) {
				mSignEnvelopMgr.envelopIdNum(mSessionID, serverAddr, mediaID, subjectRDN, digest, encrypdPass, reserved );		
			} else if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
				mSignEnvelopMgr.envelopIdNum(mSessionID, serverAddr, mediaID, subjectRDN, digest, encrypdPass, reserved );
			}else {
				mSignEnvelopMgr.envelopIdNum(mSessionID, serverAddr, mediaID, subjectRDN, pass2, 
				 14, reserved);
			}	
		}
		
		return outcomeSignData;
	}
	
	@JavascriptInterface
	public String SignDataWithVID_Serial(String serverAddr, String path, String serial, int certOption,
			String plainText, String reserved, int option, String titleName, int optFlag) {
		// Variant of SignDataWithVID that searches by serial and turns the password into a String.
		// Under either encrypted keypad the random value and encrypted password are used instead,
		// chosen below by whether encrypdPass is non-null. Its VID window is always the plain
		// input window.
		mCoreUtil.resetError();
		int  mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		
		String subjectRDN;
		String password;
		byte[] digest = null;
		String encrypdPass = null;
		Intent intent = null;	
		
		if((option & 1) != 0) {
			intent = new Intent(mGlobalContext, SignMessageConfirm.class);
			intent.putExtra("sign_message_confirm_plain_message_key", plainText);      
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
            if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
                mCoreUtil.setError(10000006);
                return "";
            }
		}
		String searchValue;
		int mediaType;
		if((option & 2) != 0) {
			mediaID = mSessionMgr.getSessionClientMedia(serverAddr);
			searchValue = mSessionMgr.getSessionClientRDN(serverAddr);
			mediaType = 14;
		} else {
			searchValue = path;
			mediaType = 20;
		}
		
		// Here the window gets an empty text and option 0, and result code 3 is not treated as
		// failure.
		if(isShowSelectCertWindow(mSessionID, serverAddr) == true) {
			showCertSelectWindow("call_mode_sign", mSessionID, serverAddr, mediaID,
					2, mediaType, searchValue, serial, optFlag, "", 0, "");
			
			if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000006);
				return "";
			}
			if(mBlockerActivityResult.getResultCode() == 2) {
				mCoreUtil.setError(10000013);
				return "";
			}
			
			mediaID            = mBlockerActivityResult.getData().getIntExtra   ("media_id_key", 1);	
			mBlockerActivityResult.getData().getStringExtra("password_key");
			subjectRDN          =mBlockerActivityResult.getData().getStringExtra   ("subject_rdn_key");
			// The password bytes become a String with the platform default charset; a missing
			// extra gives null.
			password        = mBlockerActivityResult.getData().getByteArrayExtra("password_key") == null ? null : new String(mBlockerActivityResult.getData().getByteArrayExtra("password_key"));
			if ( EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
				digest         = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
				encrypdPass         = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
			}
		} else {
			subjectRDN = "";
			password = "";
		}
		// Same VID rule as SignDataWithVID: no bit 0x8 and no bit 0x10 opens the window, and bit
		// 0x10 clears the ID number.
		if(((option & 0x8)== 0) && ((option & 0x10)== 0)) {
			intent = new Intent(mGlobalContext, XecureSmartInputVID.class);
			intent.putExtra("xecure_smart_input_vid_key",      plainText);
			
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);

             if(mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
                 mCoreUtil.setError(10000006);
                 return "";
             }
			
			// The ID number is read from vid_key as bytes and handed over as a String.
			String valueOutRet  = mBlockerActivityResult.getData().getByteArrayExtra("vid_key") == null ? null : new String(mBlockerActivityResult.getData().getByteArrayExtra("vid_key"));
			mSignEnvelopMgr.setIdNum(valueOutRet);
		} else if ((option & 0x10) != 0 && mSignEnvelopMgr.setIdNum("") != 0) {
			// Non-zero from setIdNum("") ends the call with "" and no error code set here.
			return "";
		}

		// A non-null encrypted password selects the encrypted overload; otherwise the String
		// password is used, which is "" on the cached path.
		String tmp1 = encrypdPass != null ? mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN, digest, encrypdPass, plainText, option)
				: mSignEnvelopMgr.signDataCMS(mSessionID, serverAddr, mediaID, subjectRDN, password, plainText, 14, option);	
		// Bit 4 envelopes the ID number after signing, choosing the overload by the same
		// encrypdPass test.
		if ((option & 4) != 0) {
			if (encrypdPass != null) mSignEnvelopMgr.envelopIdNum(mSessionID, serverAddr, mediaID, subjectRDN, digest, encrypdPass, reserved);
			else mSignEnvelopMgr.envelopIdNum(mSessionID, serverAddr, mediaID, subjectRDN, password, 14, reserved);
		}
		return tmp1;
	}
		
	
	@JavascriptInterface
	public String SignFileInfo( String serverAddr, String path, String plainText, String jsonString, int option, String reserved, int searchType, String envelopID) {
		
		// Signs file information: the user picks a certificate, a hash matching that certificate
		// is looked up in jsonString, and plainText plus "|" plus that hash is signed with
		// signFileInfo. It returns the signature, or "" on cancel, on failure or when no hash
		// matches.
		mCoreUtil.resetError();
		int  mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		byte[] pass2 = null;
		byte[] digest = null;
		String encrypdPass = null;
	    String outcomeSignData = "";
		
		if((option & 1) != 0) {
			Intent intent = new Intent(mGlobalContext, SignMessageConfirm.class);
			// The confirmation window gets a null message, so it cannot show the text being
			// signed.
			intent.putExtra("sign_message_confirm_plain_message_key", (String) null);      
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
            if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
                mCoreUtil.setError(10000006);
                return "";
            }
		}
		
		// searchType becomes the window option, and the search serial and plain text are null.
		showCertSelectWindow("call_mode_file_sign_info", mSessionID, serverAddr, mediaID,
				2, 20, path, null, searchType, null, option, "");
		
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
			mCoreUtil.setError(10000006);
			return "";
		}
		if(mBlockerActivityResult.getResultCode() == 2) {
			mCoreUtil.setError(10000013);
			return "";
		}
		// Result code 3 is treated like code 2 and records 10000013.
		if(mBlockerActivityResult.getResultCode() == 3) {
			mCoreUtil.setError(10000013);
			return "";
		}
		
		mediaID            = mBlockerActivityResult.getData().getIntExtra   ("media_id_key", 1);	
		String issuerRdn = mBlockerActivityResult.getData().getStringExtra("issuer_rdn_key");
        String certSerial = mBlockerActivityResult.getData().getStringExtra("cert_serial_key");
        // The window returns certificate details under sign_file_cert_info;
        // XUtil.getSearchHashValue uses them to pick the matching hash from jsonString.
        String hashCode = XUtil.getSearchHashValue(mBlockerActivityResult.getData()
                .getStringExtra("sign_file_cert_info"), jsonString);
       // No matching hash ends the call with "" and no error code set here.
       if( (hashCode == null) || (hashCode.length() <= 0)) return "";
       // For example plainText "doc=7" and hash "H1" become "doc=7|H1".
       plainText = plainText + "|" +  hashCode;
       if ( EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
			digest         = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
			encrypdPass         = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
		} else {
			pass2 = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
		}
       
       // The file information signature identifies the certificate by issuer RDN and serial rather
       // than by subject.
       if ( EnvironmentConfig.mMTransKeyEncryptionUsage ){
    	  outcomeSignData =  mSignEnvelopMgr.signFileInfo(mSessionID, serverAddr, mediaID, issuerRdn, certSerial, digest, encrypdPass, plainText, option);
        } else if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
    		   outcomeSignData =  mSignEnvelopMgr.signFileInfo(mSessionID, serverAddr, mediaID, issuerRdn, certSerial, digest, encrypdPass, plainText, option);
    	} else{ 
    		outcomeSignData =  mSignEnvelopMgr.signFileInfo(mSessionID, serverAddr, mediaID, issuerRdn, certSerial, pass2, plainText, option);
    	}

    return outcomeSignData;
}

	@JavascriptInterface
	public String SignFileInfoWithVID(String serverAddr, String path, String plainText, String jsonString, 
			int option, String reserved, int searchType, String vidNumber, String envelopID, String reserved2) {
		
		// Same as SignFileInfo, then sets the ID number and envelopes it with envelopID. The
		// signer's subject is read here because envelopIdNum needs it.
		mCoreUtil.resetError();
		int  mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		
		byte[] pass2 = null;
		byte[] digest = null;
		String encrypdPass = null;
		String outcomeSignData = "";
		
		Intent intent = null;
		
		if((option & 1) != 0) {
			intent = new Intent(mGlobalContext, SignMessageConfirm.class);
			intent.putExtra("sign_message_confirm_plain_message_key", (String) null);      
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
            if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
                mCoreUtil.setError(10000006);
                return "";
            }
		}
		
		showCertSelectWindow("call_mode_file_sign_info", mSessionID, serverAddr, mediaID,
		2, 20, path, null, searchType, null, option, "");
		
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
			mCoreUtil.setError(10000006);
			return "";
		}
		if(mBlockerActivityResult.getResultCode() == 2) {
			mCoreUtil.setError(10000013);
			return "";
		}
		if(mBlockerActivityResult.getResultCode() == 3) {
			mCoreUtil.setError(10000013);
			return "";
		}
		
		mediaID            = mBlockerActivityResult.getData().getIntExtra   ("media_id_key", 1);	
		String issuerRDN = mBlockerActivityResult.getData().getStringExtra("issuer_rdn_key"); 
		String certSerialel= mBlockerActivityResult.getData().getStringExtra("cert_serial_key");
		String valueOutRet = mBlockerActivityResult.getData().getStringExtra("sign_file_cert_info");
        String subjectRDN          =mBlockerActivityResult.getData().getStringExtra   ("subject_rdn_key");
		
		if ( EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage ) {
			digest         = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
			encrypdPass         = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
		} else {
		  pass2         = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
		}
		
		String hashCode = XUtil.getSearchHashValue(valueOutRet, jsonString);  
		
        // No hash found for the selected certificate ends the call with "".
        if( (hashCode == null) || (hashCode.length() <= 0)) return "";
       plainText = plainText + "|" +  hashCode;

       // VID 번호가 전달되면 그대로 사용하고, 없으면 VID 입력창을 띄운다.
       if (vidNumber != null && vidNumber.length() > 1) {
		   // A vidNumber longer than one character is used directly as bytes in the platform
		   // default charset, and no VID window opens; a null, empty or one-character value opens
		   // the window.
		   byte[] userEntry = new byte[vidNumber.length()];
		      userEntry = vidNumber.getBytes();
		      mSignEnvelopMgr.setIdNum(userEntry);
		      
		   } else {
			   // The VID window follows the keypad configuration, with the plain text, now
			   // including the hash, passed to it.
			   if(EnvironmentConfig.mBasicKeyUsage) { 
					intent = new Intent(mGlobalContext, XecureSmartInputVID.class);
			   } else if(EnvironmentConfig.mMTransKeyUsage) {
					intent = new Intent(mGlobalContext, XecureSmartInputVIDWithTransKey.class);
			   } else if (EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage) {
					intent = new Intent(mGlobalContext, XecureSmartInputVIDWithXK.class);
			   }

		      intent.putExtra("xecure_smart_input_vid_key", plainText);
		      mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
		      // A cancelled VID window records 10000006 and returns "".
		      if(mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
		         mCoreUtil.setError(10000006);
		         return "";
		      }
		      if ( EnvironmentConfig.mMTransKeyEncryptionUsage ) {
		    	  byte[] randomData = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
		    	  String encryptedData = mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
		    	  mSignEnvelopMgr.setIdNum(randomData, encryptedData);
		      } else if(EnvironmentConfig.mXecureKeypadEncryptionUsage) {
		    	  byte[] randomData =   mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
		    	  String encryptedData =mBlockerActivityResult.getData().getStringExtra("encrypted_data_key");
		    	  mSignEnvelopMgr.setIdNum(randomData, encryptedData);
		      } else{ 
		    	  byte [] valueOutRetVID = null;
		    	  valueOutRetVID  = mBlockerActivityResult.getData().getByteArrayExtra("vid_key");	
		    	  mSignEnvelopMgr.setIdNum(valueOutRetVID);
		      }
		  }
       
       // Sign 하기
       if ( EnvironmentConfig.mMTransKeyEncryptionUsage ){
    	  outcomeSignData =  mSignEnvelopMgr.signFileInfo(mSessionID, serverAddr, mediaID, issuerRDN, certSerialel, digest, encrypdPass, plainText, option);
        } else if(EnvironmentConfig.mXecureKeypadEncryptionUsage) {
    		   outcomeSignData =  mSignEnvelopMgr.signFileInfo(mSessionID, serverAddr, mediaID, issuerRDN, certSerialel, digest, encrypdPass, plainText, option);
    	} else{ 
    		outcomeSignData =  mSignEnvelopMgr.signFileInfo(mSessionID, serverAddr, mediaID, issuerRDN, certSerialel, pass2, plainText, option);
    	}
       
       // Unlike SignDataWithVID, the ID number is enveloped every time, with envelopID, and no
       // option bit is checked.
       if ( EnvironmentConfig.mMTransKeyEncryptionUsage ) {
			mSignEnvelopMgr.envelopIdNum(mSessionID, serverAddr, mediaID, subjectRDN, digest, encrypdPass, envelopID );
		} else if (EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			mSignEnvelopMgr.envelopIdNum(mSessionID, serverAddr, mediaID, subjectRDN, digest, encrypdPass, envelopID );
		} else{
			mSignEnvelopMgr.envelopIdNum(mSessionID, serverAddr, mediaID, subjectRDN, pass2, 14, envelopID );
		}
       
       return outcomeSignData;
   
}
	
	@JavascriptInterface
	public String SignDataAdd(String serverAddr, String path, String plainText, int option, String certAlias, int certOption) {
		// Adds a signature to already signed data in plainText through signDataAdd, which takes
		// the password as a String. It returns the new signed data, or "" on failure.
		mCoreUtil.resetError();
		int  mediaID = EnvironmentConfig.mSDCardOnlyUse ? 101 : 1401;
		
		if((option & 1) != 0) {
			String strPltText[] = new String[1];
			String strSigner[] = new String[1];
	     	// With bit 1 set, the original text and signer are first extracted from the signed
	     	// data so the confirmation window can show the text; a non-zero result records
	     	// 10000006.
	     	int nRet = mSignEnvelopMgr.getPlainData( plainText, strPltText, strSigner );
	     	if( nRet != 0 )
			{
				mCoreUtil.setError(10000006);
				return "";
			}

			Intent intent = new Intent(mGlobalContext, SignMessageConfirm.class);
			intent.putExtra("sign_message_confirm_plain_message_key", strPltText[0]);      
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
            if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
                mCoreUtil.setError(10000006);
                return "";
            }
		}
		String searchValue;
		// Bit 2 picks the session's media and RDN; unlike the other sign paths the window still
		// searches with media type 20.
		if((option & 2) != 0) {
			mediaID = mSessionMgr.getSessionClientMedia(serverAddr);
			searchValue = mSessionMgr.getSessionClientRDN(serverAddr);
		} else {
			searchValue = path;
		}
		String subjectRDN;
		String password;
		 // 로그인 창 (공동인증서 로그인 창)을 실제로 표시할지를 판단한다.
		if(isShowSelectCertWindow(mSessionID, serverAddr) == true) {
			// certOption is the window's search option; plain text and option are not passed.
			showCertSelectWindow("call_mode_sign", mSessionID, serverAddr, mediaID,
					2, 20, searchValue, "", certOption, "", 0, "");
			
			if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000006);
				return "";
			}
			if(mBlockerActivityResult.getResultCode() == 2) {
				mCoreUtil.setError(10000013);
				return "";
			}
			
			mediaID            = mBlockerActivityResult.getData().getIntExtra   ("media_id_key", 1);	
			mBlockerActivityResult.getData().getStringExtra("password_key");
			subjectRDN          =mBlockerActivityResult.getData().getStringExtra   ("subject_rdn_key");
			// Plain password bytes are turned into a String with the platform charset.
			password        = mBlockerActivityResult.getData().getByteArrayExtra("password_key") == null ? null : new String(mBlockerActivityResult.getData().getByteArrayExtra("password_key"));
			// Under keypad encryption the window hands back only the encrypted form, and signDataAdd takes the password.
			if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
				password = XUtil.decryptPassword(mBlockerActivityResult.getData().getStringExtra("encrypted_data_key"),
						mBlockerActivityResult.getData().getByteArrayExtra("random_value_key"));
		} else {
			subjectRDN = "";
			password = "";
		}
		
		// A cached path leaves "" here, so only a selection that returned no password stops the
		// call.
		if (password == null) { // the window handed back no password
			mCoreUtil.setError(10000111);
			return "";
		}
		// Signs with media type 14 and the caller's option unchanged.
		return mSignEnvelopMgr.signDataAdd(mSessionID, serverAddr, mediaID, subjectRDN, password, plainText, 14, option);
	}
		
    public String GetExternalPath() {
        // A null or empty stored path falls back to "/sdcard"; otherwise the value is fetched
        // again and returned.
        String path = mCoreUtil.getExternalPath();
        if (path == null || "".equals(path)) {
            return "/sdcard";
        }
        return mCoreUtil.getExternalPath();
    }
  
    @JavascriptInterface
    public void SetExternalPath(String externalPath) {
        // A null or empty argument is stored as "/sdcard".
        if (externalPath == null || externalPath.equals("")) {
            externalPath = "/sdcard";
        }

        mCoreUtil.setExternalPath(externalPath);

        // Reloads the media list for 100 so certificates under the new path are seen.
        mCertMgr.getMediaList(100, 0, 1);
    }
			
	///////////////////////////////////////////////////////////
	// File Envelop
	///////////////////////////////////////////////////////////	
	@JavascriptInterface
	public int FileEnvelopWithPasswd( String infilePath, String outfilePath ) {
		// Envelopes a file with a password in two windows: EnvelopInputPassword collects it and
		// XecureSmartFileEnvelopWithPasswd does the work. It returns that window's result_key, -1
		// when the window gives none, or -1 with error 10000011 when the prompt is cancelled.
		mCoreUtil.resetError();
		Intent intent = null;
		intent = new Intent(mGlobalContext, EnvelopInputPassword.class);
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity( mGlobalContext, intent );		
		if(mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
			mCoreUtil.setError(10000011);
			return -1; 
		}
		// The password String is turned into bytes with the platform charset before being passed
		// on.
		byte[] envelopPass = mBlockerActivityResult.getData().getStringExtra("input_password_password_key").getBytes();
		mCoreUtil.resetError();
		
		intent = new Intent(mGlobalContext, XecureSmartFileEnvelopWithPasswd.class);
		intent.putExtra("session_id_key",  mSessionID);
		intent.putExtra("infile_path_key",  infilePath);
		intent.putExtra("outfile_path_key", outfilePath);
		intent.putExtra("password_key",     envelopPass);
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity( mGlobalContext, intent );
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK) {
			// A non-OK file window skips the reset below and returns -1.
			int returnValue = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
			XUtil.resetByteArray(envelopPass);
			return returnValue;
		}
		return -1;
	}
	
	/**
	 * Envelopes a file for a certificate picked in the selection window; reserved1 is used as the
	 * server address whose session supplies the media and search RDN.
	 */
	@JavascriptInterface
	public int FileEnvelopWithCert( String reserved1, String certCIList, String infilePath , String outfilePath,
			int option, String searchSerial) {
		mCoreUtil.resetError();
		int passwordTryLimit = EnvironmentConfig.mPasswordTryLimit;
		Intent intent = null;
		// The session's media and RDN seed the window, which searches with media type 14 and
		// searchSerial.
		int mediaID = mSessionMgr.getSessionClientMedia(reserved1);
		String path        =       mSessionMgr.getSessionClientRDN(reserved1);
		
		showCertSelectWindow("call_mode_envelop", mSessionID, reserved1, mediaID,
				2, 14, path, searchSerial, 0, "", 0, "");
		
		// Cancel and result code 2 both record 10000011 and return -1.
		if( ( mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED )
			|| ( mBlockerActivityResult.getResultCode() == 2 ) ) {
			mCoreUtil.setError(10000011);
			return -1;
		}
		
		// The single picked media ID is turned into the list format the file window expects, for
		// example "1401".
		String mediaIDList       = String.valueOf(mBlockerActivityResult.getData().getIntExtra   ("media_id_key",  -1));
		String subjectDNList         = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
		
		mCoreUtil.resetError();
		
		intent = new Intent(mGlobalContext, XecureSmartFileEnvelopWithCert.class);
		intent.putExtra("session_id_key",   mSessionID);
		intent.putExtra("infile_path_key",   infilePath);
		intent.putExtra("outfile_path_key",  outfilePath);
		intent.putExtra("media_id_list_key", mediaIDList);
		intent.putExtra("subject_dn_list_key", subjectDNList);
		
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity( mGlobalContext, intent );
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK) {
			int returnValue = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
			return returnValue;
		} else {
			return -1;
		}
	}
	
	@JavascriptInterface
	public int FileEnvelopWithPEM(String infilePath , String outfilePath,
			String pemData, String pemFile) {
		// Envelopes a file for a PEM certificate given as data or as a file path, through
		// XecureSmartFileEnvelopWithPEM and with no selection window; it returns result_key or -1.
		mCoreUtil.resetError();

		Intent intent = null;
		intent = new Intent(mGlobalContext, XecureSmartFileEnvelopWithPEM.class);
		intent.putExtra("session_id_key",  mSessionID);
		intent.putExtra("infile_path_key",  infilePath);
		intent.putExtra("outfile_path_key", outfilePath);
		intent.putExtra("pem_data_key",      pemData);
		intent.putExtra("pem_file_key",      pemFile);
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity( mGlobalContext, intent );		
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK) {
			int returnValue = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
			return returnValue;
		}
		return -1;
	}
	
	@JavascriptInterface
	public int FileDeEnvelop(String serverAddr, String path, String path2, int flag1, String attrName, int flag2) {
		// Decrypts an enveloped file. The file header decides whether a certificate or a password
		// is needed, and the output is written beside the input under the name stored in the
		// header.
		int[] returnHeaderType = new int[1];
        String[] returnCertInfo = new String[1];
        String[] returnRDN = new String[1];
        mCoreUtil.resetError();
        // Fills the header type, the certificate serial and the stored file name through the
        // one-element arrays.
        mFileEnvelope.getEnvelopedFileInfo(path2, returnHeaderType, returnCertInfo, returnRDN);
        File SourceFile = new File(path2);
        String SourceFileFolder = SourceFile.getParent();
        // For example input "/sdcard/in/a.env" with stored name "a.txt" gives output
        // "/sdcard/in/a.txt".
        String attrFile = SourceFileFolder + "/" + returnRDN[0];
		// The selection window starts on mDefaultMediaID and searches with the serial from the
		// header and search option 3.
		if(returnHeaderType[0] == 1 /* XW_FILE_ENVELOP_HEADER_CERT */) { // cert
			showCertSelectWindow("call_mode_decryption", mSessionID, serverAddr,
					mDefaultMediaID, 2, 20, path, returnCertInfo[0], 3, "", 0, "");
			if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000011);
				return -1;
			}
			if(mBlockerActivityResult.getResultCode() == 2) {
				mCoreUtil.setError(10000013);
				return -1;
			}
			
			// Under either encrypted keypad, the password comes from XUtil.decryptPassword applied
			// to the encrypted string and random value instead.
			byte[] password = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
			// Under keypad encryption the window hands back only the encrypted form, and the file core takes the password.
			if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
				password = XUtil.decryptPassword(mBlockerActivityResult.getData().getStringExtra("encrypted_data_key"),
						mBlockerActivityResult.getData().getByteArrayExtra("random_value_key")).getBytes();
			// -1 is the fallback media ID when the window returns none.
			int    mediaID  = mBlockerActivityResult.getData().getIntExtra    ("media_id_key", -1);
			String subject  = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key"           );
			mCoreUtil.resetError();
			
			Intent intent = new Intent(mGlobalContext, XecureSmartFileDeenvelopWithCert.class);
			intent.putExtra("session_id_key",   mSessionID);
			intent.putExtra("infile_path_key",   path2);
			intent.putExtra("outfile_path_key",  attrFile);
			intent.putExtra("media_id_key",      mediaID);
			intent.putExtra("subject_dn_key",    subject);
			intent.putExtra("password_key",      password);
			
			int returnValue = -1;
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
			// returnValue stays -1 unless the decrypt window reports RESULT_OK.
			if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK) {
				returnValue = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
			}
			XUtil.resetByteArray(password);
			
			return returnValue;
		}else {
			// Password files prompt for the password; a cancelled prompt returns -1.
			int returnValue = -1;
			Intent intent = new Intent(mGlobalContext, EnvelopInputPassword.class);
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
			if(mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
				return -1;
			}
			// The entered password becomes bytes with the platform charset for the decrypt window.
			byte[] password = mBlockerActivityResult.getData().getStringExtra("input_password_password_key").getBytes();
			mCoreUtil.resetError();
			
			intent = new Intent(mGlobalContext, XecureSmartFileDeenvelopWithPasswd.class);
			intent.putExtra("session_id_key",  mSessionID);
			intent.putExtra("infile_path_key",  path2);
			intent.putExtra("outfile_path_key", attrFile);
			intent.putExtra("password_key",     password);
			mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);			
			if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK) {
				returnValue = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
			}
			XUtil.resetByteArray(password);
			
			return returnValue;
		}
	}
	///////////////////////////////////////////////////////////
	// File Sign
	///////////////////////////////////////////////////////////	
	@JavascriptInterface
	public String FileSign(String serverAddr, String path, String fileList, String outpath, int signOption, String tempCertType,
            String tempRdn, int mediaID, String tempMessage, int option) {
		// Signs files through XecureSmartFileSign and returns its result_key string, or "" on
		// cancel or failure. The caller's mediaID seeds the selection window and is replaced by
		// the user's choice.
		mCoreUtil.resetError();

		String returnValue = "";
		String subjectRDN;
		byte []envelopPass;
	
		// The window reuses the decryption call mode, searches path with tempRdn as the serial,
		// and takes option as its search option.
		if(isShowSelectCertWindow(mSessionID, serverAddr) == true){
			showCertSelectWindow("call_mode_decryption", mSessionID, serverAddr,
					mediaID, 2, 20, path, tempRdn, option, "", 0, "");
			if(mBlockerActivityResult.getResultCode() == Activity.RESULT_CANCELED) {
				mCoreUtil.setError(10000011);
				return "";
			}
			if(mBlockerActivityResult.getResultCode() == 2) {
				mCoreUtil.setError(10000013);
				return "";
			}
			// Under either encrypted keypad, the password is rebuilt from the encrypted string and
			// random value, as in FileDeEnvelop.
			mediaID = mBlockerActivityResult.getData().getIntExtra   ("media_id_key", 1);
			subjectRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
			envelopPass = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
			// Under keypad encryption the window hands back only the encrypted form, and the file core takes the password.
			if (EnvironmentConfig.mMTransKeyEncryptionUsage || EnvironmentConfig.mXecureKeypadEncryptionUsage)
				envelopPass = XUtil.decryptPassword(mBlockerActivityResult.getData().getStringExtra("encrypted_data_key"),
						mBlockerActivityResult.getData().getByteArrayExtra("random_value_key")).getBytes();
		}
		else {
			// Cached path: no password and an empty subject go to the file window.
			envelopPass = null;
			subjectRDN = "";
		}
		
		mCoreUtil.resetError();
		Intent intent = new Intent(mGlobalContext, XecureSmartFileSign.class);
		intent.putExtra("session_id_key",   mSessionID);
		intent.putExtra("sign_option_key",  signOption);
		intent.putExtra("xaddr_key",        serverAddr);
		intent.putExtra("infile_path_key",  fileList);
		intent.putExtra("out_dir_key",      outpath);
		intent.putExtra("media_id_key",     mediaID);
		intent.putExtra("subject_dn_key",   subjectRDN);
		intent.putExtra("password_key",     envelopPass);
		mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK) {
			// The result string comes from result_key; a non-OK result keeps "".
			returnValue = mBlockerActivityResult.getData().getStringExtra("result_key");
		}
		XUtil.resetByteArray(envelopPass);

		return returnValue;

	}

	@JavascriptInterface
	public int FileDownload( String serverAddr, String path, String plainText, String myURL, int myPort, String targetPathFile, String localPathFile) {
		// The file name is appended to the query before encryption, for example "id=7" and "a.pdf"
		// give "id=7&filename=a.pdf".
		String queryString = plainText + "&filename=" + targetPathFile;
		// 1. 평문을 암호화한다.
		String encryptedData = mBlockMgr.blockEncEx(mSessionID, serverAddr, path, queryString, "GET", "");
		
		// A null or empty ciphertext ends the call with -1 before the download window opens.
		if( (encryptedData == null) || (encryptedData.equals("")) ) {
			return -1;
		}
		mCoreUtil.resetError();
		// The download window gets both the plain query and its ciphertext along with the host,
		// port and file paths.
		Intent intent = new Intent(mGlobalContext, XecureSmartFileDownload.class);
		intent.putExtra("session_id_key",       mSessionID);
        intent.putExtra("xaddr_key",            serverAddr);
        intent.putExtra("path_key",             path);
        intent.putExtra("query_string_key",     queryString);
        intent.putExtra("host_name_key",        myURL);
        intent.putExtra("port_key",             myPort);
        intent.putExtra("target_file_path_key", targetPathFile );
        intent.putExtra("download_file_path_key",      localPathFile );
        intent.putExtra("enc_string_key",       encryptedData);
        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity( mGlobalContext, intent );		
		// Returns 0 when the download window reports RESULT_OK and -1 otherwise.
		if(mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
            return -1;
        }
		else
			return 0;			    
	}

	@JavascriptInterface	
	public int FileDownload( String serverAddr, String path, String plainText, String myURL, int myPort, String targetPathFile, String localPathFile, String cookie) {
		// Same as the other FileDownload, except that cookie is forwarded under cookie_key.
		String queryString = plainText + "&filename=" + targetPathFile;
		// 1. 평문을 암호화한다.
		String encryptedData = mBlockMgr.blockEncEx(mSessionID, serverAddr, path, queryString, "GET", "");
		
		if( (encryptedData == null) || (encryptedData.equals("")) ) {
			return -1;
		}
		mCoreUtil.resetError();
		Intent intent = new Intent(mGlobalContext, XecureSmartFileDownload.class);
		intent.putExtra("session_id_key",       mSessionID);
        intent.putExtra("xaddr_key",            serverAddr);
        intent.putExtra("path_key",             path);
        intent.putExtra("query_string_key",     queryString);
        intent.putExtra("host_name_key",        myURL);
        intent.putExtra("port_key",             myPort);
        intent.putExtra("target_file_path_key", targetPathFile );
        intent.putExtra("download_file_path_key",      localPathFile );
        intent.putExtra("enc_string_key",       encryptedData);
        intent.putExtra("cookie_key",       cookie);
        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity( mGlobalContext, intent );		
		if(mBlockerActivityResult.getResultCode() != Activity.RESULT_OK) {
            return -1;
        }
		else
			return 0;			    
	}
	
	@JavascriptInterface
	public String FileUpload( String serverAddr, String path, String plainText, String myURL, int myPort, String sourcePath, String callBackFunc) {
		mCoreUtil.resetError();
		
		// serverAddr, path, myURL and sourcePath must all be non-empty; otherwise error 10000111
		// and "".
		if( (serverAddr == null) || (serverAddr.equals("")) || 
		        (path == null) || (path.equals("")) ||
		        (myURL == null) || (myURL.equals("")) ||
		        (sourcePath == null) || (sourcePath.equals("")) ) {
			mCoreUtil.setError(10000111);
			return "";
		}
		
		// Length limits: 512 for serverAddr, 1024 for path, and 4096 each for sourcePath and
		// callBackFunc; exceeding any records 10000112.
		if(serverAddr.length() > 512 || 
			path.length()       > 1024 ||
			sourcePath.length() > 4096 ||
			callBackFunc.length() > 4096) {
			mCoreUtil.setError(10000112);
			return "";
		}
		
		String resultJson="";
		// Only plainText is encrypted here, with "GET" in the block ID position; no file name is
		// appended, unlike FileDownload.
		String encryptedData = mBlockMgr.blockEncEx(mSessionID, serverAddr, path, plainText, "GET", "");
		
		if( (encryptedData == null) || (encryptedData.equals("")) ) {
			return resultJson;
		}	
		
		// Cleared again so a successful encryption leaves no stale error before the upload.
		mCoreUtil.resetError();
	
		Intent intent = new Intent(mGlobalContext, XecureSmartFileUpload.class);		
		intent.putExtra("session_id_key",   mSessionID);
        intent.putExtra("xaddr_key",        serverAddr);
        intent.putExtra("path_key",         path);
        // The upload window gets the plain query and, below, its ciphertext.
        intent.putExtra("query_string_key", plainText);
        intent.putExtra("host_name_key",    myURL);
        intent.putExtra("port_key",         myPort);
        intent.putExtra("infile_path_key",  sourcePath);
        intent.putExtra("enc_string_key",   encryptedData);
        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity( mGlobalContext, intent );		
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK) {
			// The upload window's result_key, a JSON string, is returned; a non-OK result returns
			// "".
			resultJson = mBlockerActivityResult.getData().getStringExtra("result_key");
       } 
		return resultJson;
	}
	
	@JavascriptInterface
	public String FileUpload( String serverAddr, String path, String plainText, String myURL, int myPort, String sourcePath, String cookie, String callBackFunc) {
		// Same checks and flow as the other FileUpload, with the cookie forwarded under
		// cookie_key.
		mCoreUtil.resetError();
		
		if( (serverAddr == null) || (serverAddr.equals("")) || 
		        (path == null) || (path.equals("")) ||
		        (myURL == null) || (myURL.equals("")) ||
		        (sourcePath == null) || (sourcePath.equals("")) ) {
			mCoreUtil.setError(10000111);
			return "";
		}
			
		if(serverAddr.length() > 512 || 
			path.length()       > 1024 ||
			sourcePath.length() > 4096 ||
			callBackFunc.length() > 4096) {
			mCoreUtil.setError(10000112);
			return "";
		}
		
		String resultJson="";
		String encryptedData = mBlockMgr.blockEncEx(mSessionID, serverAddr, path, plainText, "GET", "");
		
		if( (encryptedData == null) || (encryptedData.equals("")) ) {
			return resultJson;
		}	
		
		mCoreUtil.resetError();
	
		Intent intent = new Intent(mGlobalContext, XecureSmartFileUpload.class);		
		intent.putExtra("session_id_key",   mSessionID);
        intent.putExtra("xaddr_key",        serverAddr);
        intent.putExtra("path_key",         path);
        intent.putExtra("query_string_key", plainText);
        intent.putExtra("host_name_key",    myURL);
        intent.putExtra("port_key",         myPort);
        intent.putExtra("infile_path_key",  sourcePath);
        intent.putExtra("enc_string_key",   encryptedData);
        intent.putExtra("cookie_key",  cookie);
        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity( mGlobalContext, intent );		
		if(mBlockerActivityResult.getResultCode() == Activity.RESULT_OK) {
			resultJson = mBlockerActivityResult.getData().getStringExtra("result_key");
       } 
		return resultJson;
	}
		
    @JavascriptInterface
    public String VerifySignedData( String message,  int X_Num, String option ){
		mCoreUtil.resetError();   
		// Verification is done entirely by SignEnvelopMgr; X_Num and option are passed through
		// unchanged.
		return mSignEnvelopMgr.verifySignedData(message, X_Num, option);
    }    

 	/**
 	 * These setter and getter pairs only store and return the fields declared near the top of the
 	 * class.
 	 */
 	@JavascriptInterface
	public void setLanguage(String language) {
		mLanguage = language;
	}
	@JavascriptInterface
	public String getLanguage() {return mLanguage;}
	
	/**
	 * To change the window skipping in isShowSelectCertWindow, "sec_option" must be set with
	 * SetAttribute, as MultiSignData does, not with this setter.
	 */
	@JavascriptInterface
	public void setSecOption(String secoption){
		mSecOption = secoption;
	}
	@JavascriptInterface
	public String getSecOption(){return mSecOption;}
	@JavascriptInterface
	public void setLimitPinNum(String pinNum){
		mLimitPinNum = pinNum;
	}
	@JavascriptInterface
	public String getLimitPinNum(){return mLimitPinNum;}
	
	@JavascriptInterface
	public void setFuncLicense(String pinNum){
		mFuncLicense = pinNum;
	}
	@JavascriptInterface
	public String getFuncLicense(){return mFuncLicense;}
	
	@JavascriptInterface
	public void setCertLocation(String certloc){
		mCertLocation = certloc;
	}
	@JavascriptInterface
	public String getCertLocation(){return mCertLocation;}
	
	@JavascriptInterface
	public void setCSPProviders(String certloc){
		mCSPProviders = certloc;
	}
	@JavascriptInterface
	public String getCSPProviders(){return mCSPProviders;}
	
	@JavascriptInterface
	public void setP11Providers(String certloc){
		mP11Providers = certloc;
	}
	@JavascriptInterface
	public String getP11Providers(){return mP11Providers;}
	
	@JavascriptInterface
	public void setSecContext(String secContext){
		mSecContext = secContext;
	}
	@JavascriptInterface
	public String getSecContext(){return mSecContext;}
	
	@JavascriptInterface
	public void setSecKeyStroke(String secKeyStroke){
		mSecKeyStroke = secKeyStroke;
	}
	@JavascriptInterface
	public String getSecKeyStroke(){return mSecKeyStroke;}
	
	@JavascriptInterface
	public void setSecDesc(String secdesc){
		mSecDesc = secdesc;
	}
	@JavascriptInterface
	public String getSecDesc(){return mSecDesc;}

	/**
	 * Exposes the same session ID used to key attributes and file operations.
	 */
	@JavascriptInterface
	public long getSessionID(){return mSessionID;}
		
	@JavascriptInterface
	public int EndSession(String addr)
	{
		// Ends the session with addr; error state is not cleared first.
		return mCoreUtil.endSession(addr);
	}
	@JavascriptInterface
	public int ClearCachedData( String addr, int option )
	{
		mCoreUtil.resetError();
		// MultiSignData and MultiSignDataVID call this with option 0 after their loop to drop what
		// was cached for the server.
		return mCertMgr.clearCachedData(addr, option );		
	}
	@JavascriptInterface
	public void SetAttribute(String attrName, String strValue ) {
        // Attributes are stored per session through mCoreUtil; isShowSelectCertWindow reads
        // "sec_option" back the same way.
        mCoreUtil.setAttribute(mSessionID, attrName, strValue);
    }
	@JavascriptInterface
	public String GetAttribute ( String attrName ) {
        return mCoreUtil.getAttribute(mSessionID, attrName);
    }
	@JavascriptInterface		
	public int LastErrCode(){
		// Reports the code recorded by the latest failing step; since most entry points clear it
		// first, it describes the most recent call.
		return mCoreUtil.lastErrCode();
	}
	@JavascriptInterface
	public String LastErrMsg(){
		return mCoreUtil.lastErrMsg();
	}
	@JavascriptInterface	
	public void SetHostName(String serverAddr ) {
        mCoreUtil.setHostName(mSessionID, serverAddr);
    }
	@JavascriptInterface
	public String MultiSignData (String serverAddr, String path, String
			plainTextArr, String splitChar, int option, String reserved1,
			int certOption) {
		
		// Level 512 is 0x200, so once mCertMgr reports cached data for serverAddr, later
		// signatures in the loop skip the selection window.
		String secOption = "512:hard:removable:iccard";
		// Fixed hex-encoded value stored as the "sec_context" attribute; it is not restored after
		// the loop.
		String secContext = "30820647020101310b300906052b0e03021a0500302306092a864886f70d010701a01604147265617665722e736f6674666f72756d2e636f6da0820467308204633082034ba003020102020107300d06092a864886f70d01010505003077310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e3121301f06035504031318536f6674666f72756d20526f6f7420417574686f726974793125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d301e170d3034303431393030303030305a170d3333303131333030303030305a308192310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e311e301c060355040b1315536563757269747920524e44204469766973696f6e311c301a06035504031313536f6674666f72756d205075626c69632043413125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d30820121300d06092a864886f70d01010105000382010e00308201090282010043340b4e1f2f30d6634c818e9fa4b35c199e0628503dbe0d1f5ad2c05890a918408dc330c991083bc7cdfc50021303c04afab4cb522d22fced11d1be6559835f1f000d466120cff97a2a80e4fdf972ac127f9bb8e8ddb84974323e4cb822c5f15b22f82da3de6ef61a0b6798ca49a85af3d8f8298912b4d26411e2e1635c081a3306931716c5e56b279c4d36068a4b645c10aa582693086e14132ba67fb03526312790261f9c641993e2ffc3fd9e8df3efebfddecd722e874d6366ad1252ac0d8bddb5674533cc2717a7342e5cfb18f8a301e7196ca33d6c3bb7e1f1e4bee34f5358af6ae0fd52a9fc3bdd4925f5eab7db6628e24738f6c882bb0aaa0e10afbf0203010001a381de3081db301f0603551d2304183016801409b5e27e7d2ac24a8f56bb67accebb93f5318fd3301d0603551d0e041604142e49ab278ae8c8af977537de8b74bb240e0d275f300e0603551d0f0101ff04040302010630120603551d130101ff040830060101ff02010030750603551d1f046e306c306aa068a06686646c6461703a2f2f6c6461702e736f6674666f72756d2e636f6d3a3338392f434e3d58656375726543524c505542432c4f553d536563757269747920524e44204469766973696f6e2c4f3d536f6674666f72756d20436f72706f726174696f6e2c433d4b52300d06092a864886f70d010105050003820101003ce700a0492b225b1665d9c73d84c34f7a5faad7b397ed49231f030e4e0e91953a607bd9006425373d490ef3ba1cf47810ca8c22fabe0c609f93823efdede64744458e910267f9f857c907318e286da6c131c9dd5fada43fd8cfdf6bd1b1b239338cea83eb6b6893b88fbcfd8e86a677b7270ad96be5a82b40569efc2dda6df4bcd642d067183186d6cace6c8f73b80f30b57acb3bcd5cbbc51307922d5edb38cb0d90c3917a8e37534183ba10f403c1c034287f39442df795050f39d78ddad97da8a43f02d7641549af9b5d68908e49faa8a1597cfed4a43baadd42c8fe4fd44c96d314df56147b8a7fa6ba65ffdee9ed3a5da52ef9ac7f9ca5afb633e1ccdf318201a33082019f020101307c3077310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e3121301f06035504031318536f6674666f72756d20526f6f7420417574686f726974793125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d020107300906052b0e03021a0500300d06092a864886f70d0101010500048201000e1c302b83a002ac95434a1f33b5907f1641d5bb444ff190608a182c89a1668875236bc90713677754c956041c956b79b4218a6ca3c776c0a152236d6d58a70b7ab220d5c56181165052da2201969e4aea705eea07320135086ad66f3224a972e222c289c197769a283d74b1ab2b5ff4871bff2c9590e7259a1def18c47eba3275a8b974774089b6be4b43702c7ea8bc3c4eba77f9ac81018168ceb0366a00038a83254df56e893dd761abe735c1f3ccc75bfb7efc21a19b0e55c0e590b19ce0d013d3db47ea22280ef13f375cbbd4d673cb2d553bf7d390668685abb889940a9e00d28a0b618df8b53f67e628bb303430c527585507ebd79d6605d4e577450b";	
		this.SetAttribute("sec_option", secOption);
		this.SetAttribute("sec_context", secContext);
		
		// StringTokenizer treats each character of splitChar as a separate delimiter and drops
		// empty tokens.
		StringTokenizer split = new StringTokenizer(plainTextArr,splitChar);
		String returnData = "";
		// Each signature is followed by splitChar, including the last; for example "a|b" with "|"
		// gives sigA|sigB|. reserved1 is passed as the window title and certOption as optFlag.
		while (split.hasMoreTokens()) {
			returnData += this.SignDataCMS(serverAddr, path,
					split.nextToken(),option,reserved1,certOption);
			returnData += splitChar;
		}
		// Turns window skipping off again (level 0) and clears the server's cached data, so later
		// calls prompt normally.
		this.SetAttribute("sec_option", "0:hard:iccard");
		this.ClearCachedData(serverAddr,0);
		
		return returnData;
	}
	@JavascriptInterface
	public String MultiSignDataVID (String serverAddr, String path, String
	    plainTextArr, String reserved, String idNum, String part, int index,
            String reserved1, int flag) {
		
		// Uses the same 0x200 level as MultiSignData so cached data lets later signatures skip the
		// window.
		String secOption = "512:hard:removable:iccard";
		String secContext = "30820647020101310b300906052b0e03021a0500302306092a864886f70d010701a01604147265617665722e736f6674666f72756d2e636f6da0820467308204633082034ba003020102020107300d06092a864886f70d01010505003077310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e3121301f06035504031318536f6674666f72756d20526f6f7420417574686f726974793125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d301e170d3034303431393030303030305a170d3333303131333030303030305a308192310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e311e301c060355040b1315536563757269747920524e44204469766973696f6e311c301a06035504031313536f6674666f72756d205075626c69632043413125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d30820121300d06092a864886f70d01010105000382010e00308201090282010043340b4e1f2f30d6634c818e9fa4b35c199e0628503dbe0d1f5ad2c05890a918408dc330c991083bc7cdfc50021303c04afab4cb522d22fced11d1be6559835f1f000d466120cff97a2a80e4fdf972ac127f9bb8e8ddb84974323e4cb822c5f15b22f82da3de6ef61a0b6798ca49a85af3d8f8298912b4d26411e2e1635c081a3306931716c5e56b279c4d36068a4b645c10aa582693086e14132ba67fb03526312790261f9c641993e2ffc3fd9e8df3efebfddecd722e874d6366ad1252ac0d8bddb5674533cc2717a7342e5cfb18f8a301e7196ca33d6c3bb7e1f1e4bee34f5358af6ae0fd52a9fc3bdd4925f5eab7db6628e24738f6c882bb0aaa0e10afbf0203010001a381de3081db301f0603551d2304183016801409b5e27e7d2ac24a8f56bb67accebb93f5318fd3301d0603551d0e041604142e49ab278ae8c8af977537de8b74bb240e0d275f300e0603551d0f0101ff04040302010630120603551d130101ff040830060101ff02010030750603551d1f046e306c306aa068a06686646c6461703a2f2f6c6461702e736f6674666f72756d2e636f6d3a3338392f434e3d58656375726543524c505542432c4f553d536563757269747920524e44204469766973696f6e2c4f3d536f6674666f72756d20436f72706f726174696f6e2c433d4b52300d06092a864886f70d010105050003820101003ce700a0492b225b1665d9c73d84c34f7a5faad7b397ed49231f030e4e0e91953a607bd9006425373d490ef3ba1cf47810ca8c22fabe0c609f93823efdede64744458e910267f9f857c907318e286da6c131c9dd5fada43fd8cfdf6bd1b1b239338cea83eb6b6893b88fbcfd8e86a677b7270ad96be5a82b40569efc2dda6df4bcd642d067183186d6cace6c8f73b80f30b57acb3bcd5cbbc51307922d5edb38cb0d90c3917a8e37534183ba10f403c1c034287f39442df795050f39d78ddad97da8a43f02d7641549af9b5d68908e49faa8a1597cfed4a43baadd42c8fe4fd44c96d314df56147b8a7fa6ba65ffdee9ed3a5da52ef9ac7f9ca5afb633e1ccdf318201a33082019f020101307c3077310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e3121301f06035504031318536f6674666f72756d20526f6f7420417574686f726974793125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d020107300906052b0e03021a0500300d06092a864886f70d0101010500048201000e1c302b83a002ac95434a1f33b5907f1641d5bb444ff190608a182c89a1668875236bc90713677754c956041c956b79b4218a6ca3c776c0a152236d6d58a70b7ab220d5c56181165052da2201969e4aea705eea07320135086ad66f3224a972e222c289c197769a283d74b1ab2b5ff4871bff2c9590e7259a1def18c47eba3275a8b974774089b6be4b43702c7ea8bc3c4eba77f9ac81018168ceb0366a00038a83254df56e893dd761abe735c1f3ccc75bfb7efc21a19b0e55c0e590b19ce0d013d3db47ea22280ef13f375cbbd4d673cb2d553bf7d390668685abb889940a9e00d28a0b618df8b53f67e628bb303430c527585507ebd79d6605d4e577450b";	
		this.SetAttribute("sec_option", secOption);
		this.SetAttribute("sec_context", secContext);
		
		StringTokenizer split = new StringTokenizer(plainTextArr,part);
		// The token count is taken first so the last token can be told apart from the others.
		int tmpCount = split.countTokens();
		int count = 1;
		String returnData = "";
		
		// 마지막 원문만 VID 포함 서명을 한다.
		while (split.hasMoreTokens()) {
			// Tokens before the last go through SignDataCMS with index as the option and flag as
			// optFlag, each followed by part. For example "a;b;c" with ";" gives sigA;sigB; and
			// then the VID signature of c.
			if ( count < tmpCount ) {
				returnData += this.SignDataCMS(serverAddr, path, split.nextToken(), index,reserved1, flag);
				returnData += part;
				XSLog.d(this.getClass().getName()+"::CMS : " + returnData);
			} else if ( count >= tmpCount ) {
				// Only the last token is signed with a VID; a single token goes straight here.
				String lastPlainText = split.nextToken();
				// The ID number is stored first so SignDataWithVID can use it when index carries
				// bit 0x8.
				this.SetIDNum(idNum);
				// No separator is added after this final signature, unlike MultiSignData.
				returnData += this.SignDataWithVID(serverAddr, path, lastPlainText, reserved, index,reserved1, flag);
			}
			count += 1;
		}
		
		// Resets the level to 0 and clears the server's cached data, as MultiSignData does.
		this.SetAttribute("sec_option", "0:hard:iccard");
		this.ClearCachedData(serverAddr,0);
		
		return returnData;
	}
		
	@JavascriptInterface
	public String getVersion() {
		// Returns the version string from XUtil.
		return XUtil.getVersion();
	}
    
    public void setBlockMgrCallersContext(Context context)
    {
    }
}
