/*
 * Exercises the seed-key cipher on the shared TransKeyManager instance. Data encrypted under a
 * freshly generated key must be hidden in the output and must decrypt back to the original. Once a
 * new key is generated, the same ciphertext must no longer decrypt to the original.
 */
package app.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class TransKeyManagerTest {
    private final TransKeyManager tk = TransKeyManager.getInstance();

    @Test
    public void seedRoundTripUnderGeneratedKey() {
        // An all-zero IV is used for both directions. Only the fact that encrypt and decrypt get
        // the same IV matters here.
        byte[] iv = new byte[16];
        byte[] data = "account 110-234-567890".getBytes(StandardCharsets.UTF_8);
        assertEquals(16, tk.generateSeedKey().length);
        byte[] enc = tk.encrypt(data, data.length, iv);
        // The 22-byte UTF-8 text comes back as 32 bytes, which is two 16-byte blocks.
        assertEquals(32, enc.length);
        assertFalse(Arrays.equals(data, Arrays.copyOf(enc, data.length)));
        assertArrayEquals(data, tk.decrypt(enc, enc.length, iv));
        tk.generateSeedKey();
        byte[] other = tk.decrypt(enc, enc.length, iv);
        // Under the new key the old ciphertext may fail outright (null) or decrypt to other bytes.
        // Either outcome passes; only getting the plaintext back fails.
        assertTrue(other == null || !Arrays.equals(data, other));
    }
}
