/*
 * Both fields are static, so a call on any instance sets the one shared state that packageName and
 * isInitialized read.
 */
package com.nortevia.xecurecertshare.client;

/**
 * Prepares the certificate-share client for this app: the package name names the app to the relay
 * server. initializeLibrary must run before XCSMobileUpload / XCSMobileDownload are used.
 */
public class XCSInitialize {
	private static String sPackageName;
	private static boolean sInitialized;

	public void setPackageName(String packageName) {
		sPackageName = packageName;
	}

	public void initializeLibrary() {
		if (sPackageName == null || sPackageName.isEmpty())
			throw new IllegalStateException("XCSInitialize: package name not set");
		XCSConfig.getInstance();
		// Set only after both the name check and the XCSConfig.getInstance call have passed.
		sInitialized = true;
	}

	static String packageName() {
		return sPackageName;
	}

	static boolean isInitialized() {
		return sInitialized;
	}
}
