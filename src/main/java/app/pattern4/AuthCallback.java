/*
 * Handles a successful pattern authentication by logging it and posting message 101, carrying the
 * returned bytes, through the owning session's handler.
 */
package app.pattern4;

import app.pattern3.DebugLog;
import handler.ErrorDispatcher;

class AuthCallback extends ErrorDispatcher.ErrorForwarder<byte[]> {
  private final AuthSession session;

  AuthCallback(AuthSession session) {
    session.super();
    this.session = session;
  }

  @Override
  public void onSuccess(byte[] keyMaterial1) {
    DebugLog.log("[PatternPresenter] 패턴인증 성공");
    session.handler.obtainMessage(101, keyMaterial1).sendToTarget();
  }
}
