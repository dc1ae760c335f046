/*
 * Funnels Callback failures into one abstract onError hook; ErrorForwarder is a non-static inner
 * class, so each forwarder belongs to an enclosing ErrorDispatcher whose onError receives the
 * exception.
 */
package handler;

import android.os.Handler;

import callback.Callback;

public abstract class ErrorDispatcher {
  public final Handler handler;

  protected abstract void onError(Exception exception);

  public ErrorDispatcher(Handler handler) {
    this.handler = handler;
  }

  // Passes callback failures straight to the enclosing dispatcher.
  public abstract class ErrorForwarder<T> implements Callback<T> {
    protected ErrorForwarder() {}

    @Override
    public void onFailure(final Exception exception) {
      ErrorDispatcher.this.onError(exception);
    }
  }
}
