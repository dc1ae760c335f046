// Stand-in for the secure keypad's native core library (the JNI part behind XKCoreWrapperToJni):
// it hands out fresh random key tokens per session, maps typed tokens back to characters, and
// encrypts typed data in the shared form of securekey.SecureInput.
package xkcore;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import securekey.SecureInput;

public final class KeypadCore {
    /** Keys of "qwertysmart" in index order: digits as on the keypad, letters, upper case, symbols, space. */
    static final String QWERTY = "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"
            + "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~ ";
    static final String NUMBER = "0123456789";
    /** Separator of the labels from getIndexText (labels may contain ','). */
    static final String LABEL_SEPARATOR = "\n";
    static final int E2E_SECONDS = 300;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Per session: token -> character of the last index made. */
    private static final Map<String, Map<Integer, Character>> TABLES = new ConcurrentHashMap<>();
    private static final Map<String, String> INDEXES = new ConcurrentHashMap<>();
    private static volatile boolean initialized;

    private KeypadCore() {
    }

    public static void initialize() {
        RANDOM.nextInt();
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    private static String keys(String keypadType) {
        return "number".equals(keypadType) || "numberRandom".equals(keypadType) ? NUMBER : QWERTY;
    }

    /** Fresh distinct random tokens for every key of the type, remembered for the session. */
    public static String makeIndex(String sessionID, String keypadType) {
        String keys = keys(keypadType);
        Map<Integer, Character> table = new HashMap<>();
        Set<Integer> used = new HashSet<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length(); i++) {
            int token;
            do {
                token = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            } while (!used.add(token));
            table.put(token, keys.charAt(i));
            if (i > 0) {
                sb.append(',');
            }
            sb.append(token);
        }
        TABLES.put(sessionID, table);
        INDEXES.put(sessionID, sb.toString());
        return sb.toString();
    }

    public static String getIndex(String sessionID) {
        return INDEXES.get(sessionID);
    }

    public static String getIndexText(String keypadType) {
        String keys = keys(keypadType);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length(); i++) {
            if (i > 0) {
                sb.append(LABEL_SEPARATOR);
            }
            sb.append(keys.charAt(i) == ' ' ? "space" : String.valueOf(keys.charAt(i)));
        }
        return sb.toString();
    }

    /** The characters of "t1,t2,..." typed in the session; null if a token is not the session's. */
    public static String unpack(String sessionID, String tokens) {
        if (tokens == null || tokens.isEmpty()) {
            return "";
        }
        Map<Integer, Character> table = TABLES.get(sessionID);
        if (table == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String t : tokens.split(",")) {
            Character c;
            try {
                c = table.get(Integer.parseInt(t.trim()));
            } catch (NumberFormatException e) {
                return null;
            }
            if (c == null) {
                return null;
            }
            sb.append(c.charValue());
        }
        return sb.toString();
    }

    public static byte[] unpackBytes(String sessionID, String tokens) {
        String plain = unpack(sessionID, tokens);
        return plain == null ? null : plain.getBytes(StandardCharsets.UTF_8);
    }

    /** SecureInput form under the caller's random; "" when nothing (valid) was typed. */
    public static String encrypt(String sessionID, String tokens, byte[] random) {
        String plain = unpack(sessionID, tokens);
        if (plain == null || plain.isEmpty() || random == null) {
            return "";
        }
        return SecureInput.encrypt(random, plain.getBytes(StandardCharsets.UTF_8));
    }

    /** RSA-OAEP to the X.509 public key, Base64. */
    public static String encryptExternal(String sessionID, String tokens, byte[] publicKey) {
        String plain = unpack(sessionID, tokens);
        if (plain == null || publicKey == null) {
            return null;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
            Cipher c = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /** "sessionID|index|token|seconds" for a new 8-digit E2E session (sid: the server's request, unused here). */
    public static String makeIndexE2E(String keypadType, String sid) {
        String session = String.format("%08d", 1 + RANDOM.nextInt(99999999));
        String index = makeIndex(session, keypadType);
        byte[] token = new byte[16];
        RANDOM.nextBytes(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : token) {
            hex.append(String.format("%02x", b));
        }
        return session + "|" + index + "|" + hex + "|" + E2E_SECONDS;
    }
}
