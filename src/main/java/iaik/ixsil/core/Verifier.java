package iaik.ixsil.core;

import iaik.ixsil.exceptions.SignatureHandlerException;
import iaik.ixsil.util.URI;

import java.io.InputStream;
import java.security.PublicKey;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Verifies the first XML signature of a signature document.
 */
public class Verifier extends AbstractSignatureHandler {

    /**
     * The Signature element being verified.
     */
    protected Signature signature_;

    /**
     * Creates a verifier for a document.
     * @param baseURI the absolute base URI of the document
     * @exception SignatureHandlerException SignatureHandler.03 if the
     * document holds no readable signature
     */
    public Verifier(Document doc, URI baseURI) 
                                        throws SignatureHandlerException {
        super(doc, baseURI);
        init();
    }

    /**
     * Creates a verifier for a parsed document.
     * @param baseURI the absolute base URI of the document
     * @exception SignatureHandlerException SignatureHandler.02 if the
     * stream cannot be parsed, SignatureHandler.03 if it holds no readable
     * signature
     */
    public Verifier(InputStream in, URI baseURI) 
                                        throws SignatureHandlerException {
        super(in, baseURI);
        init();
    }

    private void init() throws SignatureHandlerException {
        useCase_ = VERIFYING_;
        try {
            signature_ = new Signature(
                (Element)signatureDocOM_.getElementsByTagNameNS(
                    "http://www.w3.org/2000/09/xmldsig#", "Signature"
                    ).item(0),
                uriResolverParameters_);
        } catch (Exception e) {
            throw new SignatureHandlerException("SignatureHandler.03", e);
        }
    }

    public VerifierSignedInfo getSignedInfo() {
        return signature_.signedInfo_;
    }

    /**
     * Checks the digests of the references and the signature value.
     * @param key the public key of the signer
     * @return whether the signature is right
     * @exception SignatureHandlerException SignatureHandler.05 if a
     * reference cannot be digested or the value cannot be checked
     */
    public boolean verify(PublicKey key) throws SignatureHandlerException {
        try {
            return signature_.verify(key);
        } catch (Exception e) {
            throw new SignatureHandlerException("SignatureHandler.05", e);
        }
    }
}
