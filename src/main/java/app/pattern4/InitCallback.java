/*
 * Handles the digest lookup started by initialize: it logs success, wraps the returned bytes in a
 * PatternViewModel and posts that to the session's handler as message 103.
 */
package app.pattern4;

import app.pattern3.DebugLog;
import handler.ErrorDispatcher;
import app.viewmodel.PatternViewModel;

class InitCallback extends ErrorDispatcher.ErrorForwarder<byte[]> {
  private final AuthSession session;

  InitCallback(AuthSession session) {
    session.super();
    this.session = session;
  }

  @Override
  public void onSuccess(byte[] keyMaterial1) {
    DebugLog.log("[PatternPresenter] 패턴 초기화 성공");
    PatternViewModel viewModel = new PatternViewModel(keyMaterial1);
    session.handler.obtainMessage(103, viewModel).sendToTarget();
  }
}
