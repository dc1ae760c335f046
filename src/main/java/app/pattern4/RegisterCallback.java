/*
 * Handles a successful registration by posting message 101 with the returned bytes; when
 * AuthConfig enables a delay, the message is queued to arrive after AuthConfig.getDelay()
 * milliseconds instead of immediately.
 */
package app.pattern4;

import app.pattern3.AuthConfig;
import app.pattern3.DebugLog;
import handler.ErrorDispatcher;

class RegisterCallback extends ErrorDispatcher.ErrorForwarder<byte[]> {
  private final AuthSession session;

  RegisterCallback(AuthSession session) {
    session.super();
    this.session = session;
  }

  @Override
  public void onSuccess(byte[] keyMaterial1) {
    DebugLog.log("[PatternPresenter] 패턴등록 성공");
    if (AuthConfig.isDelayEnabled()) {
      session.handler.sendMessageDelayed(
          session.handler.obtainMessage(101, keyMaterial1),
          AuthConfig.getDelay());
    } else {
      session.handler.obtainMessage(101, keyMaterial1).sendToTarget();
    }
  }
}
