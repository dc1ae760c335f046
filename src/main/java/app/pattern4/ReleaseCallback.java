/*
 * Handles a successful pattern release by logging it and posting message 101 with no payload; the
 * Boolean result is ignored.
 */
package app.pattern4;

import app.pattern3.DebugLog;
import handler.ErrorDispatcher;

class ReleaseCallback extends ErrorDispatcher.ErrorForwarder<Boolean> {
  private final AuthSession session;

  ReleaseCallback(AuthSession session) {
    session.super();
    this.session = session;
  }

  @Override
  public void onSuccess(Boolean result) {
    DebugLog.log("[PatternPresenter] 패턴해지 성공");
    session.handler.obtainMessage(101).sendToTarget();
  }
}
