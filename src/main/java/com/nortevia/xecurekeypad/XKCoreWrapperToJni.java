/*
 * Each instance method forwards to one static KeypadCore call, so all instances share the core's
 * per-session state, and the session id string picks which session a call works on.
 */
package com.nortevia.xecurekeypad;

import android.content.Context;

import xkcore.KeypadCore;

/**
 * The keypad core's entry points (the native library's interface); the core itself is the
 * stand-in xkcore.KeypadCore.
 */
public class XKCoreWrapperToJni {

	public XKCoreWrapperToJni() {
	}

	/** Loads and seeds the core once per process; never throws. */
	public static void initializeLibrary(Context ctx) {
		try {
			KeypadCore.initialize();
		} catch (RuntimeException e) {
			android.util.Log.e("XK", "initializeLibrary: " + e);
		}
	}

	public String makeIndex(String sessionID, String keypadType) {
		return KeypadCore.makeIndex(sessionID, keypadType);
	}

	public String getIndex(String sessionID) {
		return KeypadCore.getIndex(sessionID);
	}

	public String getIndexText(String keypadType) {
		return KeypadCore.getIndexText(keypadType);
	}

	public String getUnpackedData(String sessionID, String inputData) {
		return KeypadCore.unpack(sessionID, inputData);
	}

	/**
	 * The same unpack as getUnpackedData, with the result as bytes instead of a String.
	 */
	public byte[] getUnpackedDataByte(String sessionID, String inputData) {
		return KeypadCore.unpackBytes(sessionID, inputData);
	}

	public String getEncryptedData(String sessionID, String inputData, byte[] key) {
		return KeypadCore.encrypt(sessionID, inputData, key);
	}

	public String getExternalEncryptedData(String modulePath, String sessionID, String inputData, byte[] key) {
		// Goes to the core's external encrypt with the same session, input and key.
		return KeypadCore.encryptExternal(sessionID, inputData, key);
	}

	/**
	 * Takes the keypad type first and the session second, the reverse of makeIndex.
	 */
	public String makeIndexE2E(String keypadType, String sid) {
		return KeypadCore.makeIndexE2E(keypadType, sid);
	}

	public String getIndexE2E(String e2eSessionID) {
		// E2E sessions are read with the same getIndex call as ordinary ones, by their own id.
		return KeypadCore.getIndex(e2eSessionID);
	}
}
