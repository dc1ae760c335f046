/*
 * Checked exception carrying only a message; it is unrelated to PatternNotFoundException, so it
 * must be caught separately.
 */
package patternerror;

/** The drawn pattern does not match the registered one. */
public class PatternMismatchException extends Exception {
    public PatternMismatchException(String message) {
        super(message);
    }
}
