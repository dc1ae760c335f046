package net.ib.asp.android.kamco.mb.b_main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.nortevia.xecure.XApplication;

import net.ib.asp.android.kamco.mb.R;
import net.ib.asp.android.kamco.mb.a_intro.IntroActivity;

import app.common.Logger;
import app.common.PreferenceStore;
import config.AppConfig;

/**
 * The main screen: one WebView on the main URL whose page drives the app through the JS bridge.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /** Widget code ("00", "01", "02") handed on by the intro. */
    public static final String EXTRA_WIDGET_TYPE = "EXTRA_WIDGET_TYPE";
    /** Result of the intro's version check (IntroConfig.checkAppVersion): "Y" when an update is out. */
    public static volatile String appVersionInfo;
    /** The user declined the update. */
    public static boolean skipUpdate;
    /** The sub WebView overlay is shown. */
    public static boolean subWebViewOpened;
    public static WebView mainWebView;
    public static Context mainContext;
    public static MainActivity instance;
    /** Widget code that the page gets once through nos.native.widgetLink. */
    static String widgetType;
    /** The first page load sends nos.native.callback('appInit'). */
    static boolean appInitPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!XApplication.isPassIntro) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }
        instance = this;
        mainContext = this;
        XApplication.verifyContext = this;
        setContentView(R.layout.activity_main);
        mainWebView = findViewById(R.id.main_webview);
        widgetType = getIntent().getStringExtra(EXTRA_WIDGET_TYPE);
        appInitPending = true;
        Logger.debug(TAG, "main url : " + AppConfig.getMainUrl());
        mainWebView.loadUrl(AppConfig.getMainUrl());
    }

    /** The push token (PushMessageService stores it as PUSH_ID). */
    public String getPushTerminalId() {
        return new PreferenceStore(this).getString("PUSH_ID", "");
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
