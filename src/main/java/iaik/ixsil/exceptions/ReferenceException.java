package iaik.ixsil.exceptions;

/**
 * Thrown by Reference; the message is the error code, such as Reference.01.
 */
public class ReferenceException extends Exception {

    public ReferenceException(String code, Throwable cause) {
        super(code, cause);
    }
}
