package errors;

public class InvalidStateException extends Exception {
    public InvalidStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
