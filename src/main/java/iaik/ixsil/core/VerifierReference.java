package iaik.ixsil.core;

import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.util.URI;

/**
 * A reference of a signature being verified.
 */
public interface VerifierReference {

    URI getURI();

    /**
     * Recomputes the digest of the referenced data.
     * @return whether it equals the DigestValue
     * @exception ReferenceException Reference.02 if the data cannot be
     * got or digested
     */
    boolean verify() throws ReferenceException;
}
