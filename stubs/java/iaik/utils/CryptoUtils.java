/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.utils;

/** Byte block helpers. */
public class CryptoUtils {

    public static boolean equalsBlock(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }
}
