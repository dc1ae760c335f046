/*
 * Unchecked wrapper that carries a stream failure as its cause.
 */
package app.json;

/** A JSON read or write failed on its stream. */
public final class JsonIOException extends RuntimeException {
    public JsonIOException(Throwable cause) {
        super(cause);
    }
}
