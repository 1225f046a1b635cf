package iaik.ixsil.core;

import iaik.ixsil.exceptions.SignatureHandlerException;
import iaik.ixsil.exceptions.SignedInfoException;
import iaik.ixsil.util.URI;

import java.io.InputStream;
import java.security.PrivateKey;

import org.w3c.dom.Document;

/**
 * Creates an XML signature: fill its SignedInfo, then sign. The Signature
 * element is appended to the document element of the signature document,
 * or is the document element of a document created from scratch.
 */
public class Signer extends AbstractSignatureHandler {

    /**
     * The Signature element being created.
     */
    protected Signature signature_;

    /**
     * Creates a signer with a new signature document.
     * @param baseURI the absolute base URI of the signature document
     */
    public Signer(URI baseURI) throws SignatureHandlerException {
        super(baseURI);
        init();
    }

    /**
     * Creates a signer adding the signature to a document.
     * @param baseURI the absolute base URI of the document
     */
    public Signer(Document doc, URI baseURI) 
                                        throws SignatureHandlerException {
        super(doc, baseURI);
        init();
    }

    /**
     * Creates a signer adding the signature to a parsed document.
     * @param baseURI the absolute base URI of the document
     */
    public Signer(InputStream in, URI baseURI) 
                                        throws SignatureHandlerException {
        super(in, baseURI);
        init();
    }

    private void init() throws SignatureHandlerException {
        useCase_ = SIGNING_;
        try {
            signature_ = new Signature(signatureDocOM_, 
                                       uriResolverParameters_);
        } catch (SignedInfoException e) {
            throw new SignatureHandlerException("SignatureHandler.03", e);
        }
    }

    public SignerSignedInfo getSignedInfo() {
        return signature_.signedInfo_;
    }

    /**
     * Returns the signature document.
     */
    public Document getDocument() {
        return signatureDocOM_;
    }

    /**
     * Computes the digests of the references and the signature value.
     * @param key the private key of the signer
     * @exception SignatureHandlerException SignatureHandler.04 if an
     * algorithm is missing, a reference cannot be digested or the key
     * cannot sign
     */
    public void sign(PrivateKey key) throws SignatureHandlerException {
        try {
            signature_.sign(key);
        } catch (Exception e) {
            throw new SignatureHandlerException("SignatureHandler.04", e);
        }
    }
}
