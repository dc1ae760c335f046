// Stand-in for the closed keypad cipher class com.quarira.transkey.f_2 (obfuscated name kept).
// The keypad stand-in (TransKeyActivity) seals its typed input with seal(); this class opens it:
// cipher data = hex(SEED-CBC(key, zero IV, PKCS7)(randLen | random | plain)), SEED from BouncyCastle.
// k() gives the encrypted form shared with the PKI core: securekey.SecureInput.encrypt(random, plain).
package com.quarira.transkey;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

import java.security.MessageDigest;
import java.util.Arrays;

import securekey.SecureInput;

public class f_2 {
    private byte[] key;

    public f_2(String alg) {
        if (!"SEED".equals(alg)) {
            throw new IllegalArgumentException("unsupported cipher " + alg);
        }
    }

    /** Sets the key; a key that is not 16 bytes long is hashed down to 16 (SHA-256). */
    public void n(byte[] secureKey) {
        key = seedKey(secureKey);
    }

    /** Decrypts the typed input into out, which must have its exact length. */
    public boolean j(String cipherData, byte[] out) {
        byte[] block = open(key, cipherData);
        if (block == null) {
            return false;
        }
        int start = 1 + (block[0] & 0xff);
        boolean ok = block.length - start == out.length;
        if (ok) {
            System.arraycopy(block, start, out, 0, out.length);
        }
        Arrays.fill(block, (byte) 0);
        return ok;
    }

    /** The input in the form the PKI core reads with the same random value; null without one. */
    public String k(String cipherData) {
        byte[] block = open(key, cipherData);
        if (block == null || block[0] == 0) {
            return null;
        }
        int start = 1 + (block[0] & 0xff);
        byte[] random = Arrays.copyOfRange(block, 1, start);
        byte[] plain = Arrays.copyOfRange(block, start, block.length);
        String enc = SecureInput.encrypt(random, plain);
        Arrays.fill(block, (byte) 0);
        Arrays.fill(plain, (byte) 0);
        return enc;
    }

    static String seal(byte[] secureKey, byte[] random, byte[] plain) {
        int r = random == null ? 0 : random.length;
        byte[] block = new byte[1 + r + plain.length];
        block[0] = (byte) r;
        if (r > 0) {
            System.arraycopy(random, 0, block, 1, r);
        }
        System.arraycopy(plain, 0, block, 1 + r, plain.length);
        byte[] out = seed(true, seedKey(secureKey), block);
        Arrays.fill(block, (byte) 0);
        return Hex.toHexString(out);
    }

    private static byte[] open(byte[] key, String cipherData) {
        if (key == null || cipherData == null) {
            return null;
        }
        try {
            byte[] block = seed(false, key, Hex.decode(cipherData));
            return block.length > 0 && block.length > (block[0] & 0xff) ? block : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static byte[] seedKey(byte[] k) {
        if (k == null || k.length == 16) {
            return k;
        }
        try {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(k), 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] seed(boolean encrypt, byte[] key, byte[] in) {
        try {
            PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
            c.init(encrypt, new ParametersWithIV(new KeyParameter(key), new byte[16]));
            byte[] out = new byte[c.getOutputSize(in.length)];
            int n = c.processBytes(in, 0, in.length, out, 0);
            n += c.doFinal(out, n);
            return Arrays.copyOf(out, n);
        } catch (org.bouncycastle.crypto.InvalidCipherTextException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
