package keys;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import cipher.CipherUtil;
import codec.HexUtil;
import errors.ServiceException;

/** Key material from the drawn pattern: raws[0] is the salt, raws[1] the drawn node codes. */
public class KeyUtil {

    /** AES-256 key bytes: SHA-256 of salt and drawn codes. */
    public static byte[] deriveKey(byte[][] raws) throws ServiceException {
        return CipherUtil.digest(concat(raws[0], raws[1]));
    }

    /** Name of a legacy key: the drawn codes unmasked with the salt (XOR), as hex text. */
    public static byte[] unmask(byte[][] raws) throws ServiceException {
        if (raws[0] == null || raws[0].length == 0) throw new ServiceException("salt 미존재");
        byte[] out = new byte[raws[1].length];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (raws[1][i] ^ raws[0][i % raws[0].length]);
        }
        return HexUtil.encode(out).getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Result token of a register/authenticate: the random digits, then SHA-256 over the digits,
     * the drawn codes and the app's package name.
     */
    public static byte[] wrapResult(Context context, String random, byte[] drawn) throws ServiceException {
        byte[] digits = random.getBytes(StandardCharsets.US_ASCII);
        byte[] proof = CipherUtil.digest(concat(concat(digits, drawn),
                context.getPackageName().getBytes(StandardCharsets.UTF_8)));
        return concat(digits, proof);
    }

    private static byte[] concat(byte[] a, byte[] b) throws ServiceException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(a);
            out.write(b);
            return out.toByteArray();
        } catch (IOException | NullPointerException e) {
            throw new ServiceException("키 재료 오류", e);
        }
    }
}
