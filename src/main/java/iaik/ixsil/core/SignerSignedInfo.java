package iaik.ixsil.core;

import iaik.ixsil.algorithms.CanonicalizationAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.SignedInfoException;

import java.io.InputStream;

/**
 * The SignedInfo of a signature being created.
 */
public interface SignerSignedInfo {

    /**
     * Sets the canonicalization algorithm, ahead of the SignatureMethod and
     * the references.
     * @exception SignedInfoException SignedInfo.04 if its element cannot
     * be created
     */
    void setCanonicalizationAlgorithm(CanonicalizationAlgorithm alg) 
                                            throws SignedInfoException;

    /**
     * Sets the signature algorithm, ahead of the references.
     * @exception SignedInfoException SignedInfo.03 if its element cannot
     * be created
     */
    void setSignatureAlgorithm(SignatureAlgorithm alg) 
                                            throws SignedInfoException;

    CanonicalizationAlgorithm getCanonicalizationAlgorithm();

    SignatureAlgorithm getSignatureAlgorithm();

    /**
     * Sets the Id attribute, or removes it if id is null.
     */
    void setId(String id);

    String getId();

    /**
     * Creates a reference, to be filled and then added.
     */
    SignerReference createReference();

    /**
     * Adds a reference created by createReference.
     * @return the reference, or null if it was added already
     * @exception SignedInfoException SignedInfo.02 if it is a second
     * reference without URI
     */
    SignerReference addReference(SignerReference ref) 
                                            throws SignedInfoException;

    /**
     * Removes a reference.
     * @return the reference, or null if it was not added
     */
    SignerReference removeReference(SignerReference ref);

    SignerReference[] getSignerReferences();

    /**
     * Sets the data of the reference without URI.
     */
    void setRawData(InputStream data);
}
