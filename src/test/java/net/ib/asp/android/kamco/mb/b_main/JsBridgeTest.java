/*
 * Drives the main screen's JavaScript bridge the way the page would, by calling its methods
 * directly under Robolectric and reading what comes back. Every answer reaches the page as a
 * javascript: URL, which the recording WebView shadow appends to AppLauncher.pageCalls. page()
 * idles the main looper, takes the last entry, decodes its escapes and empties the list, so each
 * assertion sees only the calls made since the one before. setUp builds a fresh MainActivity with
 * the intro skipped and takes the bridge from the static main WebView. tearDown restores the
 * static server mode and update flags that the tests change, because statics outlive a test.
 */
package net.ib.asp.android.kamco.mb.b_main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortevia.xecure.XApplication;

import launch.AppLauncher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.common.PopupDialog;
import app.common.PreferenceStore;
import com.nortevia.xecurekeypad.XKConstants;
import net.ib.asp.android.kamco.mb.R;
import net.ib.asp.android.kamco.mb.a_intro.IntroConfig;
import config.AppConfig;
import config.Environment2;
import permission.MPermissionActivity;

/** The page's calls on the main screen's JS object "smartOnbid", as the intro opens the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLauncher.RecordingWebView.class)
public class JsBridgeTest {
    private Application app;
    private MainActivity main;
    /**
     * Some tests rebuild main. After that, bridge must be fetched again from the new static
     * WebView, or calls would reach the old activity's bridge.
     */
    private JsBridge bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The flag is set before MainActivity is built, so it is already in place while the
        // activity goes through creation.
        XApplication.isPassIntro = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bridge is whatever object is registered under the JS name, read back through the
        // WebView shadow; the cast fails if another type sits under that name.
        bridge = (JsBridge) shadowOf(MainActivity.mainWebView).getJavascriptInterface("smartOnbid");
        // Calls the page received while MainActivity loaded are cleared, so they are not mistaken
        // for answers.
        AppLauncher.pageCalls.clear();
    }

    @After
    public void tearDown() {
        // Statics survive between tests in one JVM, so they are put back to their defaults here.
        // Otherwise a test that stops midway would leave EDU mode or a pending update for the next
        // test.
        Environment2.mode = AppConfig.Stage.PRO;
        MainActivity.skipUpdate = false;
        MainActivity.appVersionInfo = null;
    }

    /** The last script handed to a WebView, as the page's JS engine reads it (\\uXXXX decoded). */
    static String page() {
        // Idling first runs posted work, so answers the bridge posts to the main thread are
        // recorded before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // An empty recording gives null rather than an empty string; permissionsAndLocation uses
        // that to show nothing was sent.
        if (AppLauncher.pageCalls.isEmpty()) return null;
        String s = AppLauncher.pageCalls.get(AppLauncher.pageCalls.size() - 1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // A backslash, a 'u' and four more characters form one escape. The bound i + 5 <
            // length keeps all four hex digits inside the string: an escape starting at i = 0 in a
            // six-character string passes, because 5 < 6.
            if (s.charAt(i) == '\\' && i + 5 < s.length() && s.charAt(i + 1) == 'u') {
                // The four characters are read as hexadecimal; anything that is not hex throws
                // NumberFormatException and fails the test.
                out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                // Skips past 'u' and the hex digits; the loop's own i++ then moves beyond the last
                // digit.
                i += 5;
            } else {
                out.append(s.charAt(i));
            }
        }
        // Only the last call is returned, but all calls are cleared, so earlier calls from the
        // same burst are dropped.
        AppLauncher.pageCalls.clear();
        return out.toString();
    }

    /**
     * Builds the exact URL the bridge sends for a two-argument answer. The value is inserted raw,
     * so any quote in it must already be escaped, as in the sub web view test.
     */
    static String callback(String cb, String value) {
        return "javascript:nos.native.callback('" + cb + "','" + value + "')";
    }

    /**
     * Returns the latest dialog only while it is still showing. A dismissed dialog therefore reads
     * as null, and chaining getWindow() on the result throws.
     */
    static Dialog shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void versionAnswerIsYOnlyWhileAnUpdateIsOutAndNotDeclined() {
        bridge.checkAppVersion("cb"); // the intro found no update
        assertEquals(callback("cb", "N"), page());

        // The flags are set and then a new activity and bridge are built, the way a fresh start
        // would see them.
        MainActivity.appVersionInfo = "Y"; // a new start: the intro found a newer release
        MainActivity.skipUpdate = false;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = (JsBridge) shadowOf(MainActivity.mainWebView).getJavascriptInterface("smartOnbid");
        bridge.checkAppVersion("cb");
        assertEquals(callback("cb", "Y"), page());
        // Pressing the update dialog's "cancle" button declines the update, after which the answer
        // falls back to N.
        shownDialog().getWindow().getDecorView().findViewWithTag("cancle").performClick();
        bridge.checkAppVersion("cb");
        assertEquals(callback("cb", "N"), page());
    }

    @Test
    public void pageDataDevicePreferencesAdIdServerAndCache() throws Exception {
        // Stored under PUSH_ID so that getDeviceInfo reports it as psh_tmnl_id.
        new PreferenceStore(app).putString("PUSH_ID", "token-9");
        bridge.getDeviceInfo("cb1");
        String info = page();
        assertTrue(info, info.startsWith("javascript:nos.native.callback('cb1','{"));
        // Cuts from the first { to the last }, which strips the callback prefix and the closing
        // quote and parenthesis.
        JSONObject json = new JSONObject(info.substring(info.indexOf("{"), info.lastIndexOf("}") + 1));
        assertEquals("token-9", json.getString("psh_tmnl_id"));
        assertEquals(35, json.getInt("os_ver"));

        // A value containing an apostrophe; after page() decodes escapes, it must come back
        // exactly as stored.
        bridge.setPreference("memberId", "홍길동's");
        bridge.getPreference("cb2", "memberId");
        assertEquals(callback("cb2", "홍길동's"), page());
        // An empty stored value is answered with the one-argument callback form, not with an empty
        // string.
        bridge.setPreference("memberId", "");
        bridge.getPreference("cb2", "memberId");
        assertEquals("javascript:nos.native.callback('cb2')", page());

        bridge.getDeviceAdId("cb4");
        // Here the ad-ID lookup yields an empty JSON object.
        assertEquals(callback("cb4", "{}"), page());

        // Switching the server loads that server's main URL, stores the mode for later starts and
        // raises serverChanged, which WebClientsTest shows onPageFinished clearing.
        bridge.setAppServer("EDU");
        assertEquals(AppConfig.eduMainUrl, page());
        assertEquals("EDU", new PreferenceStore(app).getString("APP_MODE", ""));
        assertTrue(AppConfig.serverChanged);
        // Resetting the mode and rerunning Application.onCreate acts as a restart, showing that
        // the mode is read back from preferences.
        Environment2.mode = AppConfig.Stage.PRO;
        app.onCreate(); // the next start
        assertEquals(AppConfig.Stage.EDU, Environment2.mode);
        bridge.setAppServer("PRO");
        assertEquals(AppConfig.proMainUrl, page());
        // PRO is stored as OP, not under its own name.
        assertEquals("OP", new PreferenceStore(app).getString("APP_MODE", ""));

        // clearAppCache must delete files under getFilesDir, which is shown by page.dat no longer
        // existing.
        File data = new File(app.getFilesDir(), "page.dat");
        assertTrue(data.createNewFile());
        bridge.clearAppCache();
        assertFalse(data.exists());
    }

    @Test
    public void permissionsAndLocation() {
        bridge.checkLocPermission("loc");
        assertEquals(callback("loc", "false"), page());
        // Without location permission, permitLocation sends nothing yet. Once the permission is
        // granted further down, the same call answers true.
        bridge.permitLocation("wait");
        assertNull(page());
        bridge.checkReadPhoneStatePermission("ph");
        assertEquals(callback("ph", "false"), page());
        bridge.requestReadPhoneStatePermission("ph");
        shadowOf(Looper.getMainLooper()).idle();
        // The phone-state request goes through MPermissionActivity. The test builds that activity
        // from the started intent and feeds it a result.
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(MPermissionActivity.class.getName(), ask.getComponent().getClassName());
        MPermissionActivity helper = Robolectric.buildActivity(MPermissionActivity.class, ask).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED, so this is a refusal.
        helper.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{-1});
        // The false answer reaches the page only after this dialog is cancelled.
        shownDialog().cancel(); // the "go to settings" explanation
        assertEquals(callback("ph", "false"), page());

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, getLocation shows the GPS notice and still answers, with 0.0
        // coordinates sent as strings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        bridge.getLocation("gps");
        assertEquals("GPS 위성 사용을 모두 체크하셔야 정확한 위치 서비스가 가능합니다.",
                ((TextView) shownDialog().getWindow().getDecorView().findViewWithTag("content")).getText().toString());
        assertEquals(callback("gps", "{\"lat\":\"0.0\",\"lng\":\"0.0\"}"), page());
        shownDialog().dismiss();

        // Once the permission exists, both permitLocation and onLocPermission answer true straight
        // away.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        bridge.permitLocation("wait");
        assertEquals(callback("wait", "true"), page());
        bridge.onLocPermission("on");
        assertEquals(callback("on", "true"), page());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        // A last known network position is enough; its coordinates reach the page as strings.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        bridge.getLocation("gps");
        assertEquals(callback("gps", "{\"lat\":\"37.5665\",\"lng\":\"126.978\"}"), page());
        // No listener remains registered after the answer, so getLocation leaves no updates
        // running.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void otherAppsLaunchedOrFoundInTheMarketSharedBrowsedAndFinish() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "kr.go.iros";
        launcher.activityInfo.name = "kr.go.iros.Main";
        // The resolve entry is registered for a launcher intent limited to that package, so a
        // launch by package name finds it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("kr.go.iros"), launcher);
        // appCall maps the code A to the registered package and starts that package's launcher
        // activity.
        bridge.appCall("A");
        assertEquals("kr.go.iros.Main", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A package that cannot be resolved sends the user to its market details page instead.
        bridge.appCall("com.example.absent");
        assertEquals("market://details?id=com.example.absent", shadowOf(main).getNextStartedActivity().getDataString());

        bridge.openBrowser("https://www.example.com/notice");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/notice", view.getDataString());

        bridge.sendSnsData("물건 안내", "본문", "https://m.example/item/1");
        // sendSnsData starts a chooser; the real ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("물건 안내", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body and the link are joined into one text with a newline between them.
        assertEquals("본문\nhttps://m.example/item/1", send.getStringExtra(Intent.EXTRA_TEXT));

        bridge.appFinish();
        assertTrue(main.isFinishing());
        // appFinish both finishes the activity and kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void subWebViewReturnsItsResultClosesAndBacksOut() {
        // The sub view is created by posted work, so the looper is idled before it is looked up as
        // the main WebView's first child.
        bridge.openWebView("pass", "https://id.passlogin.example/auth");
        shadowOf(Looper.getMainLooper()).idle();
        WebView sub = (WebView) MainActivity.mainWebView.getChildAt(0);
        assertEquals("https://id.passlogin.example/auth", sub.getUrl());
        assertTrue(MainActivity.subWebViewOpened);
        // The sub view registers its own bridge class under the same JS name.
        WebViewUtils.JsBridge subBridge = (WebViewUtils.JsBridge) shadowOf(sub).getJavascriptInterface("smartOnbid");
        subBridge.returnWebView("{\"ci\":\"it's\"}");
        // The apostrophe reaches the page escaped as \', which keeps the single-quoted callback
        // argument intact. Returning also removes the sub view and clears subWebViewOpened.
        assertEquals(callback("pass", "{\"ci\":\"it\\'s\"}"), page());
        assertEquals(0, MainActivity.mainWebView.getChildCount());
        assertFalse(MainActivity.subWebViewOpened);

        bridge.openWebView("pass", "https://id.passlogin.example/auth");
        shadowOf(Looper.getMainLooper()).idle();
        sub = (WebView) MainActivity.mainWebView.getChildAt(0);
        ((WebViewUtils.JsBridge) shadowOf(sub).getJavascriptInterface("smartOnbid")).closeWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MainActivity.mainWebView.getChildCount());

        bridge.openWebView("pass", "https://id.passlogin.example/auth");
        shadowOf(Looper.getMainLooper()).idle();
        // While a sub view is open, back closes it instead of leaving the activity.
        main.onBackPressed();
        assertEquals(0, MainActivity.mainWebView.getChildCount());
        assertFalse(MainActivity.subWebViewOpened);
        assertFalse(main.isFinishing());
    }

    @Test
    public void speechHeardAndSpoken() {
        // This static flag persists across tests, so it is reset before a dialog is expected.
        PopupDialog.showing = false;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        bridge.openVoiceText("voice");
        Dialog listening = shownDialog();
        assertNotNull(listening.findViewById(R.id.button_stop));
        Bundle heard = new Bundle();
        // Two candidates are heard; only the first is sent to the page.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("강남구 아파트", "강남")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        assertEquals(callback("voice", "강남구 아파트"), page());
        // The listening dialog closes after a delay, and 600 ms of looper time covers it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertFalse(listening.isShowing());

        bridge.SpeechToText("tts", "입찰이 마감되었습니다");
        assertEquals(callback("tts", "true"), page());
        // The text goes to the bridge's TextToSpeech in tts, whose shadow records what was spoken.
        assertEquals("입찰이 마감되었습니다", shadowOf(bridge.tts).getLastSpokenText());
    }

    @Test
    public void keypadLoadingPushConsentLocationSettingsUploadsAndIntegrity() throws Exception {
        bridge.openXKeypad("pwd", false, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The keypad opens as an activity for result, using the keypad library's request code.
        assertEquals(XKConstants.XKKeypadRequestCode, shadowOf(main).getNextStartedActivityForResult().requestCode);

        bridge.showDialog();
        Dialog loading = shownDialog();
        // The loading dialog's only content view is a ProgressBar.
        assertTrue(((android.view.ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
        bridge.closeDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        // Each pass reopens the push consent dialog. "ok" answers true and "cancle" answers false,
        // and either one closes the dialog.
        for (String button : new String[]{"ok", "cancle"}) {
            bridge.getPushInfo("push");
            Dialog consent = shownDialog();
            consent.getWindow().getDecorView().findViewWithTag(button).performClick();
            assertEquals(callback("push", button.equals("ok") ? "true" : "false"), page());
            assertFalse(consent.isShowing());
        }

        // Confirming the explanation opens this app's details page in system settings.
        bridge.offLocPermission();
        shownDialog().getWindow().getDecorView().findViewWithTag("ok").performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // uploadFinsh deletes the whole .PicTemp folder under external storage, not just the files
        // inside it.
        File photo = new File(Environment.getExternalStorageDirectory(), ".PicTemp/1.jpg");
        assertTrue(photo.getParentFile().mkdirs() && photo.createNewFile());
        bridge.uploadFinsh();
        assertFalse(photo.getParentFile().exists());

        // With verification on and the loopback server reporting a different digest, the integrity
        // check must refuse the app.
        loopback.LoopbackServer.start();
        IntroConfig.verifyFlag = "Y";
        System.setProperty("loopback.appDigest", "digest-of-another-build");
        try {
            bridge.checkAPPProtected();
            // The refusal arrives asynchronously, so the test polls up to 500 times at 10 ms each,
            // about five seconds, for an AlertDialog.
            for (int i = 0; i < 500 && !(shownDialog() instanceof android.app.AlertDialog); i++) Thread.sleep(10);
            assertTrue("integrity refusal on the main screen", shownDialog() instanceof android.app.AlertDialog);
        } finally {
            System.clearProperty("loopback.appDigest");
            IntroConfig.verifyFlag = "N";
        }
    }
}
