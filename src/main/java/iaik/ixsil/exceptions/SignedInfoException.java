package iaik.ixsil.exceptions;

/**
 * Thrown by SignedInfo; the message is the error code, such as SignedInfo.01.
 */
public class SignedInfoException extends Exception {

    public SignedInfoException(String code) {
        super(code);
    }

    public SignedInfoException(String code, Throwable cause) {
        super(code, cause);
    }
}
