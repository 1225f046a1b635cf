/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.security.random;

import java.security.SecureRandomSpi;

/** Base of the provider's random number generators. */
public abstract class SecRandom extends SecureRandomSpi {
}
