package unnamed;

/**
 * Stand-in for the config service's body cipher. The cipher is not available, so the text passes
 * through unchanged.
 */
public class CryptoUtil {

    public static String encrypt(String text, String charset) {
        return text;
    }

    public static String decrypt(String text, String charset) {
        return text;
    }
}
