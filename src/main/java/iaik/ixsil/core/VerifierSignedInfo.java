package iaik.ixsil.core;

import iaik.ixsil.algorithms.CanonicalizationAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;

import java.io.InputStream;

/**
 * The SignedInfo of a signature being verified.
 */
public interface VerifierSignedInfo {

    CanonicalizationAlgorithm getCanonicalizationAlgorithm();

    SignatureAlgorithm getSignatureAlgorithm();

    String getId();

    /**
     * Returns the references, or null if there are none.
     */
    VerifierReference[] getVerifierReferences();

    /**
     * Sets the data of the reference without URI.
     */
    void setRawData(InputStream data);
}
