/*
 * Tests TransKeyUtil through a small host activity with two EditText fields. The host binds both
 * fields to the keypad in onCreate and forwards every activity result to the util. It records what
 * the util reports through TransKeyResultInterface: plain bytes per field index, encrypted strings
 * per index and a count of doNext calls. The tests cover plain mode, a length cap, cancel,
 * encryption mode with a fixed random value, and the web keypad writing its cipher into a WebView
 * page.
 */
package com.nortevia.xecure.ui.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nortevia.xecure.util.EnvironmentConfig;
import com.quarira.transkey.f_2;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import securekey.SecureInput;

@RunWith(RobolectricTestRunner.class)
public class TransKeyUtilTest {
    /**
     * Field ids; their positions 0 and 1 are the indexes the util passes to the result callbacks.
     */
    static final int[] IDS = {101, 102};

    public static class Host extends Activity implements TransKeyResultInterface {
        final TransKeyUtil util = new TransKeyUtil();
        byte[][] plain = new byte[2][];
        String[] enc = new String[2];
        int doNextCalls;

        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            LinearLayout root = new LinearLayout(this);
            for (int id : IDS) {
                EditText e = new EditText(this);
                e.setId(id);
                root.addView(e);
            }
            setContentView(root);
            // Binds IDS in order, each with a label resource and a length value; the first field
            // gets 8 and the second -1.
            util.setMTransKey(this, IDS, new int[] {android.R.string.ok, android.R.string.cancel}, new int[] {8, -1}, null);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result, cancels included, goes to the util so it can fill or clear the field
            // and call back.
            util.transKeyActivityResult(this, requestCode, resultCode, data, IDS);
        }

        /**
         * Clones the array so the test keeps its own copy whatever the util does with the
         * original; null clears the entry.
         */
        public void setTransKeyResult(int i, byte[] p) { plain[i] = p == null ? null : p.clone(); }
        public void setTransKeyResult(int i, String e) { enc[i] = e; }
        public void doNext() { doNextCalls++; }
    }

    @After
    public void plainMode() {
        EnvironmentConfig.mMTransKeyEncryptionUsage = false;
    }

    @Test
    public void typedFieldReachesHostAsPlainBytesAndMask() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Keypad.type(host, 102, "pass12!@");
        assertArrayEquals("pass12!@".getBytes(StandardCharsets.US_ASCII), host.plain[1]);
        // The field must show one mask character per typed character and never the text itself.
        assertEquals("********", ((EditText) host.findViewById(102)).getText().toString());
        // doNext must run once for the one completed entry.
        assertEquals(1, host.doNextCalls);
        assertArrayEquals("pass12!@".getBytes(StandardCharsets.US_ASCII), host.util.getDecryptCipherData());
    }

    @Test
    public void maxLengthCapsTypingAndCancelGivesNoResult() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Keypad.type(host, 101, "abcdefghijk");
        // The first field was bound with a length of 8, so only the first eight of the eleven
        // typed characters arrive.
        assertEquals("abcdefgh", new String(host.plain[0], StandardCharsets.US_ASCII));
        host.findViewById(101).performClick();
        Intent req = shadowOf(host).getNextStartedActivityForResult().intent;
        // A cancel with no data must clear the field's stored bytes and still count as a second
        // doNext.
        shadowOf(host).receiveResult(req, Activity.RESULT_CANCELED, null);
        assertNull(host.plain[0]);
        assertEquals(2, host.doNextCalls);
    }

    @Test
    public void encryptionModeGivesTheFormThePkiCoreReads() {
        EnvironmentConfig.mMTransKeyEncryptionUsage = true;
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        byte[] random = new byte[20];
        random[3] = 9;
        // A fixed random value makes the ciphertext reproducible, so it can be compared with
        // SecureInput.encrypt.
        host.util.setRandomValue(random);
        Keypad.type(host, 101, "pw1234!x");
        Keypad.type(host, 102, "pw1234!x");
        assertNull(host.plain[0]);
        assertEquals(SecureInput.encrypt(random, "pw1234!x".getBytes(StandardCharsets.US_ASCII)), host.enc[0]);
        // The same text with the same random value gives the same ciphertext in both fields, and
        // no plain bytes are reported.
        assertEquals(host.enc[0], host.enc[1]);
        assertArrayEquals("pw1234!x".getBytes(StandardCharsets.US_ASCII), SecureInput.decrypt(random, host.enc[1]));
    }

    @Test
    public void webKeypadPutsCipherIntoThePage() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Starts the web keypad with no bound field; the numbers are passed as they stand, and the
        // last argument is the key used to decrypt the page result.
        host.util.startTransKeyActivityForWeb(host, "PIN", 4, 0, 6, "page-key");
        Intent req = shadowOf(host).peekNextStartedActivityForResult().intent;
        // The web keypad's start intent must ask for crypt type 1.
        assertEquals(1, req.getIntExtra("mTK_cryptType", 0));
        WebView page = new WebView(host);
        Intent result = typeAndTake(host, "123456789");
        host.util.transKeyActivityResultForWeb(page, Activity.RESULT_OK, result);
        // The page must receive a javascript: URL that calls setTransKeyResult with hex ciphertext
        // and a mask.
        Matcher m = Pattern.compile("javascript:setTransKeyResult\\('([0-9a-f]+)','(\\*+)'\\)")
                .matcher(shadowOf(page).getLastLoadedUrl());
        assertTrue(m.matches());
        // Six mask characters for nine typed digits, so only six digits were kept.
        assertEquals("******", m.group(2));
        f_2 cipher = new f_2("SEED");
        cipher.n("page-key".getBytes());
        byte[] out = new byte[6];
        // Decrypting the hex with the page key into a six-byte buffer must succeed and give back
        // the first six digits.
        assertTrue(cipher.j(m.group(1), out));
        assertEquals("123456", new String(out, StandardCharsets.US_ASCII));
    }

    /**
     * Like Keypad.typeOnOpenKeypad, but returns the keypad's result intent instead of delivering
     * it, so the test can pass it to the web handler.
     */
    private static Intent typeAndTake(Activity host, String text) {
        Intent req = shadowOf(host).getNextStartedActivityForResult().intent;
        com.quarira.transkey.TransKeyActivity kp =
                Robolectric.buildActivity(com.quarira.transkey.TransKeyActivity.class, req).setup().get();
        Keypad.press(kp, text);
        return shadowOf(kp).getResultIntent();
    }
}
