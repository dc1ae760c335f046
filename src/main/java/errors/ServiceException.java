package errors;

/** A pattern SDK service (key store, cipher, device id) failed to do its work. */
public class ServiceException extends RuntimeException {
    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
