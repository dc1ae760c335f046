/*
 * Writes two upper-case characters per byte; decoding accepts either case through Character.digit.
 */
package codec;

/** Upper-case hex encoding of byte arrays. */
public class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] data) {
        if (data == null) return null;
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // & 0x0f drops the sign bits: byte 0xAB is -85, >> 4 gives -6, and masking leaves 0xA,
            // so the pair is "AB".
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    public static byte[] decode(String hex) {
        if (hex == null) return null;
        if (hex.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(i * 2), 16), lo = Character.digit(hex.charAt(i * 2 + 1), 16);
            // A bad character throws with its index, e.g. "0G" fails at 0, while null input gives
            // null.
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not a hex digit at " + i * 2);
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
