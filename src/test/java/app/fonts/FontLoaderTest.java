/*
 * Checks that a font request naming a provider that is not installed fails for every caller. Both
 * synchronous and asynchronous requests return null, and every callback receives status -1.
 */
package app.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontLoaderTest {
    @Test
    public void missingProviderAnswersEveryWaitingCallback() {
        Application context = RuntimeEnvironment.getApplication();
        FontRequest request = new FontRequest("fonts.missing.example", "missing.example", "name=Any",
                Collections.emptyList());
        List<Integer> codes = new ArrayList<>();
        FontCallback callback = result -> codes.add(result.statusCode);

        // The last argument is a timeout; with -1 and with 5000 the call still returns null.
        assertNull(FontLoader.requestFontSync(context, request, callback, 0, -1));
        assertNull(FontLoader.requestFontSync(context, request, callback, 0, 5000));
        // Two identical async requests with an inline executor; each caller's callback is still
        // expected to fire.
        assertNull(FontLoader.requestFont(context, request, 1, Runnable::run, callback));
        assertNull(FontLoader.requestFont(context, request, 1, Runnable::run, callback));
        // Idle so any callbacks posted to the main looper run before the codes are compared.
        shadowOf(Looper.getMainLooper()).idle();

        // Four calls give four -1 codes: the duplicate request still gets its own callback.
        assertEquals(Arrays.asList(-1, -1, -1, -1), codes);
    }
}
