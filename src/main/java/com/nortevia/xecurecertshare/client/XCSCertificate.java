/*
 * initialize checks and stores the four parts, and the getters hand back the stored arrays, which
 * are the very arrays the caller passed in.
 */
package com.nortevia.xecurecertshare.client;

/** A certificate set for the share service: signing certificate and key, optional KM certificate and key. */
public class XCSCertificate {
	private byte[] mSignCert, mSignKey, mKmCert, mKmKey;

	public void initialize(byte[] signCert, byte[] signKey, byte[] kmCert, byte[] kmKey) throws Exception {
		if (signCert == null || signCert.length == 0 || signKey == null || signKey.length == 0)
			throw new Exception("XCSCertificate: signing certificate and key are required");
		mSignCert = signCert;
		mSignKey = signKey;
		// Empty KM parts are stored as null, so a getter returns null for both absent and empty
		// input.
		mKmCert = kmCert == null || kmCert.length == 0 ? null : kmCert;
		mKmKey = kmKey == null || kmKey.length == 0 ? null : kmKey;
	}

	public byte[] getSignCert() { return mSignCert; }

	public byte[] getSignKey() { return mSignKey; }

	public byte[] getKmCert() { return mKmCert; }

	public byte[] getKmKey() { return mKmKey; }
}
