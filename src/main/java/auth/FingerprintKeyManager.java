/*
 * Loads the AndroidKeyStore once per instance and works on the entry whose alias is the
 * authenticator's current transaction id, read again on every call. generateKey or
 * prepareRegistration creates the key, and the getters hand out a Signature or Cipher initialised
 * on it for a fingerprint CryptoObject. Because the keys require user authentication, those
 * objects work only after the sensor unlocks them.
 */
package auth;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import fingerprint.FingerprintAuthenticator;

/**
 * The fingerprint-bound keys, in the AndroidKeyStore under the authenticator's transaction id: an RSA
 * pair (API 24+: sign, verify) or an AES key (API 23 and below: register, authenticate).
 */
public class FingerprintKeyManager {
    private static final String STORE = "AndroidKeyStore";
    private final KeyStore keyStore;

    public FingerprintKeyManager() throws FingerprintException {
        keyStore = load();
    }

    private static KeyStore load() throws FingerprintException {
        try {
            KeyStore ks = KeyStore.getInstance(STORE);
            // load(null) is how the AndroidKeyStore is opened; it takes no stream or password.
            ks.load(null);
            return ks;
        } catch (Exception e) {
            throw new FingerprintException(e);
        }
    }

    private static String alias() {
        return FingerprintAuthenticator.getTransactionId();
    }

    /**
     * Returns the key only if it exists and has the requested type. A missing entry (null) or one
     * of the other kind fails the isInstance test and becomes a FingerprintException.
     */
    private <T> T key(Class<T> type) throws FingerprintException {
        try {
            Object k = keyStore.getKey(alias(), null);
            if (!type.isInstance(k)) throw new KeyException("no key: " + alias());
            return type.cast(k);
        } catch (Exception e) {
            throw new FingerprintException(e);
        }
    }

    public void generateKey() throws FingerprintException {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, STORE);
            // Signing uses SHA-256 with PSS and decryption uses PKCS#1 v1.5 padding. Each use
            // requires user authentication, so the private key is usable only through a
            // fingerprint-unlocked object.
            g.initialize(new KeyGenParameterSpec.Builder(alias(), KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(2048)
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PSS)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setUserAuthenticationRequired(true)
                    .build());
            g.generateKeyPair();
        } catch (Exception e) {
            throw new FingerprintException(e);
        }
    }

    public PublicKey getPublicKey() throws FingerprintException {
        try {
            Certificate c = keyStore.getCertificate(alias());
            // The public half is read from the certificate that the keystore stores with the pair,
            // so no pair means no certificate.
            if (c == null) throw new KeyException("no key: " + alias());
            return c.getPublicKey();
        } catch (Exception e) {
            throw new FingerprintException(e);
        }
    }

    /** The signature that the fingerprint unlocks (SHA256withRSA/PSS, as the server checks it). */
    public Signature getSignature() throws FingerprintException {
        try {
            Signature s = Signature.getInstance("SHA256withRSA/PSS");
            s.initSign(key(PrivateKey.class));
            return s;
        } catch (FingerprintException e) {
            throw e;
        } catch (Exception e) {
            throw new FingerprintException(e);
        }
    }

    /** A decrypting cipher on the new private key: registration proves the fingerprint opens it. */
    public Cipher getVerifyCipher() throws FingerprintException {
        return cipher("RSA/ECB/PKCS1Padding", Cipher.DECRYPT_MODE, key(PrivateKey.class));
    }

    public void prepareRegistration() throws FingerprintException {
        try {
            KeyGenerator g = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, STORE);
            // Creates an AES key under the same alias, which replaces any RSA pair stored there,
            // since the keystore holds one entry per alias.
            g.init(new KeyGenParameterSpec.Builder(alias(), KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build());
            g.generateKey();
        } catch (Exception e) {
            throw new FingerprintException(e);
        }
    }

    public Cipher getRegistrationCipher() throws FingerprintException {
        return getAuthCipher();
    }

    public Cipher getAuthCipher() throws FingerprintException {
        // Encrypt mode without an IV lets the cipher choose a fresh one, which can be read
        // afterwards through getIV.
        return cipher("AES/CBC/PKCS7Padding", Cipher.ENCRYPT_MODE, key(SecretKey.class));
    }

    private static Cipher cipher(String transformation, int mode, java.security.Key key) throws FingerprintException {
        try {
            Cipher c = Cipher.getInstance(transformation);
            c.init(mode, key);
            return c;
        } catch (Exception e) {
            throw new FingerprintException(e);
        }
    }

    public static void deleteKey(String alias) throws FingerprintException {
        try {
            // Static, so it opens its own keystore and can remove any alias, not only the current
            // transaction's.
            load().deleteEntry(alias);
        } catch (Exception e) {
            throw new FingerprintException(e);
        }
    }
}
