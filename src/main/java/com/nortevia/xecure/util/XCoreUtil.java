/*
 * Every method forwards to one static CoreWrapper call, so the error code, attributes, paths and
 * token state live in the core, and all callers see the same values.
 */
package com.nortevia.xecure.util;

import com.nortevia.xecure.core.CoreWrapper;

/** Error state, attributes and soft-token state of the core; one state per process, shared with the core. */
public class XCoreUtil {
    private static final XCoreUtil INSTANCE = new XCoreUtil();

    public static XCoreUtil getInstance() { return INSTANCE; }

    /**
     * Clears the error by setting code 0, which is the same as setError(0).
     */
    public void resetError() { CoreWrapper.setError(0); }

    public void setError(int code) { CoreWrapper.setError(code); }

    public int lastErrCode() { return CoreWrapper.getLastErrCode(); }

    public String lastErrMsg() { return CoreWrapper.getLastErrMsg(); }

    public String getAttribute(long sid, String name) { return CoreWrapper.getAttribute(sid, name); }

    public void setAttribute(long sid, String name, String value) { CoreWrapper.setAttribute(sid, name, value); }

    /**
     * The same core call as SessionMgr.deleteSession.
     */
    public int endSession(String xaddr) { return CoreWrapper.endSession(xaddr); }

    public String getExternalPath() { return CoreWrapper.getExternalPath(); }

    public void setExternalPath(String path) { CoreWrapper.setExternalPath(path); }

    public void setHostName(long sid, String xaddr) { CoreWrapper.setHostName(sid, xaddr); }

    /**
     * The token methods pass the core's results through unchanged, including the lock state and
     * login codes.
     */
    public int initSoftwareToken() { return CoreWrapper.initSoftwareToken(); }

    public boolean isSoftwareTokenPINLocked() { return CoreWrapper.isSoftwareTokenPINLocked(); }

    public void lockSoftwareTokenPIN() { CoreWrapper.lockSoftwareTokenPIN(); }

    public int loginPKCS11(String token, String pin) { return CoreWrapper.loginPKCS11(token, pin); }
}
