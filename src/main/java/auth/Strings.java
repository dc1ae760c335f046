/*
 * Holds one static pass-through method named decrypt; the private constructor keeps the class from
 * being instantiated.
 */
package auth;

/**
 * Where the fingerprint SDK's texts were hidden (their encoded arguments are blank in the sources).
 * It decodes nothing and holds no text: it hands back what it is given, so every hidden text stays
 * empty and the fingerprint jobs that depend on them do not work (see the README).
 */
public final class Strings {
    private Strings() {
    }

    public static String decrypt(String hidden) {
        return hidden;
    }
}
