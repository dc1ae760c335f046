package com.nortevia.xecurecertshare.client;

/**
 * Reading XCSConfig in the static block makes its singleton exist before any native call.
 */
public class XCSMobileDownload {

	static private XCSConfig _xcsConfig;

	static {
		try {
			_xcsConfig = XCSConfig.getInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Holds the native object; releaseObject is the native call that frees it.
	 */
	private long mNativeHandle;

	
	public XCSMobileDownload(String SSOCode) {
		mobileDownloadNative(SSOCode);
	}

	public native void mobileDownloadNative(String SSOCode);
	
	public native XCSCertificate getCertificate();
	
	public native void setAuthenticateCode(String code);
	
	public native String getAuthenticateCode();
	
	public native void releaseObject();

	public native void setURLExtension(String s);
	
}
