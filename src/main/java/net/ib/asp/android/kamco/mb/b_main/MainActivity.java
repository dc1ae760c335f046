/*
 * Hosts the main WebView and the static handles other classes use to reach it. Without a passed
 * intro, it reroutes to IntroActivity and stops. onCreate wires the JS interfaces, the clients and
 * the download listener before the first load. It opens a push url instead of the main url, and it
 * offers the update popup when the intro found a newer release. Activity results go first to the
 * secure keypad, then to a waiting file chooser. Back presses close the sub WebView, go back in
 * history, or leave the app.
 */
package net.ib.asp.android.kamco.mb.b_main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.XecureSmart;

import java.io.File;

import keypad.XKeypadManager;

import net.ib.asp.android.kamco.mb.R;
import net.ib.asp.android.kamco.mb.a_intro.IntroActivity;

import app.common.Logger;
import app.common.PopupDialog;
import app.common.PreferenceStore;
import app.download.WebViewDownloadListener;
import config.AppConfig;

/**
 * The main screen: one WebView on the main URL whose page drives the app through the JS bridge
 * ("smartOnbid") and the certificate SDK ("XecureSmart").
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /** Widget code ("00", "01", "02") handed on by the intro. */
    public static final String EXTRA_WIDGET_TYPE = "EXTRA_WIDGET_TYPE";
    /** Result of the intro's version check (IntroConfig.checkAppVersion): "Y" when an update is out. */
    public static volatile String appVersionInfo;
    /** No update to offer: the intro's check found none, or the user declined it. */
    public static boolean skipUpdate;
    /** The sub WebView overlay is shown. */
    public static boolean subWebViewOpened;
    public static WebView mainWebView;
    public static Context mainContext;
    public static MainActivity instance;
    /** Widget code that the page gets once through nos.native.widgetLink. */
    static String m;
    /** The first page load sends nos.native.callback('appInit'). */
    static boolean o;
    /** Shows the secure keypad for a page field (JsBridge.openXKeypad). */
    XKeypadManager keypadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!XApplication.isPassIntro) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }
        // The static handles are set only after the intro check. An instance that redirected to
        // the intro never publishes itself.
        instance = this;
        mainContext = this;
        XApplication.verifyContext = this;
        keypadManager = new XKeypadManager();
        setContentView(R.layout.activity_main);
        mainWebView = findViewById(R.id.main_webview);
        WebViewConfigurator.configure(mainWebView);
        // Both interfaces are added before loadUrl, because WebView exposes them to pages loaded
        // after the call.
        mainWebView.addJavascriptInterface(new JsBridge(this, mainWebView), "smartOnbid");
        mainWebView.addJavascriptInterface(XecureSmart.getInstance(), "XecureSmart");
        mainWebView.setWebViewClient(new CustomWebViewClient(mainWebView, this));
        mainWebView.setWebChromeClient(new ExtendedWebChromeClient(mainWebView, this));
        mainWebView.setDownloadListener(new WebViewDownloadListener(mainWebView, this));
        m = getIntent().getStringExtra(EXTRA_WIDGET_TYPE);
        o = true;
        // A push url takes the place of the main url for the first load.
        String url = pushUrl(getIntent());
        Logger.debug(TAG, "main url : " + AppConfig.getMainUrl());
        mainWebView.loadUrl(url != null ? url : AppConfig.getMainUrl());
        showUpdatePopup();
    }

    /** A tapped push ("PushObject" {msg, title, url}) opens its page. */
    private static String pushUrl(Intent intent) {
        Bundle push = intent.getBundleExtra("PushObject");
        String url = push != null ? push.getString("url") : null;
        // An empty url counts as none.
        return url == null || url.isEmpty() ? null : url;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent. The page is reloaded only when
        // the push carries a url.
        setIntent(intent);
        String url = pushUrl(intent);
        if (url != null) mainWebView.loadUrl(url);
    }

    private void showUpdatePopup() {
        // Any value other than "Y", including null from a failed check, suppresses the popup.
        if (!"Y".equals(appVersionInfo)) skipUpdate = true;
        if (skipUpdate) return;
        final PopupDialog popup = new PopupDialog(this);
        popup.createTitledConfirmPopup("알림", getString(R.string.update_notice));
        popup.setListener(new PopupDialog.PopupListener() {
            @Override
            public void Ok(View v) {
                popup.dismiss();
                // The market url opens this package's store page. Ok leaves skipUpdate unset, so a
                // later onCreate offers the update again.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }

            @Override
            public void Cancle(View v) {
                popup.dismiss();
                skipUpdate = true;
            }
        });
        popup.show();
    }

    /** The advertising id, or null where the ad-id service is not there. */
    public String getAdId() {
        try {
            // getAdvertisingIdInfo blocks and throws when called on the main thread, so such a
            // call ends in the catch and returns null.
            return AdvertisingIdClient.getAdvertisingIdInfo(this).getId();
        } catch (Exception e) {
            Logger.error(TAG, "getAdId Exception : " + e);
            return null;
        }
    }

    /** The push token (PushMessageService stores it as PUSH_ID). */
    public String getPushTerminalId() {
        // An empty string means no push token has been stored.
        return new PreferenceStore(this).getString("PUSH_ID", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The keypad gets the result first and consumes its own request codes.
        if (keypadManager != null && keypadManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        ValueCallback<Uri[]> callback = ExtendedWebChromeClient.filePathCallback;
        // Codes 90 to 92 belong to the file chooser. Without a waiting callback, no page asked for
        // a file.
        if (callback == null || requestCode < 90 || requestCode > 92) return;
        Uri[] result = null;
        if (resultCode == RESULT_OK) {
            // 91 is the camera capture. The photo is the file at capturedImagePath, not something
            // returned in data.
            if (requestCode == 91) {
                result = new Uri[]{Uri.fromFile(new File(ExtendedWebChromeClient.capturedImagePath))};
            } else if (data != null && data.getClipData() != null) {
                result = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < result.length; i++) result[i] = data.getClipData().getItemAt(i).getUri();
            } else {
                result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            }
        }
        // The callback is answered exactly once, with null when cancelled. Otherwise the page's
        // file input cannot open a chooser again.
        callback.onReceiveValue(result);
        // Clearing the callback makes a later result with the same codes ignored.
        ExtendedWebChromeClient.filePathCallback = null;
    }

    @Override
    public void onBackPressed() {
        if (subWebViewOpened && WebViewUtils.webView != null) {
            // The sub WebView is a child of the main WebView and is detached from it.
            mainWebView.removeView(WebViewUtils.webView);
            WebViewUtils.webView = null;
            subWebViewOpened = false;
        } else if (mainWebView.canGoBack()) {
            mainWebView.goBack();
        } else {
            // finishAffinity closes every activity of this task, not only this one.
            finishAffinity();
        }
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points to this activity, so a newer MainActivity's
        // reference survives.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
