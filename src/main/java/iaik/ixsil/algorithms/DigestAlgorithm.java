package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.security.MessageDigest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SHA-1.
 */
public class DigestAlgorithm {

    /**
     * The URI of the algorithm.
     */
    public static final String ALGORITHM = 
        "http://www.w3.org/2000/09/xmldsig#sha1";

    /**
     * Creates the DigestMethod element for this algorithm.
     */
    public Element toElement(Document doc) {
        Element elem = doc.createElementNS(
            "http://www.w3.org/2000/09/xmldsig#", "dsig:DigestMethod");
        elem.setAttributeNS(null, "Algorithm", ALGORITHM);
        return elem;
    }

    /**
     * Computes the digest of data.
     * @exception AlgorithmException if the JDK offers no SHA-1
     */
    public byte[] digest(byte[] data) throws AlgorithmException {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new AlgorithmException("DigestAlgorithm.01", e);
        }
    }
}
