/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.utils;

/** Class loading and Base64 helpers. */
public class Util {

    public static Class loadClass(String className, boolean initialize) {
        try {
            return Class.forName(className, initialize, Util.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(className);
        }
    }

    /** Base64 without line breaks. */
    public static byte[] Base64Encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] Base64Decode(byte[] data) throws Base64Exception {
        try {
            return java.util.Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new Base64Exception(e.getMessage());
        }
    }
}
