/*
 * Builds a new BouncyCastle padded CBC cipher on every call, so the object keeps no state between
 * calls. Both directions share one routine.
 */
package kr.or.alvivik.openauth.aria;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/** ARIA-128 in CBC mode with PKCS#7 padding (BouncyCastle's ARIAEngine). */
public class ARIACBC {

    /** Room needed for the cipher text of len plain bytes. */
    public int getOutputSize(int len) {
        // Padding always adds 1 to 16 bytes. For example, 31 plain bytes need 32, and 32 need 48.
        // For decryption this over-estimates, which is harmless.
        return (len / 16 + 1) * 16;
    }

    /** Returns the number of bytes written to out. */
    public int CBC_128ENCRYPT(byte[] key, byte[] iv, byte[] in, int inOff, int inLen, byte[] out, int outOff) {
        return run(true, key, iv, in, inOff, inLen, out, outOff);
    }

    /** Returns the plain text length; throws IllegalArgumentException when the padding is wrong (wrong key). */
    public int CBC_128DECRYPT(byte[] key, byte[] iv, byte[] in, int inOff, int inLen, byte[] out, int outOff) {
        return run(false, key, iv, in, inOff, inLen, out, outOff);
    }

    private static int run(boolean enc, byte[] key, byte[] iv, byte[] in, int inOff, int inLen, byte[] out, int outOff) {
        PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new ARIAEngine()));
        // Only the first 16 bytes of key and iv are used, which fixes the cipher at ARIA-128.
        c.init(enc, new ParametersWithIV(new KeyParameter(key, 0, 16), iv, 0, 16));
        int n = c.processBytes(in, inOff, inLen, out, outOff);
        try {
            // doFinal writes the last block after the bytes processBytes already wrote. When
            // decrypting, it also checks and strips the padding.
            return n + c.doFinal(out, outOff + n);
        } catch (InvalidCipherTextException e) {
            // The error is wrapped as unchecked so callers need not declare the BouncyCastle
            // exception.
            throw new IllegalArgumentException("ARIA: " + e.getMessage(), e);
        }
    }
}
