package iaik.ixsil.exceptions;

/**
 * Thrown by SignatureHandler; the message is the error code, such as SignatureHandler.01.
 */
public class SignatureHandlerException extends Exception {

    public SignatureHandlerException(String code, Throwable cause) {
        super(code, cause);
    }
}
