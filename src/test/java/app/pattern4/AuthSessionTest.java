/*
 * Drives AuthSession directly and reads its Handler messages. initialize sends the node codes
 * (what 103), and register sends a 40-byte result (what 101). With a try count of 2, two wrong
 * tries lock the session. The lock starts a forced release that sends a second 101, and afterwards
 * the registered pattern reports that no pattern exists.
 */
package app.pattern4;

import static app.pattern3.PatternTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.pattern3.PatternTestSupport;
import app.viewmodel.ErrorViewModel;
import app.viewmodel.PatternViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import org.alvivik.mobile.authenticator.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthSessionTest {
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so a copy is kept rather
            // than msg itself.
            Message copy = Message.obtain();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    /**
     * Looks only at messages that arrive after the call, so an earlier message with the same what
     * is not taken for the new one.
     */
    private Message next(int what) {
        int from = messages.size();
        waitFor(() -> messages.stream().skip(from).anyMatch(m -> m.what == what));
        return messages.stream().skip(from).filter(m -> m.what == what).findFirst().get();
    }

    @Test
    public void lockOfAnUnlockableSessionRemovesTheRegisteredKeys() throws Exception {
        new PatternTestSupport();
        Application app = RuntimeEnvironment.getApplication();
        byte[] salt = "0123456789012345".getBytes();
        AuthSession session = new AuthSession(app, handler);

        // A try count of 2 and the final true are what let two wrong tries lock the session and
        // start the forced release.
        session.initialize("device-1", "site04", "svc04", 2, "open", true);
        byte[] codes = ((PatternViewModel) next(103).obj).getNodeCodes();
        assertEquals(9, codes.length);
        Set<Byte> distinct = new HashSet<>();
        // Zeros are skipped; nine distinct non-zero bytes mean each node has its own code.
        for (byte b : codes) if (b != 0) distinct.add(b);
        assertEquals("one distinct non-zero code per node", 9, distinct.size());

        // The first five node codes form the registered pattern.
        byte[] drawn = Arrays.copyOf(codes, 5);
        session.register(salt, drawn, false);
        assertEquals(8 + 32, ((byte[]) next(101).obj).length);

        // Codes 4 to 8 share only code 4 with the registered pattern, so this is a different
        // pattern of the same length.
        byte[] wrong = Arrays.copyOfRange(codes, 4, 9);
        session.authenticate(salt, wrong, false);
        // The first wrong try yields an error view model.
        waitFor(() -> messages.stream().anyMatch(m -> m.obj instanceof ErrorViewModel));
        session.authenticate(salt, wrong, false);
        // The second wrong try uses up the try count, and its error carries a pending message.
        waitFor(() -> messages.stream().anyMatch(m -> m.obj instanceof ErrorViewModel
                && ((ErrorViewModel) m.obj).getPendingMessage() != null));
        waitFor(() -> messages.stream().filter(m -> m.what == 101).count() == 2); // the forced release that the lock started

        // The registered pattern itself now fails with the not-exist error, showing the release
        // removed the keys.
        session.authenticate(salt, drawn, false);
        waitFor(() -> messages.stream().anyMatch(m -> m.obj instanceof ErrorViewModel
                && app.getString(R.string.pattern_ex_not_exist).equals(((ErrorViewModel) m.obj).getText())));
    }
}
