/*
 * Handles a successful forced key removal by logging it and posting message 101 with no payload;
 * the Boolean result is not read.
 */
package app.pattern4;

import app.pattern3.DebugLog;
import handler.ErrorDispatcher;

class ForceReleaseCallback extends ErrorDispatcher.ErrorForwarder<Boolean> {
  private final AuthSession session;

  ForceReleaseCallback(AuthSession session) {
    session.super();
    this.session = session;
  }

  @Override
  public void onSuccess(Boolean result) {
    DebugLog.log("[PatternPresenter] 패턴강제해지 성공");
    session.handler.obtainMessage(101).sendToTarget();
  }
}
