/*
 * Stateless helpers. encrypt and decrypt use the transformation from CryptoConfig and share a byte
 * layout of a 16-byte IV followed by the cipher output, and digest hashes with SHA-256.
 */
package cipher;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import config.CryptoConfig;
import cryptoerror.CipherException;

/** AES-CBC with a random IV in front of the cipher text, and SHA-256. */
public class CipherUtil {
    private static final int IV_LENGTH = 16;

    public static byte[] encrypt(Key key, byte[] plain) throws CipherException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on every call makes equal plaintexts give different outputs.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CryptoConfig.transformation());
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            // copyOf extends the IV array to the full length, and the body then fills it from
            // offset 16; e.g. a 32-byte body gives 48 bytes.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CipherException("암호화 실패 - " + e);
        }
    }

    public static byte[] decrypt(Key key, byte[] data) throws CipherException {
        try {
            // Anything under 32 bytes, that is the IV plus less than one 16-byte block, is
            // rejected before the cipher runs.
            if (data == null || data.length < IV_LENGTH * 2) throw new CipherException("암호문 길이 오류");
            Cipher cipher = Cipher.getInstance(CryptoConfig.transformation());
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CipherException("복호화 실패 - " + e);
        }
    }

    public static byte[] digest(byte[] input) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
