package signin;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInClientBuilderTest {
    @Test
    public void builderMakesASignInClientWithoutOptions() {
        Object client = SignInConstants.signInClientBuilder.a(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), new p1.b_2(), null, null, null);
        assertTrue(client instanceof SignInClient);
    }
}
