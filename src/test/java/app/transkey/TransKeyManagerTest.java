package app.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class TransKeyManagerTest {
    private final TransKeyManager tk = TransKeyManager.getInstance();

    @Test
    public void seedRoundTripUnderGeneratedKey() {
        byte[] iv = new byte[16];
        byte[] data = "account 110-234-567890".getBytes(StandardCharsets.UTF_8);
        assertEquals(16, tk.generateSeedKey().length);
        byte[] enc = tk.encrypt(data, data.length, iv);
        assertEquals(32, enc.length);
        assertFalse(Arrays.equals(data, Arrays.copyOf(enc, data.length)));
        assertArrayEquals(data, tk.decrypt(enc, enc.length, iv));
        tk.generateSeedKey();
        byte[] other = tk.decrypt(enc, enc.length, iv);
        assertTrue(other == null || !Arrays.equals(data, other));
    }

    @Test
    public void randomIntStaysInRange() {
        for (int i = 0; i < 2000; i++) {
            int r = tk.randomInt(7);
            assertTrue(r >= 0 && r < 7);
        }
        assertEquals(-16777215, tk.bytesToInt(new byte[] {(byte) 0xFF, 0, 0, 1}));
        assertNotNull(tk.encrypt(new byte[0], 0, new byte[16]));
    }
}
