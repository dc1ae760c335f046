/*
 * Exercises the WebViewClient and WebChromeClient that MainActivity attaches to its main WebView,
 * calling their callbacks directly with hand-built requests, errors and chooser parameters. setUp
 * starts the activity as if launched from a widget of type 01, which gives the page-finished hook
 * a widget link to send, then takes both clients from the WebView shadow. Results are read as
 * started activities, shown dialogs, the javascript: calls recorded in AppLauncher.pageCalls, and
 * values passed to the page's file callback. page() and shownDialog() are shared with
 * JsBridgeTest.
 */
package net.ib.asp.android.kamco.mb.b_main;

import static net.ib.asp.android.kamco.mb.b_main.JsBridgeTest.page;
import static net.ib.asp.android.kamco.mb.b_main.JsBridgeTest.shownDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nortevia.xecure.XApplication;

import launch.AppLauncher;

import net.ib.asp.android.kamco.mb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;

import config.AppConfig;

/** The main WebView's clients: page hooks, link routing, load errors, window.open and the file chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLauncher.RecordingWebView.class)
public class WebClientsTest {
    private MainActivity main;
    private WebView web;
    private WebViewClient client;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        XApplication.isPassIntro = true;
        // The widget extra is what makes onPageFinished send widgetLink('01') first.
        Intent fromWidget = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_WIDGET_TYPE, "01");
        main = Robolectric.buildActivity(MainActivity.class, fromWidget).setup().get();
        web = MainActivity.mainWebView;
        client = shadowOf(web).getWebViewClient();
        chrome = shadowOf(web).getWebChromeClient();
        AppLauncher.pageCalls.clear();
        // Cleared before every test as well as after, so a root resolved by an earlier test class
        // is not reused.
        forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        forgetFileProviderRoots();
    }

    /**
     * FileProvider keeps the roots it resolved (external storage included) for the life of the JVM, but each
     * Robolectric test has its own external storage folder: forget them so a test sees its own.
     */
    public static void forgetFileProviderRoots() {
        try {
            // sCache is a private static field of androidx FileProvider reached by reflection; if
            // it is missing or unreadable, the test stops with an AssertionError.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pageFinishedSendsWidgetLinkAndAppInitOnceAndWipesAfterAServerChange() {
        // With serverChanged raised, the first finished load sends the widget link and appInit and
        // then clears the flag. A second load of the same URL sends nothing.
        AppConfig.serverChanged = true;
        client.onPageFinished(web, AppConfig.getMainUrl());
        assertEquals("[javascript:nos.native.widgetLink('01'), javascript:nos.native.callback('appInit')]",
                AppLauncher.pageCalls.toString());
        assertFalse(AppConfig.serverChanged);
        AppLauncher.pageCalls.clear();
        client.onPageFinished(web, AppConfig.getMainUrl());
        assertTrue(AppLauncher.pageCalls.isEmpty());
    }

    /**
     * Asserts whether the URL was taken out of the WebView, then returns the activity that was
     * started, or null when none was.
     */
    private Intent routed(String url, boolean handled) {
        assertEquals(url, handled, client.shouldOverrideUrlLoading(web, url));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void linksToPhonesMarketsOtherAppsAndOtherHostsLeaveTheWebView() {
        assertEquals(Intent.ACTION_DIAL, routed("tel:1588-5321", true).getAction());
        assertEquals("market://details?id=com.example.viewer", routed("market://details?id=com.example.viewer", true).getDataString());
        // Both intent: forms end at their package's market page when that package does not resolve
        // here.
        assertEquals("market://details?id=com.kt.ktauth", routed(
                "intent://ktauthexternalcall#Intent;scheme=ktauthexternalcall;package=com.kt.ktauth;end", true).getDataString());
        assertEquals("market://details?id=com.kakao.talk", routed("intent:kakaolink://send?msg=1#Intent;package=com.kakao.talk;end", true).getDataString());
        // Links to hosts other than the main server are opened outside through a view intent.
        Intent out = routed("https://www.youtube.com/watch?v=1", true);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.youtube.com/watch?v=1", out.getDataString());
        // The main server's own pages stay in the WebView and start nothing.
        assertNull(routed(AppConfig.getMainUrl() + "/notice", false));
    }

    /**
     * A dynamic proxy implements WebResourceRequest: every boolean method, isForMainFrame
     * included, returns true, getUrl returns the given URL, and everything else returns null.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebClientsTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : m.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    /**
     * Only the error code varies between calls; the description is fixed.
     */
    private static WebResourceError error(int code) {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return code;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR";
            }
        };
    }

    private static String popupText() {
        return ((TextView) shownDialog().getWindow().getDecorView().findViewWithTag("content")).getText().toString();
    }

    @Test
    public void loadErrorsShowPopupsThatReopenTheViewOrCloseTheApp() {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);   // connected, the radio idle
        // A timeout with a network present hides the WebView and shows message 2. Pressing ok
        // shows the WebView again and keeps the activity.
        client.onReceivedError(web, request(AppConfig.getMainUrl()), error(WebViewClient.ERROR_TIMEOUT));
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(main.getString(R.string.notify_err_code_2), popupText());
        shownDialog().getWindow().getDecorView().findViewWithTag("ok").performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(main.isFinishing());

        // With no active network, the WebView is sent to about:blank and message 1 is shown;
        // pressing ok finishes the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onReceivedError(web, request(AppConfig.getMainUrl()), error(WebViewClient.ERROR_UNKNOWN));
        assertEquals("about:blank", page());
        assertEquals(main.getString(R.string.notify_err_code_1), popupText());
        shownDialog().getWindow().getDecorView().findViewWithTag("ok").performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void windowOpenShowsAFullScreenDialogThatBackAndWindowCloseDismiss() {
        // Checks that the raw resource id resolves to the FullScreenWebDialog entry before the
        // loop relies on it.
        assertEquals("FullScreenWebDialog", main.getResources().getResourceEntryName(0x7F0F00A2));
        for (boolean byBack : new boolean[]{true, false}) {
            // The new WebView is handed back through the transport in the message; returning true
            // reports that a window was made.
            WebView.WebViewTransport transport = web.new WebViewTransport();
            Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
            assertTrue(chrome.onCreateWindow(web, false, true, msg));
            Dialog popup = shownDialog();
            WebView opened = transport.getWebView();
            // The opened WebView lives inside the dialog's window, which is full screen and full
            // width.
            assertTrue(opened.getRootView() == popup.getWindow().getDecorView());
            assertTrue((popup.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            assertEquals(WindowManager.LayoutParams.MATCH_PARENT, popup.getWindow().getAttributes().width);
            if (byBack) {
                popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                // window.close arrives through the opened view's own chrome client, which must
                // dismiss the same dialog.
                shadowOf(opened).getWebChromeClient().onCloseWindow(opened);
            }
            assertFalse(popup.isShowing());
        }
    }

    private static WebChromeClient.FileChooserParams params(String type, boolean capture, int mode) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return mode;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            @Override
            public boolean isCaptureEnabled() {
                return capture;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type);
            }
        };
    }

    @Test
    public void fileChooserPicksFilesImagesOrAPhotoAndAnswersThePage() {
        // A one-slot array, because the lambda can only capture an effectively final local.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> page = value -> got[0] = value;
        Uri doc = Uri.parse("content://docs/1");

        assertTrue(chrome.onShowFileChooser(web, page, params("*/*", false, WebChromeClient.FileChooserParams.MODE_OPEN)));
        // A plain pick of any type uses request code 90.
        assertEquals(90, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // Cancelling leaves the page's value null and clears the static callback, so the next
        // chooser starts fresh.
        main.onActivityResult(90, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
        assertNull(ExtendedWebChromeClient.filePathCallback);

        // (a result with only getData() goes through FileChooserParams.parseResult, which needs the WebView engine)
        chrome.onShowFileChooser(web, page, params("image/*", false, WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(92, pick.requestCode);
        // Multiple mode uses request code 92 and asks the picker for several items.
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent two = new Intent();
        // Every ClipData item is returned, in order.
        two.setClipData(new ClipData("images", new String[]{"image/*"}, new ClipData.Item(doc)));
        two.getClipData().addItem(new ClipData.Item(Uri.parse("content://docs/2")));
        main.onActivityResult(92, Activity.RESULT_OK, two);
        assertArrayEquals(new Uri[]{doc, Uri.parse("content://docs/2")}, got[0]);

        // With capture on, the camera is asked to write into a file named by capturedImagePath.
        // The file is shared through the app's FileProvider authority under the pic_temp root.
        chrome.onShowFileChooser(web, page, params("image/*", true, WebChromeClient.FileChooserParams.MODE_OPEN));
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(91, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File photo = new File(ExtendedWebChromeClient.capturedImagePath);
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://net.ib.asp.android.kamco.mb.provider/pic_temp/" + photo.getName(), out.toString());
        // The camera result carries no data, yet the page receives the captured file's file: URI,
        // not the content: URI given to the camera.
        main.onActivityResult(91, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, got[0]);

    }
}
