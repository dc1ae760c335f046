// Stands in for the antivirus vendor's client SDK (its Base64 codec), over java.util.Base64.
package com.telsarix.v3mobileplus.interfaces.parser;

public class Base64 {
    public static final int NO_WRAP = 2;

    /** Accepts input with or without '=' padding. */
    public static byte[] decode(String str, int flags) {
        return java.util.Base64.getDecoder().decode(str);
    }

    public static byte[] encode(byte[] input, int flags) {
        return java.util.Base64.getEncoder().encode(input);
    }
}
