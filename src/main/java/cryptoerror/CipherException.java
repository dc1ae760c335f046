package cryptoerror;

/** Encryption or decryption failed (wrong key, broken data). */
public class CipherException extends Exception {
    public CipherException(String message) {
        super(message);
    }
}
