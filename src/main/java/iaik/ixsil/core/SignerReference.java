package iaik.ixsil.core;

import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.util.URI;

/**
 * A reference of a signature being created. A reference without URI gets
 * its data from SignerSignedInfo.setRawData.
 */
public interface SignerReference {

    /**
     * Sets the URI: #id for an element of the signature document, any
     * other for data resolved against the base URI, null for none.
     */
    void setURI(URI uri);

    /**
     * Sets the Id attribute, or removes it if id is null.
     */
    void setId(String id);

    void setDigestAlgorithm(DigestAlgorithm alg);
}
