package iaik.ixsil.exceptions;

/**
 * Unchecked error of the signature classes; the message is the error code,
 * such as IXSILRuntime.01.
 */
public class IXSILRuntimeException extends RuntimeException {

    public IXSILRuntimeException(String code, Throwable cause) {
        super(code, cause);
    }
}
