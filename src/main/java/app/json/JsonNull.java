/*
 * Single JSON null node. The private constructor leaves INSTANCE as the only object, and equals
 * accepts any JsonNull, which matches its fixed hash.
 */
package app.json;

/** The JSON null value. */
public final class JsonNull extends JsonElement {
    public static final JsonNull INSTANCE = new JsonNull();

    private JsonNull() {
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JsonNull;
    }

    @Override
    public int hashCode() {
        return JsonNull.class.hashCode();
    }
}
