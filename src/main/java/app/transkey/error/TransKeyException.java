/*
 * Checked exception that carries only a message string.
 */
package app.transkey.error;

public class TransKeyException extends Exception {
    public TransKeyException(String message) {
        super(message);
    }
}
