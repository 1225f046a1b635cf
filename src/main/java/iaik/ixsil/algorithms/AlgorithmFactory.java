package iaik.ixsil.algorithms;

import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.util.URI;

/**
 * Creates the algorithms named by their URIs.
 */
public class AlgorithmFactory {

    /**
     * Returns a factory.
     */
    public static AlgorithmFactory createFactory() {
        return new AlgorithmFactory();
    }

    /**
     * @exception AlgorithmException AlgorithmFactory.01 if the algorithm
     * is not supported
     */
    public CanonicalizationAlgorithm createCanonicalizationAlgorithm(URI uri)
                                            throws AlgorithmException {
        check(uri, CanonicalizationAlgorithm.ALGORITHM);
        return new CanonicalizationAlgorithm();
    }

    /**
     * @exception AlgorithmException AlgorithmFactory.01 if the algorithm
     * is not supported
     */
    public SignatureAlgorithm createSignatureAlgorithm(URI uri)
                                            throws AlgorithmException {
        check(uri, SignatureAlgorithm.ALGORITHM);
        return new SignatureAlgorithm();
    }

    /**
     * @exception AlgorithmException AlgorithmFactory.01 if the algorithm
     * is not supported
     */
    public DigestAlgorithm createDigestAlgorithm(URI uri)
                                            throws AlgorithmException {
        check(uri, DigestAlgorithm.ALGORITHM);
        return new DigestAlgorithm();
    }

    private static void check(URI uri, String supported) 
                                            throws AlgorithmException {
        if (!supported.equals(uri.toString())) {
            throw new AlgorithmException("AlgorithmFactory.01");
        }
    }
}
