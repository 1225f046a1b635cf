/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.security.random;

public class RandomException extends RuntimeException {

    public RandomException(String message) {
        super(message);
    }
}
