// Stand-in for the keypads' closed encrypted-input format: the one (random, encryptedData) form shared
// by the keypad stand-ins and the PKI core stand-in. AES/CBC (zero IV, PKCS5) under SHA-256(random),
// as hex; deterministic, so equal input and random give equal output.
package securekey;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecureInput {
    private SecureInput() {
    }

    public static String encrypt(byte[] random, byte[] plain) {
        byte[] out = run(Cipher.ENCRYPT_MODE, random, plain);
        StringBuilder sb = new StringBuilder(out.length * 2);
        for (byte b : out) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public static byte[] decrypt(byte[] random, String encryptedData) {
        byte[] in = new byte[encryptedData.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(encryptedData.substring(2 * i, 2 * i + 2), 16);
        }
        return run(Cipher.DECRYPT_MODE, random, in);
    }

    private static byte[] run(int mode, byte[] random, byte[] data) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(random);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad secure input", e);
        }
    }
}
