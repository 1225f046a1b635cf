package iaik.ixsil.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helper methods for argument checks and streams.
 */
public class Utils {

    /**
     * Refuses a null argument.
     * @param arg the argument
     * @param name the name of the argument
     * @exception IllegalArgumentException if arg is null
     */
    public static void checkArgForNull(Object arg, String name) {
        if (arg == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    /**
     * Refuses an argument for which the condition holds.
     * @param name the name of the argument
     * @param condition true if the argument is wrong
     * @exception IllegalArgumentException if condition is true
     */
    public static void checkArgForCondition(String name, boolean condition) {
        if (condition) {
            throw new IllegalArgumentException(name + " is not valid");
        }
    }

    /**
     * Reads a stream to its end and closes it.
     * @param in the stream
     * @return the bytes read
     */
    public static byte[] readFromInputStream(InputStream in) 
                                                throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
