/*
 * Tests XKeypadManager, which lets a web page open the native keypad and get the typed value back
 * through a JavaScript callback. typeOnPageKeypad calls show and start as the page bridge does,
 * then types on the started keypad. It passes the keypad's result to onActivityResult and returns
 * the last URL loaded into the web view. The tests check the plain callback, decrypt the secure
 * JSON payload, and check that a cancel or an unrelated request code loads nothing.
 */
package keypad;

import static com.nortevia.xecurekeypad.KeypadTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.nortevia.xecurekeypad.XKConstants;

import net.ib.asp.android.kamco.mb.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

import securekey.SecureInput;

@RunWith(RobolectricTestRunner.class)
public class XKeypadManagerTest {
    private Activity main;
    private WebView page;
    /**
     * One manager per test instance; show must come before start so start has the request it
     * opens.
     */
    private final XKeypadManager manager = new XKeypadManager();

    @Before
    public void setUp() {
        runTasksInPlace();
        main = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WebView(main);
        // The web view gets the app's main web view id, and the callback URL is loaded into this
        // view.
        page.setId(R.id.main_webview);
        main.setContentView(page);
    }

    /** As XKeypadShow calls it for openXKeypad(target, shuffle, secure, value), then the keypad's result comes back. */
    private String typeOnPageKeypad(boolean shuffle, boolean secure, String text) {
        // Shuffle true is passed as 0 and secure true as 1, and "userPw" is the target name echoed
        // in the callback.
        manager.show(main, shuffle ? 0 : 1, 1, secure ? 1 : 0, "", "userPw", "");
        manager.start();
        Activity keypad = openStarted(main);
        typeText(keypad, text);
        type(keypad, "입력완료");
        ShadowActivity keypadShadow = shadowOf(keypad);
        // The manager claims results under the keypad request code by returning true.
        assertTrue(manager.onActivityResult(XKConstants.XKKeypadRequestCode, keypadShadow.getResultCode(), keypadShadow.getResultIntent()));
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void pageGetsTheTypedValue() {
        assertEquals("javascript:nos.native.callback('userPw','pw9')", typeOnPageKeypad(true, false, "pw9"));
    }

    @Test
    public void securePageValueDecryptsToWhatWasTyped() throws Exception {
        String url = typeOnPageKeypad(false, true, "abc1");
        // Strips the callback prefix up to "','" and the closing "')", so two characters are cut
        // from the end.
        String literal = url.substring(url.indexOf("','") + 3, url.length() - 2);
        // Wrapping the literal in a JSON string undoes its escaping, and the unescaped text is
        // itself a JSON object with random and encrypted fields.
        JSONObject o = new JSONObject(new JSONObject("{\"v\":\"" + literal + "\"}").getString("v"));
        byte[] random = new byte[20];
        for (int i = 0; i < 20; i++) {
            // The random comes as 40 hex digits, and each pair becomes one byte, so "0aff…" starts
            // 10, -1.
            random[i] = (byte) Integer.parseInt(o.getString("random").substring(2 * i, 2 * i + 2), 16);
        }
        assertArrayEquals("abc1".getBytes(StandardCharsets.UTF_8), SecureInput.decrypt(random, o.getString("encrypted")));
    }

    @Test
    public void cancelledKeypadSendsNothingAndOtherRequestsAreNotTaken() {
        manager.show(main, 1, 1, 0, "", "userPw", "");
        manager.start();
        Activity keypad = openStarted(main);
        typeText(keypad, "q");
        keypad.onBackPressed();
        // After back, the result has no intent, yet the manager still claims the request and loads
        // nothing.
        assertTrue(manager.onActivityResult(XKConstants.XKKeypadRequestCode, shadowOf(keypad).getResultCode(), null));
        assertNull(shadowOf(page).getLastLoadedUrl());
        // Any other request code is left for the host to handle, shown by the false return.
        assertFalse(manager.onActivityResult(70510, Activity.RESULT_OK, null));
    }
}
