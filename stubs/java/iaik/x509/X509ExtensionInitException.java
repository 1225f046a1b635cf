/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509;

public class X509ExtensionInitException extends Exception {

    public X509ExtensionInitException(String message) {
        super(message);
    }
}
