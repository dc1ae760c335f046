/*
 * Activity base whose onCreate builds a main-looper Handler that forwards every message to
 * dispatchMessage; subclasses override dispatchMessage to act on messages and implement onError,
 * which the base version calls only for a null message.
 */
package app.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

public abstract class HandlerActivity extends FragmentActivity {

	protected Handler handler;

	protected abstract void onError(String msg, Throwable err);

	protected void dispatchMessage(Message msg) {
		if(msg == null) onError("잘못된 파라메터(onAction.message=null) 전달", null);
	}

	/**
	 * ON CREATE
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// HANDLER
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				HandlerActivity.this.dispatchMessage(msg);
			}
		};
	}
}
