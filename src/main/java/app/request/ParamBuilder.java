/*
 * Collects string and int entries into one JSONObject and renders it in toString; a repeated key
 * keeps the last value.
 */
package app.request;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the JSON object text that the app hands to the page. */
public class ParamBuilder {
    private final JSONObject json = new JSONObject();

    public ParamBuilder putString(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // A JSONException here comes from a null key. It is rethrown unchecked so the call
            // chain needs no try block.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public ParamBuilder putNumber(String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
