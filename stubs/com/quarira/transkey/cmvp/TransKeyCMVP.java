// Stand-in for the closed CMVP crypto module of the secure keypad (com.quarira.transkey.cmvp):
// seed key, random bytes and SEED-CBC (BouncyCastle SEEDEngine) under the last generated seed key.
package com.quarira.transkey.cmvp;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.SecureRandom;
import java.util.Arrays;

public class TransKeyCMVP {
    private static final int MODE_CBC = 2;
    private final SecureRandom random = new SecureRandom();
    private byte[] seedKey = getRandom(16);

    public byte[] GenerateSeedKey() {
        seedKey = getRandom(16);
        return seedKey.clone();
    }

    public byte[] getRandom(int n) {
        byte[] out = new byte[n];
        random.nextBytes(out);
        return out;
    }

    public byte[] encryptData(byte[] data, int len, int mode, byte[] iv, int blockSize) {
        return run(true, data, len, mode, iv, blockSize);
    }

    public byte[] decryptData(byte[] data, int len, int mode, byte[] iv, int blockSize) {
        return run(false, data, len, mode, iv, blockSize);
    }

    /** Returns null for an unsupported mode or block size, or data that does not decrypt. */
    private byte[] run(boolean encrypt, byte[] data, int len, int mode, byte[] iv, int blockSize) {
        if (mode != MODE_CBC || blockSize != 16 || data == null || iv == null || iv.length != 16) {
            return null;
        }
        try {
            PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
            c.init(encrypt, new ParametersWithIV(new KeyParameter(seedKey), iv));
            byte[] out = new byte[c.getOutputSize(len)];
            int n = c.processBytes(data, 0, len, out, 0);
            n += c.doFinal(out, n);
            return Arrays.copyOf(out, n);
        } catch (Exception e) {
            return null;
        }
    }
}
