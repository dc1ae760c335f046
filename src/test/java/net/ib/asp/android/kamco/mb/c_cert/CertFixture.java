/*
 * Helpers shared by the certificate tests. `issue` registers a name at the loopback CA host, has
 * CMPMgr store the certificate in media 1401, and returns the subject DN read back from the
 * certificate tree. `freshSdk` clears the XecureSmart singleton by reflection, so the next
 * `getInstance` binds to the current test's Application. `mainPage` calls it before building
 * MainActivity. `waitFor` and `startedFromApp` keep idling the main looper while the test thread
 * waits, so work posted or started from worker threads can run.
 */
package net.ib.asp.android.kamco.mb.c_cert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.XecureSmart;
import com.nortevia.xecure.crypto.CMPMgr;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.XDetailDataParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import loopback.LoopbackServer;
import net.ib.asp.android.kamco.mb.b_main.MainActivity;
import pkistub.Gateway;

/** Certificates from the CA stand-in, and waiting for what other threads post or start. */
public final class CertFixture {
    public static final String CA = LoopbackServer.HOST;

    private CertFixture() {
    }

    /** Enrolls a user at the CA stand-in and has the app request the certificate into media 1401; gives its subject DN. */
    public static String issue(String name, String password) throws Exception {
        // The server must be up before the register post and the CMP request, since both go to CA.
        LoopbackServer.start();
        // The reply is tab-separated. reg[0] and reg[1] are the two values the CMP request takes;
        // CertLoginTest.reissue passes the same pair as its ref and code.
        String[] reg = Gateway.postForm("https://" + CA + "/pki/ca", "op", "register", "name", name, "idn", "8001011234567").split("\t");
        // 0 is success; asserting here makes a failed issue fail at this line instead of at a
        // later lookup.
        assertEquals(0, new CMPMgr().requestCertificateEx(443, CA, 1401, reg[0], reg[1], 0, password.getBytes(), 0, "", ""));
        // Parses the tree of media 1401 and takes field 2 of the first entry, so with several
        // certificates only the first one's DN is returned.
        return XDetailDataParser.parse(CertMgr.getInstance().getCertTree(1401, 2, 30, 5, "", null), 3, 1401).get(0).getValue(2);
    }

    /** The SDK singleton keeps the Application it was made with; each Robolectric test has a new one. */
    public static void freshSdk() throws Exception {
        // Nulling the static field stops a later getInstance from reusing the instance built with
        // an earlier test's Application.
        Field instance = XecureSmart.class.getDeclaredField("mUniqueXecureSmartInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The main screen as the intro opens it; gives its WebView, whose JS objects the page calls. */
    public static WebView mainPage() throws Exception {
        freshSdk();
        // Set before the activity is built, so the flag is already in place when MainActivity is
        // created.
        XApplication.isPassIntro = true;
        return Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(net.ib.asp.android.kamco.mb.R.id.main_webview);
    }

    /**
     * Polls at most 500 times with a 10 ms sleep each, about 5 s plus idle time. It does not fail
     * on timeout: callers assert the outcome afterward.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs whatever the finished work posted to the main thread just as the
        // condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity of that type started from the application context (a blocker window), created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startedFromApp(Class<T> type) throws Exception {
        // A one-element array, because the lambda cannot assign a local.
        Intent[] seen = new Intent[1];
        // getNextStartedActivity consumes each intent it returns, so started activities of other
        // classes are dropped while waiting.
        waitFor(() -> (seen[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && type.getName().equals(seen[0].getComponent().getClassName()));
        // Fails the test when the wait ran out before an activity of the wanted class was started.
        assertEquals(type.getName(), seen[0].getComponent().getClassName());
        // Built from the captured intent, so the activity sees the extras its starter put in.
        return Robolectric.buildActivity(type, seen[0]).setup().get();
    }
}
