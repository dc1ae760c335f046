/*
 * Stand-in for the encrypted form in which the secure keypads hand over typed data (random,
 * encryptedData): shared by the keypad core stand-in, the PKI core stand-in and the TransKey cipher.
 * AES/CBC over a key and IV derived (SHA-256) from the random value, output as hex; deterministic.
 */
package securekey;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecureInput {
    private SecureInput() {
    }

    public static String encrypt(byte[] random, byte[] plain) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, random).doFinal(plain == null ? new byte[0] : plain);
            StringBuilder sb = new StringBuilder();
            for (byte b : out) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain bytes, or null when the data doesn't decrypt under this random value. */
    public static byte[] decrypt(byte[] random, String encryptedData) {
        if (random == null || encryptedData == null || encryptedData.length() % 2 != 0) return null;
        try {
            byte[] in = new byte[encryptedData.length() / 2];
            for (int i = 0; i < in.length; i++)
                in[i] = (byte) Integer.parseInt(encryptedData.substring(2 * i, 2 * i + 2), 16);
            return cipher(Cipher.DECRYPT_MODE, random).doFinal(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] random) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(random);
        byte[] iv = MessageDigest.getInstance("SHA-256").digest(
                (new String(h, StandardCharsets.ISO_8859_1) + "iv").getBytes(StandardCharsets.ISO_8859_1));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(h, "AES"), new IvParameterSpec(Arrays.copyOf(iv, 16)));
        return c;
    }
}
