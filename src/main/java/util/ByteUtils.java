/*
 * Gives "null" for null; otherwise the length in brackets, then HexUtil's encoding.
 */
package util;

import codec.HexUtil;

/** Debug text of byte arrays. */
public class ByteUtils {
    public static String format(byte[] data) {
        return data == null ? "null" : "[" + data.length + "] " + HexUtil.encode(data);
    }
}
