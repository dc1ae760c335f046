/*
 * Drives the JS bridge that MainActivity registers on its WebView as "smartOnbid" the way the page
 * would, then reads each answer back from the last javascript: URL the bridge loaded into the main
 * WebView. setUp starts the loopback server, gives the package a signature and builds
 * MainActivity, so every test starts with a fresh bridge. Each test takes one tech through
 * register, a failed auth, the phone-info listing, a good auth and deregistration, in that order,
 * because each step relies on the server and device state the one before left. The pattern tech
 * opens a pattern screen for each request, which the test builds from the started intent and draws
 * on.
 */
package kr.or.alvivik.openauth;

import static app.pattern3.PatternTestSupport.draw;
import static app.pattern3.PatternTestSupport.ready;
import static app.pattern3.PatternTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.pattern3.PatternTestSupport;

import com.nortevia.xecure.XApplication;

import loopback.LoopbackServer;

import net.ib.asp.android.kamco.mb.b_main.JsBridge;
import net.ib.asp.android.kamco.mb.b_main.MainActivity;

import org.alvivik.mobile.authenticator.R;
import org.alvivik.mobile.authenticator.ui.activity.KFTCPatternActivity;
import org.alvivik.mobile.authenticator.ui.widget.PatternWidget;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issues 9/10: the main page calls the bridge's bio-auth methods (PIN 116, pattern 121) and reads the answers. */
@RunWith(RobolectricTestRunner.class)
public class BioOpenFromMainTest {
    /**
     * Node indices for the pattern tech: registration (drawn twice), the good auth and
     * deregistration all use this sequence so they match, while the bad auth draws a different
     * one.
     */
    private static final int[] PATTERN = {0, 1, 2, 5, 8, 7};
    private Application app;
    private JsBridge bridge;

    @Before
    public void setUp() throws Exception {
        LoopbackServer.start();
        new PatternTestSupport();
        KFTCBioOpenManagerTest.signApp();
        app = RuntimeEnvironment.getApplication();
        XApplication.isPassIntro = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        // The test keeps the bridge object itself and calls its methods directly, as the page's JS
        // engine would through the interface name.
        bridge = (JsBridge) shadowOf(MainActivity.mainWebView).getJavascriptInterface("smartOnbid");
    }

    /** What the page gets in nos.native.callback('cb', json), decoded as its JS engine reads it. */
    private static JSONObject page(String cb) throws Exception {
        String prefix = "javascript:nos.native.callback('" + cb + "','";
        // Matching on the callback name's prefix makes the wait skip a URL left by an earlier
        // callback with another name; String.valueOf turns a null URL into "null", so the wait
        // goes on instead of failing.
        waitFor(() -> String.valueOf(shadowOf(MainActivity.mainWebView).getLastLoadedUrl()).startsWith(prefix));
        String url = shadowOf(MainActivity.mainWebView).getLastLoadedUrl();
        // Cutting the prefix and the last two characters (the closing "')") leaves the escaped
        // JSON; wrapped in single quotes, JSONTokener reads it as one string literal and resolves
        // its escapes as a JS engine would, giving the plain JSON text that JSONObject then
        // parses.
        String json = (String) new JSONTokener("'" + url.substring(prefix.length(), url.length() - 2) + "'").nextValue();
        return new JSONObject(json);
    }

    private String errMsg(int code) {
        // Builds the resource name from the positive code, e.g. 4301 gives
        // DATA_KEY_ERROR_MSG_4301, while the answer's resCode carries it negative ("-4301").
        return app.getString(app.getResources().getIdentifier("DATA_KEY_ERROR_MSG_" + code, "string", app.getPackageName()));
    }

    /** The tech in use as getOpenPhoneInfo lists it. */
    private static JSONObject inUse(String cb) throws Exception {
        JSONObject info = page(cb);
        assertEquals("0000", info.getString("resCode"));
        JSONArray list = info.getJSONArray("authTechListInUse");
        // Exactly one entry is expected, so this helper fits only while a single tech is
        // registered.
        assertEquals(1, list.length());
        return list.getJSONObject(0);
    }

    @Test
    public void pageRegistersAuthenticatesAndDeregistersAPin() throws Exception {
        bridge.reqBioOpenReg("reg", "dev1", "116", "1234");
        JSONObject reg = page("reg");
        assertEquals("0000", reg.getString("resCode"));
        assertNotNull(reg.optString("regToken", null));

        bridge.reqBioOpenAuth("bad", "dev1", "116", "9999");
        JSONObject bad = page("bad");
        assertEquals("-4301", bad.getString("resCode"));
        assertEquals(errMsg(4301), bad.getString("errMsg"));
        // A wrong PIN ("9999") counts one failure, and the listing below reports the same count as
        // errCount.
        assertEquals("1", bad.getString("authFailCount"));

        bridge.getOpenPhoneInfo("info");
        JSONObject pin = inUse("info");
        assertEquals("116", pin.getString("code"));
        assertEquals("PIN", pin.getString("name"));
        assertEquals("1", pin.getString("errCount"));

        bridge.reqBioOpenAuth("good", "dev1", "116", "1234");
        JSONObject good = page("good");
        assertEquals("0000", good.getString("resCode"));
        assertNotNull(good.optString("userSignData", null));
        // The right PIN succeeds and brings the failure count back to 0.
        assertEquals("0", good.getString("authFailCount"));

        bridge.reqBioOpenDeReg("dereg", "dev1", "116", "1234", "N");
        assertNotNull(page("dereg").optString("deregToken", null));
        bridge.reqBioOpenAuth("gone", "dev1", "116", "1234");
        // Once deregistered, the same right PIN is answered with the message for 4002.
        assertEquals(errMsg(4002), page("gone").getString("errMsg"));
    }

    /** Draws on the pattern screen that the SDK has just started. */
    private void drawOnNextScreen(int... nodes) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, so the next call waits for a
        // newly started screen rather than reusing this one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        KFTCPatternActivity a = Robolectric.buildActivity(KFTCPatternActivity.class, intent).setup().get();
        waitFor(() -> ready(a.findViewById(R.id.pattern)));
        draw((PatternWidget) a.findViewById(R.id.pattern), nodes);
    }

    @Test
    public void pageRegistersAuthenticatesAndDeregistersAPattern() throws Exception {
        // The pattern tech passes an empty PIN; registration opens the pattern screen twice, once
        // to draw and once to confirm, both with PATTERN.
        bridge.reqBioOpenReg("reg", "dev1", "121", "");
        drawOnNextScreen(PATTERN);
        drawOnNextScreen(PATTERN);
        assertEquals("0000", page("reg").getString("resCode"));

        bridge.reqBioOpenAuth("bad", "dev1", "121", "");
        // A sequence other than PATTERN must fail with the 4301 message.
        drawOnNextScreen(6, 3, 0, 1, 2, 5);
        assertEquals(errMsg(4301), page("bad").getString("errMsg"));

        bridge.getOpenPhoneInfo("info");
        JSONObject pattern = inUse("info");
        assertEquals("121", pattern.getString("code"));
        assertEquals("1", pattern.getString("errCount"));

        bridge.reqBioOpenAuth("good", "dev1", "121", "");
        drawOnNextScreen(PATTERN);
        assertEquals("0000", page("good").getString("resCode"));

        // Deregistration also asks for the pattern before it answers.
        bridge.reqBioOpenDeReg("dereg", "dev1", "121", "", "N");
        drawOnNextScreen(PATTERN);
        assertEquals("0000", page("dereg").getString("resCode"));
    }
}
