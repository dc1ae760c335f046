// Stand-in for the JSON library's stream reader (obfuscated name kept): gson's JsonReader, with
// peek (Y) and nextNull (U) reporting stream errors unchecked.
package j3;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

public class a_2 extends JsonReader {
    public a_2(Reader in) {
        super(in);
    }

    public b_2 Y() {
        try {
            return b_2.valueOf(peek().name());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void U() {
        try {
            nextNull();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
