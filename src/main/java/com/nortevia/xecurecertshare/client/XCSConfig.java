/*
 * Holds one process-wide TLS setting made of a module code and a version bit flag, created eagerly
 * in the static block and reached through getInstance. setTlsConfig passes a pair through
 * checkTlsConfig, which ANDs the version with the module's support mask and throws
 * UnsupportedOperationException on a zero result or an unknown module. Fields change only after
 * the check passes, so a rejected call leaves the previous pair in place. The defaults, the
 * internal module with version 1.0, form a pair that passes the check.
 */
package com.nortevia.xecurecertshare.client;

import android.util.Log;

public class XCSConfig {

	private static final String PRODUCT_TAG = "XCS";
	
	public static final int TLS_MODULE_INTERNAL_0 = 0;
	public static final int TLS_MODULE_EXTERNAL_0 = 100;
	
	/**
	 * Each version constant is a single bit, so ANDing it with a support mask tests whether that
	 * version is in the set.
	 */
	public static final int TLS_VERSION_0_0 = 0x00000010;
	public static final int TLS_VERSION_1_0 = 0x00000020;
	public static final int TLS_VERSION_1_1 = 0x00000040;
	public static final int TLS_VERSION_1_2 = 0x00000080;
	// Internal module spec
	// Supported versions : 1.0
	private static final int TLS_MODULE_INTERNAL_0_SUPPORT_MASK = TLS_VERSION_1_0;
	// External module spec
	// Supported versions : 0.0, 1.0, 1.1, 1.2 
	private static final int TLS_MODULE_EXTERNAL_0_SUPPORT_MASK = 
			TLS_VERSION_0_0 | TLS_VERSION_1_0 | TLS_VERSION_1_1 | TLS_VERSION_1_2;
	
	private static XCSConfig _instance;
	private int mTlsModule = TLS_MODULE_INTERNAL_0;
	private int mTlsVersion = TLS_VERSION_1_0;

	static {
		try {
			_instance = new XCSConfig();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private XCSConfig()  {
		
	}
	
	/**
	 * Returns true or throws, never false. A version value passes if any one of its bits is in the
	 * module's mask, for example internal with 0x80 gives 0x80 & 0x20 = 0 and throws, while 0x30
	 * gives 0x20 and passes.
	 */
	private boolean checkTlsConfig(int module, int version) {
		switch (module) {
		case TLS_MODULE_INTERNAL_0:
			if ((version & TLS_MODULE_INTERNAL_0_SUPPORT_MASK) == 0) {
				Log.e(PRODUCT_TAG, "Unsupported tls version:" + version);
				throw new UnsupportedOperationException("Unsupported TLS version" + version);
			}
			break;
		case TLS_MODULE_EXTERNAL_0:
			if ((version & TLS_MODULE_EXTERNAL_0_SUPPORT_MASK) == 0) {
				Log.e(PRODUCT_TAG, "Unsupported tls version:" + version);
				throw new UnsupportedOperationException("Unsupported TLS version" + version);
			}
			break;
		default:
			Log.e(PRODUCT_TAG, "Unsupported TLS module:" + module);
			throw new UnsupportedOperationException("Unsupported TLS module:" + module);
		}
		return true;
	}
	
	public static XCSConfig getInstance() {
		return _instance;
	}
	
	public int getTlsModule() {
		return mTlsModule;
	}
	
	public int getTlsVersion() {
		return mTlsVersion;
	}
	
	/**
	 * The check throws before either field is written, so the module and version are never left
	 * half-updated.
	 */
	public void setTlsConfig(int tlsModule, int tlsVersion) {
		if (checkTlsConfig(tlsModule, tlsVersion)) {
			mTlsModule = tlsModule;
			mTlsVersion = tlsVersion;
		}
	}
}
