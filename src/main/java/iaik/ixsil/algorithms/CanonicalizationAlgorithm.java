package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;

import java.io.ByteArrayOutputStream;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Canonical XML 1.0 (inclusive, without comments).
 */
public class CanonicalizationAlgorithm {

    /**
     * The URI of the algorithm.
     */
    public static final String ALGORITHM = 
        "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

    static {
        Init.init();
    }

    /**
     * Creates the CanonicalizationMethod element for this algorithm.
     */
    public Element toElement(Document doc) throws AlgorithmException {
        Element elem = doc.createElementNS(
            "http://www.w3.org/2000/09/xmldsig#", 
            "dsig:CanonicalizationMethod");
        elem.setAttributeNS(null, "Algorithm", ALGORITHM);
        return elem;
    }

    /**
     * Reads the parameters from the CanonicalizationMethod element; this
     * algorithm has none.
     */
    public void setParameters(Element elem) {
    }

    /**
     * Canonicalizes a node and its descendants.
     * @return the canonical form, UTF-8 encoded
     * @exception AlgorithmException if canonicalization fails
     */
    public byte[] canonicalize(Node node) throws AlgorithmException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Canonicalizer.getInstance(
                Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS
                ).canonicalizeSubtree(node, out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new AlgorithmException("CanonicalizationAlgorithm.01", e);
        }
    }
}
