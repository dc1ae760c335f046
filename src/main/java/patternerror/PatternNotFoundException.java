/*
 * Checked exception with a message; KeyMissingException narrows it to the case of a missing key.
 */
package patternerror;

/** No pattern is registered for the alias. */
public class PatternNotFoundException extends Exception {
    public PatternNotFoundException(String message) {
        super(message);
    }
}
