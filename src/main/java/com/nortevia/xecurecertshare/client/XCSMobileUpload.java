package com.nortevia.xecurecertshare.client;

/**
 * Same setup as the download class: config is loaded first, and native state lives in
 * mNativeHandle.
 */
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
	 
    public native void mobileUploadNative(String SSOCode);
    public  native int exportCertificate(XCSCertificate cert);
    public  native int exportCertificate(String pfx_password, XCSCertificate cert);
    /**
     * This overload does nothing beyond forwarding to exportCertificateWithKDF with the same
     * arguments.
     */
    public int exportCertificate(String pfx_password, byte[] key, XCSCertificate cert) {
    	return exportCertificateWithKDF(pfx_password, key, cert);
    }
    public native int exportCertificateWithKDF(String pfx_password, byte[] key, XCSCertificate cert);
    
    public  native void setSecureKeypadVendor(String vendor);
    public  native String getAuthenticateCode();
    /**
     * Native state is not freed by garbage collection here; call this when done.
     */
    public  native void releaseObject();

	public native void setURLExtension(String s);
    
}
