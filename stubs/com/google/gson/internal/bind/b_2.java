// Stand-in for the JSON library's tree writer (obfuscated name kept): collects one written value as
// an app.json tree element (primitives and null; the project has no array/object elements).
package com.google.gson.internal.bind;

import java.io.IOException;
import java.io.Writer;

import app.json.JsonElement;
import app.json.JsonNull;
import app.json.JsonPrimitive;

public final class b_2 extends j3.c_2 {
    private static final Writer UNWRITABLE = new Writer() {
        @Override
        public void write(char[] buffer, int offset, int count) {
            throw new AssertionError();
        }

        @Override
        public void flush() {
            throw new AssertionError();
        }

        @Override
        public void close() {
        }
    };

    private JsonElement product;

    public b_2() {
        super(UNWRITABLE);
    }

    /** The value written so far. */
    public JsonElement a0() {
        if (product == null) {
            throw new IllegalStateException("nothing written");
        }
        return product;
    }

    private b_2 put(JsonElement value) {
        if (product != null) {
            throw new IllegalStateException("only one value can be written");
        }
        product = value;
        return this;
    }

    @Override
    public b_2 beginArray() {
        throw new UnsupportedOperationException("arrays are not supported");
    }

    @Override
    public b_2 beginObject() {
        throw new UnsupportedOperationException("objects are not supported");
    }

    @Override
    public b_2 value(String value) {
        return value == null ? nullValue() : put(new JsonPrimitive(value));
    }

    @Override
    public b_2 value(boolean value) {
        return put(new JsonPrimitive(value));
    }

    @Override
    public b_2 value(Boolean value) {
        return value == null ? nullValue() : put(new JsonPrimitive(value));
    }

    @Override
    public b_2 value(double value) {
        return put(new JsonPrimitive(value));
    }

    @Override
    public b_2 value(long value) {
        return put(new JsonPrimitive(value));
    }

    @Override
    public b_2 value(Number value) {
        return value == null ? nullValue() : put(new JsonPrimitive(value));
    }

    @Override
    public b_2 nullValue() {
        return put(JsonNull.INSTANCE);
    }

    @Override
    public void flush() throws IOException {
    }
}
