package app.json;

import java.io.IOException;

/**
 * Converts Java objects to and from JSON.
 */
public abstract class TypeAdapter<T> {
  /**
   * Writes one JSON value for {@code value}.
   *
   * @param out the stream to write JSON to.
   * @param value the Java object to convert. May be null.
   */
  public abstract void write(j3.c_2 out, T value) throws IOException;

  /**
   * Reads one JSON value and converts it to a Java object. Returns the converted object.
   *
   * @return the converted Java object. May be null.
   */
  public abstract T read(j3.a_2 in);

  /**
   * Converts {@code value} to a JSON tree and returns the result.
   */
  public final JsonElement toJsonTree(T value) {
    try {
      // The tree is taken from the writer with a0() only after write has emitted the whole value.
      com.google.gson.internal.bind.b_2 jsonWriter = new com.google.gson.internal.bind.b_2();
      write(jsonWriter, value);
      return jsonWriter.a0();
    } catch (IOException e) {
      // Rethrown unchecked so callers of toJsonTree need not handle IOException.
      throw new JsonIOException(e);
    }
  }

  /**
   * Returns an adapter that writes and reads JSON null for null values and
   * hands everything else to this adapter.
   */
  public final TypeAdapter<T> nullSafe() {
    // Null values never reach this adapter's write; when Y() reports NULL, U() is called and null
    // is returned without calling this adapter's read.
    return new TypeAdapter<T>() {
      @Override
      public void write(j3.c_2 out, T value) throws IOException {
        if (value == null) {
          out.N();
        } else {
          TypeAdapter.this.write(out, value);
        }
      }

      @Override
      public T read(j3.a_2 reader) {
        if (reader.Y() == j3.b_2.NULL) {
          reader.U();
          return null;
        }
        return TypeAdapter.this.read(reader);
      }
    };
  }

}
