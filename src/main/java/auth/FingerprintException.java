/*
 * The cause must be non-null, because the constructor reads its message.
 */
package auth;

/** A key store failure of the fingerprint SDK; it always carries its cause. */
public class FingerprintException extends Exception {
    public FingerprintException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
