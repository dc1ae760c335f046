/*
 * Starts two keypad input screens through BlockerActivityUtil and checks the result each hands
 * back in a BlockerActivityResult. start() registers the blocker result and builds the activity
 * from the intent the application actually started, so the screen gets exactly what the helper
 * sent. plainMode resets the static encryption flag after every test because other tests read it.
 */
package com.nortevia.xecure.ui.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.EnvironmentConfig;

import java.nio.charset.StandardCharsets;

import kr.or.alvivik.openauth.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import securekey.SecureInput;

/** RequestCertificateWithTransKey and XecureSmartInputVIDWithTransKey as XecureSmart starts them. */
@RunWith(RobolectricTestRunner.class)
public class BlockerScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void plainMode() {
        EnvironmentConfig.mMTransKeyEncryptionUsage = false;
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent, BlockerActivityResult[] out) {
        // setClass changes the caller's intent in place before the helper starts it; the result
        // holder goes out through the one-element array because the method already returns the
        // activity.
        out[0] = BlockerActivityUtil.startBlockerActivity(app, intent.setClass(app, screen));
        // The intent is taken from the application's shadow rather than the local one, so the
        // screen is built from what was really started.
        return Robolectric.buildActivity(screen, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads the dialog's top description line, where these screens put their messages; other test
     * classes reuse it.
     */
    static String top(Activity a) {
        return ((TextView) a.findViewById(R.id.xecure_dialog_top_view_description)).getText().toString();
    }

    @Test
    public void requestCertificateReturnsMatchingNewPassword() {
        BlockerActivityResult[] r = new BlockerActivityResult[1];
        RequestCertificateWithTransKey s = start(RequestCertificateWithTransKey.class,
                new Intent().putExtra("request_cert_window_mediaid_key", 1401), r);
        Keypad.type(s, R.id.password_edit_text, "newpass12!x");
        Keypad.type(s, R.id.confirm_password_edit_text, "newpass12!y");
        // A mismatched confirmation must show the not-same message, and the result stays
        // RESULT_CANCELED until the entries match.
        assertEquals(s.getString(R.string.msg_not_same_password), top(s));
        assertEquals(Activity.RESULT_CANCELED, r[0].getResultCode());
        Keypad.type(s, R.id.confirm_password_edit_text, "newpass12!x");
        assertEquals(Activity.RESULT_OK, r[0].getResultCode());
        // With encryption off, the password comes back as its raw ASCII bytes.
        assertArrayEquals("newpass12!x".getBytes(StandardCharsets.US_ASCII),
                r[0].getData().getByteArrayExtra("request_cert_window_password_key"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void inputVidHandsTheCallerItsOwnCopy() {
        // With encryption on, the VID comes back as ciphertext plus the random value needed to
        // decrypt it.
        EnvironmentConfig.mMTransKeyEncryptionUsage = true;
        BlockerActivityResult[] r = new BlockerActivityResult[1];
        XecureSmartInputVIDWithTransKey s = start(XecureSmartInputVIDWithTransKey.class,
                new Intent().putExtra("xecure_smart_input_vid_key", "sign me"), r);
        Keypad.type(s, R.id.vid, "8001011234567");
        assertEquals(Activity.RESULT_OK, r[0].getResultCode());
        byte[] random = r[0].getData().getByteArrayExtra("random_value_key");
        // Decrypting with the returned random value must give back the typed digits, so the caller
        // gets both halves it needs.
        assertArrayEquals("8001011234567".getBytes(StandardCharsets.US_ASCII),
                SecureInput.decrypt(random, r[0].getData().getStringExtra("encrypted_data_key")));
    }
}
