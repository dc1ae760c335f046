/*
 * On start it stores the application context, picks the server stage from the saved APP_MODE and
 * initialises the core config. After that it only tracks the resumed activity. Its static fields
 * are shared by all screens and the push service.
 */
package com.nortevia.xecure;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.common.PreferenceStore;
import config.AppConfig;
import config.Environment2;

/**
 * The application: keeps the context that AppConfig and the screens read before any activity has one,
 * the activity in front (push routing) and the flags that the intro and the main screen share.
 */
public class XApplication extends Application {
    private static Context context;
    /** Set by IntroActivity; MainActivity restarts the intro while it is false. */
    public static boolean isPassIntro;
    /** The activity that the app-integrity check runs on (MainActivity sets itself). */
    public static Context verifyContext;
    /** The resumed activity, read by PushService to route a tapped push. */
    public static Activity currentActivityPush;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getContext returns null until the application's onCreate has run.
        context = getApplicationContext();
        // the server chosen by the page (JsBridge.setAppServer) applies from the next start on
        Environment2.mode = "EDU".equals(new PreferenceStore(this).getString("APP_MODE", ""))
                ? AppConfig.Stage.EDU : AppConfig.Stage.PRO;
        // Runs after the stage has been chosen. Only an APP_MODE of exactly "EDU" gives EDU; a
        // missing or different value gives PRO.
        com.nortevia.xecure.util.XUtil.initializeXecureCoreConfig(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume is tracked, so the field keeps the last resumed activity even after
                // it pauses or is destroyed; the other callbacks are empty.
                currentActivityPush = activity;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
