/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.utils;

public class Base64Exception extends Exception {

    public Base64Exception(String message) {
        super(message);
    }
}
