package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * RSA with SHA-1 (PKCS #1 v1.5).
 */
public class SignatureAlgorithm {

    /**
     * The URI of the algorithm.
     */
    public static final String ALGORITHM = 
        "http://www.w3.org/2000/09/xmldsig#rsa-sha1";

    /**
     * Creates the SignatureMethod element for this algorithm.
     */
    public Element toElement(Document doc) throws AlgorithmException {
        Element elem = doc.createElementNS(
            "http://www.w3.org/2000/09/xmldsig#", "dsig:SignatureMethod");
        elem.setAttributeNS(null, "Algorithm", ALGORITHM);
        return elem;
    }

    /**
     * Reads the parameters from the SignatureMethod element; this
     * algorithm has none.
     */
    public void setParameters(Element elem) {
    }

    /**
     * Signs data.
     * @return the signature value
     * @exception AlgorithmException if the key is not fit for signing
     */
    public byte[] sign(byte[] data, PrivateKey key) 
                                            throws AlgorithmException {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initSign(key);
            sig.update(data);
            return sig.sign();
        } catch (Exception e) {
            throw new AlgorithmException("SignatureAlgorithm.01", e);
        }
    }

    /**
     * Checks a signature value.
     * @return whether the value is a signature of data by key
     * @exception AlgorithmException if the key is not fit for verifying
     */
    public boolean verify(byte[] data, byte[] value, PublicKey key) 
                                            throws AlgorithmException {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(data);
            return sig.verify(value);
        } catch (Exception e) {
            throw new AlgorithmException("SignatureAlgorithm.02", e);
        }
    }
}
