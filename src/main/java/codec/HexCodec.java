/*
 * Adds normalize to the inherited encode and decode, e.g. null gives "" and " 0A " gives "0A".
 */
package codec;

/** HexUtil under the name DeviceUuid uses, with its null-safe trim. */
public class HexCodec extends HexUtil {
    /** null becomes "", anything else is trimmed. */
    public static String normalize(String value) {
        return value == null ? "" : value.trim();
    }
}
