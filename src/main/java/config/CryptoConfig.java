package config;

/** Algorithm of the pattern SDK's secret keys. */
public class CryptoConfig {
    public static String algorithm() {
        return "AES";
    }

    public static String transformation() {
        return "AES/CBC/PKCS5Padding";
    }
}
