/*
 * A subtype of PatternNotFoundException, so a handler for that type also receives it.
 */
package patternerror;

/** The pattern key of an alias is missing, i.e. no pattern is registered there. */
public class KeyMissingException extends PatternNotFoundException {
    public KeyMissingException(String message) {
        super(message);
    }
}
