package iaik.ixsil.exceptions;

/**
 * Thrown by Algorithm; the message is the error code, such as Algorithm.01.
 */
public class AlgorithmException extends Exception {

    public AlgorithmException(String code) {
        super(code);
    }

    public AlgorithmException(String code, Throwable cause) {
        super(code, cause);
    }
}
