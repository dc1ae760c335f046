/*
 * Static cryptographic helpers cover AES-CBC, ARIA-CBC, RSA-OAEP encryption and decryption,
 * RSA-PSS signing of a hashed registration token, SHA-1 and SHA-256 hashing, and random value
 * generation. No state is shared between calls, and every method builds its own Cipher,
 * KeyFactory, Signature or MessageDigest. The Context overloads of AES derive their key material
 * from the hex-decoded device id: the first 16 bytes become the IV and the next 16 bytes become
 * the key. Most failures are rethrown as KFTCBioOpenExceptionCrypto with a fixed message, so the
 * caller does not see the underlying cause. getRsaDecryptCipher and rsaDecrypt(Cipher, byte[])
 * split key setup from decryption, so one initialized cipher can serve several messages.
 */
package kr.or.alvivik.openauth;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.or.alvivik.openauth.aria.ARIACBC;

public class KFTCBioOpenCrypto {

    /**
     * The AES variant follows the key length, so 16, 24 or 32 bytes give AES-128, AES-192 or
     * AES-256. The IV must be 16 bytes. A wrong key usually shows up as a padding error, which
     * lands in the generic catch, is printed and is rethrown with the same message.
     */
    public static byte[] aesDecrypt(byte[] key, byte[] IV, byte[] cipherText) throws KFTCBioOpenExceptionCrypto {
        byte[] clearText = null;
        try {
            SecretKeySpec key_spec = new SecretKeySpec(key, "AES");
            IvParameterSpec iv_spec = new IvParameterSpec(IV);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, key_spec, iv_spec);
            clearText = cipher.doFinal(cipherText);
        } catch (IllegalBlockSizeException e) {
            throw new KFTCBioOpenExceptionCrypto("AES Decryption Fail");
        } catch (Exception e) {
            e.printStackTrace();
            throw new KFTCBioOpenExceptionCrypto("AES Decryption Fail");
        }
        return clearText;
    }

    /**
     * The hex device id must decode to at least 32 bytes. Otherwise arraycopy throws an unchecked
     * ArrayIndexOutOfBoundsException, which is not wrapped. For example, a 64-character hex id
     * gives 32 bytes: bytes 0–15 become the IV and bytes 16–31 become an AES-128 key. Any bytes
     * past the 32nd are ignored.
     */
    public static byte[] aesDecrypt(Context context, byte[] cipherText) throws KFTCBioOpenExceptionCrypto {
        final byte[] uniqueId;
        try {
            uniqueId = KFTCBioOpenUtil.hexDecode(KFTCBioOpenDeviceInfo.getDeviceId(context));
        } catch (KFTCBioOpenException e) {
            throw new KFTCBioOpenExceptionCrypto("Get Unique Device ID Fail");
        }
        if (null == uniqueId) {
            throw new KFTCBioOpenExceptionCrypto("Get Unique Device ID Fail");
        }

        byte[] key = new byte[16];
        byte[] IV = new byte[16];
        // IV first, key second. This order must match aesEncrypt(Context, byte[]), or data
        // encrypted on this device cannot be decrypted here.
        System.arraycopy(uniqueId, 0, IV, 0, 16);
        System.arraycopy(uniqueId, 16, key, 0, 16);
        return aesDecrypt(key, IV, cipherText);
    }

    /**
     * Returns hex text rather than raw bytes, so a caller must hexDecode the result before passing
     * it to aesDecrypt(byte[], byte[], byte[]).
     */
    public static String aesEncrypt(byte[] key, byte[] IV, byte[] clearText) throws KFTCBioOpenExceptionCrypto {
        byte[] cipherText = null;
        try {
            SecretKeySpec key_spec = new SecretKeySpec(key, "AES");
            IvParameterSpec iv_spec = new IvParameterSpec(IV);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key_spec, iv_spec);
            cipherText = cipher.doFinal(clearText);

            return KFTCBioOpenUtil.hexEncode(cipherText);
        } catch (IllegalBlockSizeException e) {
            throw new KFTCBioOpenExceptionCrypto("AES Encryption Fail");
        } catch (Exception e) {
            throw new KFTCBioOpenExceptionCrypto("AES Encryption Fail");
        }
    }

    /**
     * Derives the same IV and key from the device id as aesDecrypt(Context, byte[]), so the two
     * round-trip only on the same device id.
     */
    public static String aesEncrypt(Context context, byte[] clearText) throws KFTCBioOpenExceptionCrypto {
        final byte[] uniqueId;
        try {
            uniqueId = KFTCBioOpenUtil.hexDecode(KFTCBioOpenDeviceInfo.getDeviceId(context));
        } catch (KFTCBioOpenException e) {
            throw new KFTCBioOpenExceptionCrypto("Get Unique Device ID Fail");
        }
        if (null == uniqueId) {
            throw new KFTCBioOpenExceptionCrypto("Get Unique Device ID Fail");
        }

        byte[] key = new byte[16];
        byte[] IV = new byte[16];
        System.arraycopy(uniqueId, 0, IV, 0, 16);
        System.arraycopy(uniqueId, 16, key, 0, 16);
        return aesEncrypt(key, IV, clearText);
    }

    /**
     * The output buffer is sized to the ciphertext length, and the count returned by
     * CBC_128DECRYPT decides how many of those bytes are kept.
     */
    public static byte[] ariaDec(byte[] key, byte[] iv, byte[] cipher) {
        KFTCBioOpenDebug.print("Start Aria Decrypt");
        ARIACBC aria = new ARIACBC();
        byte[] plain = new byte[cipher.length];
        int levPln = aria.CBC_128DECRYPT(key, iv, cipher, 0, cipher.length, plain, 0);

        try {
            KFTCBioOpenDebug.print("Aria cipherText  : " + KFTCBioOpenUtil.hexEncode(cipher));
        } catch (KFTCBioOpenException e) {
            e.printStackTrace();
        }
        // Logs the decrypted bytes as text through the debug printer, together with the lengths
        // below.
        KFTCBioOpenDebug.print("Aria decryptText  : " + new String(plain));
        KFTCBioOpenDebug.print("Aria decryptText outputTextLen : " + String.valueOf(levPln));
        KFTCBioOpenDebug.print("Aria decryptText cipherTextLength: " + cipher.length);
        KFTCBioOpenDebug.print("Aria decryptText decryptTextLength: " + plain.length);

        // Trims the buffer to the reported output length. For example, a 32-byte ciphertext
        // reported as 20 output bytes yields a 20-byte array.
        return Arrays.copyOf(plain, levPln);
    }

    /**
     * The ciphertext buffer is sized by getOutputSize for the given plaintext length, and that
     * whole buffer is returned.
     */
    public static byte[] ariaEnc(byte[] key, byte[] iv, byte[] plain) {
        KFTCBioOpenDebug.print("Start Aria Encrypt");
        ARIACBC aria = new ARIACBC();
        byte[] cipher = new byte[aria.getOutputSize(plain.length)];

        int levCip = aria.CBC_128ENCRYPT(key, iv, plain, 0, plain.length, cipher, 0);

        try {
            KFTCBioOpenDebug.print("Aria cipherText : " + KFTCBioOpenUtil.hexEncode(cipher));
        } catch (KFTCBioOpenException e) {
            e.printStackTrace();
        }
        return cipher;
    }

    /**
     * 512 random bytes are drawn, but only the first 8 hex characters are returned, which come
     * from the first 4 bytes. Returns null if hex encoding fails.
     */
    public static String generateNonceC() {
        Random r;
        byte[] t_NonceC = new byte[512];
        r = new SecureRandom();
        // Calling setSeed on a SecureRandom adds to its existing seed rather than replacing it, so
        // the time-based value does not make the output predictable on its own.
        r.setSeed(System.currentTimeMillis() + r.nextLong());
        r.nextBytes(t_NonceC);
        try {
            return KFTCBioOpenUtil.hexEncode(t_NonceC).substring(0, 8);
        } catch (KFTCBioOpenException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hashes the EUC-KR bytes of uniqueID followed by webServerID with SHA-256. It then takes the
     * hash bytes at indices 0, 1, 2, 3, 5, 8, 13 and 21 and turns each into one decimal digit. The
     * same inputs always give the same OTP.
     */
    public static String generateOTP(String uniqueID, String webServerID, int otpLength) throws KFTCBioOpenException {
        int[] OTPidx = {0, 1, 2, 3, 5, 8, 13, 21};

        String otp = "";
        if (uniqueID == null || webServerID == null || otpLength <= 0) {
            throw new KFTCBioOpenException("Generate OTP Fail : invalid input");
        }

        byte[] concatData;
        byte[] uniqueIDBytes;
        try {
            uniqueIDBytes = uniqueID.getBytes("EUC_KR");
            byte[] webServerIDBytes = webServerID.getBytes("EUC_KR");
            concatData = new byte[uniqueIDBytes.length + webServerIDBytes.length];
            System.arraycopy(uniqueIDBytes, 0, concatData, 0, uniqueIDBytes.length);
            System.arraycopy(webServerIDBytes, 0, concatData, 0 + uniqueIDBytes.length, webServerIDBytes.length);
        } catch (UnsupportedEncodingException e) {
            throw new KFTCBioOpenException("Generate OTP Fail : invalid input");
        }

        byte[] hashData = KFTCBioOpenCrypto.sha256(concatData);

        byte[] otpFull;

        // The length is capped at the 8 available indices, so an otpLength of 6 gives 6 digits and
        // an otpLength of 12 gives 8.
        if (otpLength < OTPidx.length) {
            otpFull = new byte[otpLength];
        } else {
            otpFull = new byte[OTPidx.length];
        }
        for (int i = 0; i < otpFull.length; i++) {
            otpFull[i] = hashData[OTPidx[i]];
        }

        for (int i = 0; i < otpFull.length; i++) {
            // Each byte is made unsigned and reduced mod 10. For example, byte -3 becomes
            // (-3+256)%256=253, and 253%10=3. Since the value is 0–9, toHexString returns a single
            // decimal digit.
            otp = otp + Integer.toHexString(((otpFull[i] + 256) % 256) % 10);
        }

        return otp;
    }

    /**
     * A negative length throws NegativeArraySizeException, and zero returns an empty array.
     */
    public static byte[] generateRandomByte(int length) {
        Random r;
        byte[] bytes = new byte[length];
        r = new SecureRandom();
        r.setSeed(System.currentTimeMillis() + r.nextLong());
        r.nextBytes(bytes);
        return bytes;
    }

    /**
     * Base64 of 8 bytes without line wrapping is always 12 characters, ending with one '=' pad.
     */
    public static String generateRegToken() {

        Random r;
        byte[] randomValue = new byte[8];
        r = new SecureRandom();
        r.setSeed(System.currentTimeMillis() + r.nextLong());
        r.nextBytes(randomValue);

        return Base64.encodeToString(randomValue, Base64.NO_WRAP);

    }

    /**
     * Returns a cipher already initialized to decrypt with the PKCS#8-encoded RSA private key. It
     * is meant to be passed to rsaDecrypt(Cipher, byte[]).
     */
    public static Cipher getRsaDecryptCipher(byte[] privateKey) throws KFTCBioOpenExceptionCrypto {

        Cipher cipher;
        Key key;

        try {
            PKCS8EncodedKeySpec pkcs8spec = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory keyFact = java.security.KeyFactory.getInstance("RSA");
            key = keyFact.generatePrivate(pkcs8spec);
            cipher = javax.crypto.Cipher.getInstance("RSA/None/OAEPpadding");
            KFTCBioOpenDebug.print("RSA Cipher : " + cipher.getProvider());
            cipher.init(Cipher.DECRYPT_MODE, key);

        } catch (NoSuchAlgorithmException e) {
            throw new KFTCBioOpenExceptionCrypto("RSA Decryption Fail");
        } catch (Exception e) {
            e.printStackTrace();
            throw new KFTCBioOpenExceptionCrypto("RSA Decryption Fail");
        }

        return cipher;
    }

    /**
     * Expects a cipher from getRsaDecryptCipher. Because doFinal returns the cipher to its
     * initialized state, the same instance can decrypt further messages, one after another.
     */
    public static byte[] rsaDecrypt(Cipher cipher, byte[] encMsg) throws KFTCBioOpenExceptionCrypto {

        byte[] decMsg;
        try {
            decMsg = cipher.doFinal(encMsg);
        } catch (Exception e) {
            e.printStackTrace();
            throw new KFTCBioOpenExceptionCrypto("RSA Decryption Fail");
        }

        return decMsg;
    }

    /**
     * Runs in one call the same key setup as getRsaDecryptCipher followed by doFinal. A ciphertext
     * that does not match the key or padding ends up as a generic decryption failure.
     */
    public static byte[] rsaDecrypt(byte[] privateKey, byte[] encMsg) throws KFTCBioOpenExceptionCrypto {

        Cipher cipher;
        Key key;
        byte[] decMsg;

        try {
            KFTCBioOpenDebug.printHex("rsaDecrypt encMsg", encMsg);
            PKCS8EncodedKeySpec pkcs8spec = new PKCS8EncodedKeySpec(privateKey);
            KeyFactory keyFact = java.security.KeyFactory.getInstance("RSA");
            key = keyFact.generatePrivate(pkcs8spec);
            cipher = javax.crypto.Cipher.getInstance("RSA/None/OAEPpadding");
            KFTCBioOpenDebug.print("RSA Cipher : " + cipher.getProvider());
            cipher.init(Cipher.DECRYPT_MODE, key);
            decMsg = cipher.doFinal(encMsg);
        } catch (NoSuchAlgorithmException e) {
            throw new KFTCBioOpenExceptionCrypto("RSA Decryption Fail");
        } catch (Exception e) {
            e.printStackTrace();
            throw new KFTCBioOpenExceptionCrypto("RSA Decryption Fail");
        }

        return decMsg;
    }

    /**
     * publicKeyByte must be an X.509 SubjectPublicKeyInfo encoding. The plaintext must fit the
     * OAEP limit, which depends on the key size and the digest, or doFinal fails and is reported
     * as an encryption failure.
     */
    public static byte[] rsaEncrypt(byte[] publicKeyByte, byte[] value) throws KFTCBioOpenExceptionCrypto {


        byte[] publicKeyEncMsg;

        try {
            X509EncodedKeySpec encPub = new X509EncodedKeySpec(publicKeyByte);
            KeyFactory keyFact = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFact.generatePublic(encPub);
            Cipher pubCipher = Cipher.getInstance("RSA/None/OAEPPadding");
            pubCipher.init(Cipher.ENCRYPT_MODE, pubKey);
            publicKeyEncMsg = pubCipher.doFinal(value);

        } catch (NoSuchAlgorithmException e) {
            throw new KFTCBioOpenExceptionCrypto("RSA Encryption Fail");
        } catch (Exception e) {
            throw new KFTCBioOpenExceptionCrypto("RSA Encryption Fail");
        }

        return publicKeyEncMsg;
    }

    /**
     * privateKeyStr is a hex-encoded PKCS#8 RSA key. What gets signed is the 64-character hex text
     * of SHA-256(regToken), not the raw 32 hash bytes, and SHA256withRSA/PSS hashes that text
     * again. A verifier must rebuild the same hex string.
     */
    public static String setReductionSignData(String privateKeyStr, String regToken) throws KFTCBioOpenExceptionCrypto {
        try {
            String regTokenHash = KFTCBioOpenUtil.hexEncode(KFTCBioOpenCrypto.sha256(regToken));
            if (regTokenHash == null) {
                throw new KFTCBioOpenExceptionCrypto("abbrSignData is null");
            }
            KFTCBioOpenDebug.print("signText hash : " + regTokenHash);

            byte[] privateKeyByte = KFTCBioOpenUtil.hexDecode(privateKeyStr);

            PKCS8EncodedKeySpec pkcs8spec = new PKCS8EncodedKeySpec(privateKeyByte);
            KeyFactory keyFact = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFact.generatePrivate(pkcs8spec);
            Signature sign = Signature.getInstance("SHA256withRSA/PSS");
            sign.initSign(key);
            // The hex text is pure ASCII, so the default charset used by getBytes does not change
            // the signed bytes.
            sign.update(regTokenHash.getBytes());
            return KFTCBioOpenUtil.hexEncode(sign.sign());
        } catch (NoSuchAlgorithmException e) {
            throw new KFTCBioOpenExceptionCrypto(e.getMessage());
        } catch (InvalidKeySpecException e) {
            throw new KFTCBioOpenExceptionCrypto(e.getMessage());
        } catch (InvalidKeyException e) {
            throw new KFTCBioOpenExceptionCrypto(e.getMessage());
        } catch (SignatureException e) {
            throw new KFTCBioOpenExceptionCrypto(e.getMessage());
        } catch (KFTCBioOpenException e) {
            throw new KFTCBioOpenExceptionCrypto(e.getMessage());
        }
    }

    /**
     * sign must already have been through initSign with the private key. After sign() the
     * Signature resets, so the same instance can sign the next token.
     */
    public static String setReductionSignData(Signature sign, String regToken) throws KFTCBioOpenExceptionCrypto {

        try {
            String regTokenHash = KFTCBioOpenUtil.hexEncode(KFTCBioOpenCrypto.sha256(regToken));
            if (regTokenHash == null) {
                throw new KFTCBioOpenExceptionCrypto("abbrSignData is null");
            }
            sign.update(regTokenHash.getBytes());
            return KFTCBioOpenUtil.hexEncode(sign.sign());

        } catch (KFTCBioOpenException e) {
            e.printStackTrace();
            throw new KFTCBioOpenExceptionCrypto(e.getMessage());
        } catch (SignatureException e) {
            e.printStackTrace();
            throw new KFTCBioOpenExceptionCrypto(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new KFTCBioOpenExceptionCrypto(e.getMessage());
        }
    }

    /**
     * The string is converted with the platform default charset, so non-ASCII input hashes
     * differently under different defaults.
     */
    public static byte[] sha1(String strToSHA1) throws KFTCBioOpenException {
        return sha1(strToSHA1.getBytes());
    }

    public static byte[] sha1(byte[] bytesToSHA1) throws KFTCBioOpenException {

        byte[] hashByte;

        if (bytesToSHA1 == null) {
            throw new KFTCBioOpenException("Input is null");
        }

        try {
            // "SHA" is the standard algorithm name for SHA-1, which produces a 20-byte digest.
            MessageDigest hash = MessageDigest.getInstance("SHA");
            hashByte = hash.digest(bytesToSHA1);
        } catch (NoSuchAlgorithmException e) {
            throw new KFTCBioOpenException("SHA-1 Fail : No such Algorithm");
        }

        return hashByte;
    }

    /**
     * Uses the default charset, like sha1(String). A null string throws NullPointerException
     * before reaching the null check below.
     */
    public static byte[] sha256(String strToSHA256) throws KFTCBioOpenException {
        return sha256(strToSHA256.getBytes());
    }

    public static byte[] sha256(byte[] bytesToSHA256) throws KFTCBioOpenException {

        byte[] hashByte;

        if (bytesToSHA256 == null) {
            throw new KFTCBioOpenException("Input is null");
        }

        try {
            // SHA-256 always returns 32 bytes, which keeps index 21 used by generateOTP within
            // range.
            MessageDigest hash = MessageDigest.getInstance("SHA-256");
            hashByte = hash.digest(bytesToSHA256);
        } catch (NoSuchAlgorithmException e) {
            throw new KFTCBioOpenException("SHA-256 Fail : No such Algorithm");
        }
        return hashByte;
    }
}
