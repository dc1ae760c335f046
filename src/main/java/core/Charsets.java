package core;

import java.nio.charset.Charset;

import common.CharsetConfig;

/** The SDK charset (common.CharsetConfig) as a Charset. */
public class Charsets {
    public static Charset getCharset() {
        return Charset.forName(CharsetConfig.charset());
    }
}
