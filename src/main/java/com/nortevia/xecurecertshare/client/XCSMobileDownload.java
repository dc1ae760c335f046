/*
 * Wraps a native download session behind a long handle that the constructor gets from
 * XcsNative.create with the SSO code. Every later call passes that handle back to XcsNative, and
 * getCertificate returns null unless XCSInitialize reports initialization.
 */
package com.nortevia.xecurecertshare.client;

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
	 * Set once per mobileDownloadNative call; calling it again replaces the handle without
	 * releasing the previous one.
	 */
	private long mNativeHandle;

	
	public XCSMobileDownload(String SSOCode) {
		mobileDownloadNative(SSOCode);
	}

	public void mobileDownloadNative(String SSOCode) { mNativeHandle = xcsnative.XcsNative.create(SSOCode); }
	
	public XCSCertificate getCertificate() { return XCSInitialize.isInitialized() ? xcsnative.XcsNative.download(mNativeHandle) : null; }
	
	public void setAuthenticateCode(String code) { xcsnative.XcsNative.setCode(mNativeHandle, code); }
	
	public String getAuthenticateCode() { return xcsnative.XcsNative.getCode(mNativeHandle); }
	
	/**
	 * The handle stays in the field after release, so other calls must not follow this one.
	 */
	public void releaseObject() { xcsnative.XcsNative.release(mNativeHandle); }

	public void setURLExtension(String s) { xcsnative.XcsNative.setUrl(mNativeHandle, s); }
	
}
