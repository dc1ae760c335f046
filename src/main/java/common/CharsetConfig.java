package common;

/** Charset name of the pattern SDK's byte/string conversions. */
public class CharsetConfig {
    public static String charset() {
        return "UTF-8";
    }
}
