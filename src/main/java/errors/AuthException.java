package errors;

/** Invalid request to the pattern SDK (bad parameters, a task the service cannot take). */
public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
