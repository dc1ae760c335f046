/*
 * Type tests for JSON nodes, answered by instanceof against the two subclasses, so subclasses need
 * not override them.
 */
package app.json;

/** A node of a JSON tree: a {@link JsonPrimitive} or {@link JsonNull}. */
public abstract class JsonElement {
    public boolean isJsonPrimitive() {
        return this instanceof JsonPrimitive;
    }

    public boolean isJsonNull() {
        return this instanceof JsonNull;
    }
}
