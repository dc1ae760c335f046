// Stand-in for the JSON library's stream writer (obfuscated name kept): gson's JsonWriter, N() writes null.
package j3;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

public class c_2 extends JsonWriter {
    public c_2(Writer out) {
        super(out);
    }

    public c_2 N() throws IOException {
        nullValue();
        return this;
    }
}
