/*
 * Uses java.util.Base64's basic alphabet in both directions.
 */
package com.nortevia.xecure.yessign;

/** Standard Base64 without line breaks, as the trusted-app list and its signature are written. */
public class Base64 {
    public static String encodeToString(byte[] data) {
        // The output is padded and has no line breaks.
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** Throws IllegalArgumentException for text that is not Base64 (white space is ignored). */
    public static byte[] decode(String text) {
        // A null text throws NullPointerException before decoding starts.
        return java.util.Base64.getDecoder().decode(text.replaceAll("\\s", ""));
    }
}
