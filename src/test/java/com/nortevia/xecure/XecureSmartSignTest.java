package com.nortevia.xecure;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.core.PkiCoreTest;
import com.nortevia.xecure.ui.crypto.ActivityData;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import loopback.LoopbackServer;

/** The page's signing call as JsBridge.signDocument makes it, with the password window's answer handed back through the blocker. */
@RunWith(RobolectricTestRunner.class)
public class XecureSmartSignTest {

    private JSONObject sign(String subject, String password) throws Exception {
        AtomicReference<JSONObject> out = new AtomicReference<>();
        Thread t = new Thread(() -> out.set(XecureSmart.getInstance().JsonSignDataCMS(PkiCoreTest.XADDR, "", "doc=1", 0, "", 3, "")));
        t.start();
        Intent started = null;
        while (started == null) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals("call_mode_sign", started.getStringExtra("call_mode_key"));
        BlockerActivityResult blocker = (BlockerActivityResult) ActivityData.parameters.get(started.getStringExtra(BlockerActivityUtil.PARAM_KEY));
        Intent answer = new Intent()   // what CertLoginActivity returns under keypad encryption
                .putExtra("media_id_key", 1401).putExtra("subject_rdn_key", subject).putExtra("serial_key", "01")
                .putExtra("random_value_key", PkiCoreTest.RANDOM).putExtra("encrypted_data_key", PkiCoreTest.enc(password));
        blocker.setBlockerResult(Activity.RESULT_OK, answer);
        BlockerActivityUtil.finishBlockerActivity(blocker);
        t.join(20000);
        return out.get();
    }

    @Test
    public void pageSignReturnsSignedJsonAndNoSignatureForWrongPassword() throws Exception {
        LoopbackServer.start();
        String subject = PkiCoreTest.issue("Kim Page", "7501011234567", "pass1234!");

        JSONObject ok = sign(subject, "pass1234!");
        assertEquals(subject, ok.getString("subject"));
        assertEquals("doc=1", CoreWrapper.verifySignedData(ok.getString("hashCd"), 0, ""));

        JSONObject bad = sign(subject, "wrong");
        assertFalse(bad.has("hashCd"));
        assertEquals(CoreWrapper.ERR_PASSWORD, CoreWrapper.getLastErrCode());
    }
}
