/*
 * Wraps a native upload session: the constructor gets a long handle from XcsNative.create with the
 * SSO code, and each method passes that handle to XcsNative. Every exportCertificate overload ends
 * in the single-argument form, which uploads the certificate with XCSInitialize.packageName() and
 * returns -1 when XCSInitialize reports no initialization.
 */
package com.nortevia.xecurecertshare.client;

public class XCSMobileUpload {
	
	static private XCSConfig _xcsConfig;

	static {
		try {
			_xcsConfig = XCSConfig.getInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private long mNativeHandle;
	
	public XCSMobileUpload(String SSOCode) {
		mobileUploadNative(SSOCode);
	}
	 
    public void mobileUploadNative(String SSOCode) { mNativeHandle = xcsnative.XcsNative.create(SSOCode); }
    /**
     * -1 is returned here only for the not-initialized case; any other value comes straight from
     * XcsNative.upload.
     */
    public  int exportCertificate(XCSCertificate cert) { return XCSInitialize.isInitialized() ? xcsnative.XcsNative.upload(mNativeHandle, cert, XCSInitialize.packageName()) : -1; }
    public  int exportCertificate(String pfx_password, XCSCertificate cert) { return exportCertificate(cert); }
    /**
     * Routes through exportCertificateWithKDF, which in turn calls exportCertificate(cert), so the
     * result is that of the single-argument upload.
     */
    public int exportCertificate(String pfx_password, byte[] key, XCSCertificate cert) {
    	return exportCertificateWithKDF(pfx_password, key, cert);
    }
    public int exportCertificateWithKDF(String pfx_password, byte[] key, XCSCertificate cert) { return exportCertificate(cert); }
    
    public  void setSecureKeypadVendor(String vendor) { xcsnative.XcsNative.setVendor(mNativeHandle, vendor); }
    public  String getAuthenticateCode() { return xcsnative.XcsNative.getCode(mNativeHandle); }
    /**
     * The handle is not cleared after release, so no other method should be called afterwards.
     */
    public  void releaseObject() { xcsnative.XcsNative.release(mNativeHandle); }

	public void setURLExtension(String s) { xcsnative.XcsNative.setUrl(mNativeHandle, s); }
    
}
