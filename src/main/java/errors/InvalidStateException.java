package errors;

/** The task service is not in a state to take a task (its queue refused it). */
public class InvalidStateException extends Exception {
    public InvalidStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
