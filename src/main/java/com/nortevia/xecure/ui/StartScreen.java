/*
 * Splash screen run at app start: it sets the log level, closes itself if launched again on top of
 * an existing task, and checks whether resources need updating. A background thread then either
 * reinitializes the core configuration behind a non-cancelable progress dialog or waits
 * mSplashTime, applies the log level and hands off to TBrowser through postInitialize, which
 * finishes the splash.
 */
package com.nortevia.xecure.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.nortevia.xecure.ui.browser.TBrowser;
import com.nortevia.xecure.util.EnvironmentConfig;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecure.util.XUtil;

public class StartScreen extends Activity {

	public final static int NONE = 0;
	public final static int INFO = 1;
	public final static int ERROR = 2;
	public final static int DEBUG = 3;

	/**
	 * Splash delay in milliseconds, used only when no resource update is needed; 2000 gives two
	 * seconds.
	 */
	protected int mSplashTime = 2000;

	final static int RESOURCE_UPDATE_DIALOG = 1;

	/**
	 * Back is swallowed so the splash cannot be closed before the startup thread hands off.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XSLog.setLogLevel(EnvironmentConfig.mLogLevel);

		// A launcher MAIN intent on a non-root activity means the app is already running, so the
		// duplicate splash finishes and the existing task is shown.
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		setContentView(2131492995);

		final boolean resourcesUpdated = XUtil
				.checkResourcesUpdate(getApplicationContext());

		if (resourcesUpdated) {
			showDialog(RESOURCE_UPDATE_DIALOG);
		}

		// Startup work runs off the UI thread so the splash stays responsive during the sleep or
		// the config initialization.
		Thread lic = new Thread() {
			@Override
			public void run() {
				if (resourcesUpdated) {
					XUtil.initializeXecureCoreConfig(
							getApplicationContext(), false);
					dismissDialog(StartScreen.RESOURCE_UPDATE_DIALOG);
				} else {
					try {
						Thread.sleep(mSplashTime);
					} catch (InterruptedException e) {
						XSLog.e("InterruptedException in thread");
					}
				}
				XUtil.setLogLevel(EnvironmentConfig.mLogLevel);
				postInitialize();
			}
		};
		lic.start();
	}

	private void postInitialize() {
		startActivity(new Intent(this, TBrowser.class));
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progressDialog = null;
		switch (id) {
		case RESOURCE_UPDATE_DIALOG:
			progressDialog = new ProgressDialog(this,
					2131689650);
			progressDialog.setMessage(getString(2131624279));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		default:
		}
		return dialog;
	}
}
