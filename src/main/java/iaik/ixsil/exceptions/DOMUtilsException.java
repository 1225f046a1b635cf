package iaik.ixsil.exceptions;

/**
 * Thrown by DOMUtils; the message is the error code, such as DOMUtils.01.
 */
public class DOMUtilsException extends Exception {

    public DOMUtilsException(String code) {
        super(code);
    }

    public DOMUtilsException(String code, Throwable cause) {
        super(code, cause);
    }
}
