/*
 * Runs a fingerprint registration, authentication or deregistration inside an Activity and exposes
 * results through static accessors. Callers set the Handler with setOpenActivityHandler before
 * starting the activity with an extras Bundle. onCreate builds a key alias, creates a
 * FingerprintAuthenticator bound to this activity and that Handler, and chooses the operation from
 * the biz code and the SDK level. The authenticator, latest activity, request bundle and handler
 * are static, so they outlive the activity and the accessors act on whatever the latest onCreate
 * stored.
 */
package kr.or.alvivik.openauth;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import fingerprint.FingerprintAuthenticator;

import java.security.PublicKey;

public class KFTCBioOpenFingerActivity extends Activity implements KFTCBioOpenConst
{	
	//지문 컨트롤 전역변수
	private static FingerprintAuthenticator fingerManager = null;
	private static Activity mActivity; 
    private static Bundle mReqData;
    private static Handler openActivityHandler;

	
    /**
     * Finishes the most recently created instance, and does nothing if none has been created yet.
     */
    public static void finishActivity()
    {
    	if(mActivity != null)
		{
    		mActivity.finish();
		}
    }
    
    /**
     * Returns the hex of the public key's encoded form. It returns null if no authenticator exists
     * yet, if the authenticator holds no key, or if the lookup throws.
     */
    public static String getPubkey()
    {
    	String result = null;
    	
    	if(fingerManager != null)
    	{
    		try 
    		{
				PublicKey key = fingerManager.getPublicKey();
				result = key == null ? null : KFTCBioOpenUtil.hexEncode(key.getEncoded());
			} 
    		catch (KFTCBioOpenException e) 
    		{
				e.printStackTrace();
				result = null;
			}
    	}
    	return result;
    }
    
    public static PublicKey getPubkeyObject()
    {
    	PublicKey result = null;
    	
    	if(fingerManager != null)
    	{
    		result = fingerManager.getPublicKey();
    	}
    	return result;
    }
    
	/**
	 * Must be set before the activity starts, because onCreate passes the handler into each new
	 * authenticator; changing it later does not reach an authenticator that already exists.
	 */
	public static void setOpenActivityHandler(Handler handler){
		openActivityHandler = handler;
	}
	
    //생성 및 데이터 설정 및 모젤 프로세스 시작
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
		mActivity = this;


		// These extras are read outside the try block, so a missing request bundle or auth tech
		// code throws out of onCreate rather than being reported through sendError.
		mReqData = getIntent().getExtras().getBundle("DATA_KEY_REQ_BUNDLE");

		String authTechCode = mReqData.getString("DATA_KEY_AUTH_TECH_CODE");
		String siteCode = mReqData.getString("DATA_KEY_SITE_CODE");


		String svcCode = mReqData.getString("DATA_KEY_SVC_CODE");
		// Alias example: tech "100", site "S1" and service "V2" give "Open_S1_V2_", while any
		// other tech code, say "200", gives "Open_200_S1_V2_".
		String keyAlias = authTechCode.equals("100") ? "Open_"+siteCode+"_"+svcCode+"_" : "Open_"+authTechCode+"_"+siteCode+"_"+svcCode+"_";
		
		String bizCode = getIntent().getExtras().getString("DATA_KEY_BIZ_CODE");
				
		try
		{
			// A null biz code throws here inside the try and is reported as "399", and a value
			// other than REG, AUTH or DEREG starts nothing.
			if(bizCode.equals("REG"))
			{
				String privkey = getIntent().getExtras().getString("DATA_KEY_PRIVKEY");
				
				fingerManager = new FingerprintAuthenticator(keyAlias, KFTCBioOpenFingerActivity.this, openActivityHandler);
				
				if (Build.VERSION.SDK_INT <= 23) {
					fingerManager.register();
				} else {
					fingerManager.generateKey();
					fingerManager.verify();
				}
				
			}
			else if(bizCode.equals("AUTH"))
			{
				fingerManager = new FingerprintAuthenticator(keyAlias, KFTCBioOpenFingerActivity.this, openActivityHandler);

				if (Build.VERSION.SDK_INT <= 23) {
					fingerManager.authenticate();
				} else {
					fingerManager.sign();
				}
			}
			else if(bizCode.equals("DEREG"))
			{
				fingerManager = new FingerprintAuthenticator(keyAlias, KFTCBioOpenFingerActivity.this, openActivityHandler);
				if (Build.VERSION.SDK_INT <= 23) {
					fingerManager.deregister();
				} else {
					fingerManager.removeKeys();
				}
			}

		}
		catch(Throwable e)
		{
			e.printStackTrace();
	    	KFTCBioOpenDebug.print("[KFTCBioOpenFingerActivity] Error : " + e.getMessage());
			// The failure answers the request (once, as every result) so the flow ends.
			FingerprintAuthenticator.sendError("399", null, e.getMessage());
		}
		
    }

	@Override
	public void onUserLeaveHint() 
	{
		super.onUserLeaveHint();
	}

}
