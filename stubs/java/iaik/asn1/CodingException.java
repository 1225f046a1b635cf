/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1;

public class CodingException extends Exception {

    public CodingException(String message) {
        super(message);
    }
}
