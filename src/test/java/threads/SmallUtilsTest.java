/*
 * Checks NamedThreadFactory's thread name and that the thread runs its task, and that AsciiCase
 * lowers only ASCII letters.
 */
package threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;


import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import text.util.AsciiCase;

@RunWith(RobolectricTestRunner.class)
public class SmallUtilsTest {
    @Test
    public void namedThreadRunsItsTask() throws Exception {
        AtomicBoolean ran = new AtomicBoolean();
        Thread thread = new NamedThreadFactory("io").newThread(() -> ran.set(true));
        // The name is exactly the given string.
        assertEquals("io", thread.getName());
        thread.start();
        // The join is bounded at 5 s before the flag is read.
        thread.join(5000);
        assertEquals(true, ran.get());
    }

    @Test
    public void asciiLowerCaseKeepsOtherLetters() {
        // Only A–Z are lowered; Ä keeps its case.
        assertEquals("mixed-Ä", AsciiCase.toLowerAscii("MiXeD-Ä"));
        String lower = "abc";
        // A string with no uppercase ASCII letters is returned as the same instance.
        assertSame(lower, AsciiCase.toLowerAscii(lower));
    }
}
