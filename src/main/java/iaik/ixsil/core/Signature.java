package iaik.ixsil.core;

import iaik.ixsil.exceptions.SignedInfoException;
import iaik.ixsil.util.DOMUtils;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * From XMLDSIG:
 *
 * &lt;!ELEMENT Signature (SignedInfo, SignatureValue, KeyInfo?, Object*)  >
 *
 * Holds the SignedInfo and the SignatureValue; KeyInfo and Object are
 * neither written nor read.
 */
class Signature {

    /**
     * The SignedInfo of this signature.
     */
    protected SignedInfo signedInfo_;
    /**
     * The SignatureValue element.
     */
    protected Element signatureValueDOMElem_;

    /**
     * Creates a Signature element in signing mode and appends it to the
     * document element, or makes it the document element if there is none.
     */
    protected Signature(Document doc,
                        UriResolverParameters uriResolverParameters)
                                            throws SignedInfoException {
        String ns = "http://www.w3.org/2000/09/xmldsig#";
        Element signature = doc.createElementNS(ns, "dsig:Signature");
        signature.setAttributeNS("http://www.w3.org/2000/xmlns/",
                                 "xmlns:dsig", ns);
        Element signedInfo = doc.createElementNS(ns, "dsig:SignedInfo");
        signatureValueDOMElem_ = doc.createElementNS(ns, 
                                                     "dsig:SignatureValue");
        signature.appendChild(signedInfo);
        signature.appendChild(signatureValueDOMElem_);
        Node parent = doc.getDocumentElement();
        (parent == null ? doc : parent).appendChild(signature);
        signedInfo_ = new SignedInfo(signedInfo, uriResolverParameters, 
                                     true);
    }

    /**
     * Reads a Signature element in verifying mode.
     */
    protected Signature(Element signature,
                        UriResolverParameters uriResolverParameters)
                                            throws SignedInfoException {
        String ns = "http://www.w3.org/2000/09/xmldsig#";
        signedInfo_ = new SignedInfo(
            DOMUtils.getChildElementByTagNameNS(signature, ns, 
                                                "SignedInfo", 1),
            uriResolverParameters, false);
        signatureValueDOMElem_ = DOMUtils.getChildElementByTagNameNS(
            signature, ns, "SignatureValue", 1);
    }

    /**
     * Computes the digest of each reference, then the signature value of
     * the canonical SignedInfo.
     */
    protected void sign(PrivateKey key) throws Exception {
        Iterator refs = signedInfo_.references_.iterator();
        while (refs.hasNext()) {
            ((Reference)refs.next()).computeDigest();
        }
        byte[] value = signedInfo_.signatureAlgorithm_.sign(
            signedInfo_.canonicalizationAlgorithm_.canonicalize(
                signedInfo_.signedInfoDOMElem_),
            key);
        signatureValueDOMElem_.setTextContent(
            Base64.getEncoder().encodeToString(value));
    }

    /**
     * Checks the digest of each reference, then the signature value.
     * @return whether all of them are right
     */
    protected boolean verify(PublicKey key) throws Exception {
        Iterator refs = signedInfo_.references_.iterator();
        while (refs.hasNext()) {
            if (!((Reference)refs.next()).verify()) {
                return false;
            }
        }
        return signedInfo_.signatureAlgorithm_.verify(
            signedInfo_.canonicalizationAlgorithm_.canonicalize(
                signedInfo_.signedInfoDOMElem_),
            Base64.getMimeDecoder().decode(
                signatureValueDOMElem_.getTextContent()),
            key);
    }
}
