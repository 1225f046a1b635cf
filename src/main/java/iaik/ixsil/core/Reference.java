package iaik.ixsil.core;

import iaik.ixsil.algorithms.AlgorithmFactory;
import iaik.ixsil.algorithms.CanonicalizationAlgorithm;
import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Objects;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * From XMLDSIG:
 *
 * &lt;!ELEMENT Reference (Transforms?, DigestMethod, DigestValue)  >
 *   &lt;!ATTLIST Reference
 *             Id  ID  #IMPLIED
 *             URI CDATA   #IMPLIED
 *             Type    CDATA   #IMPLIED>
 *
 * No transforms are applied: an element of the signature document (#id)
 * is digested in canonical form, other data as it is read.
 */
class Reference implements SignerReference, VerifierReference {

    /**
     * The DOM element of this reference.
     */
    protected Element referenceDOMElem_;
    /**
     * The resolvers for the URI.
     */
    protected UriResolverParameters uriResolverParameters_;
    /**
     * Whether a SignedInfo holds this reference.
     */
    protected boolean addedToContainer_;
    /**
     * The Id attribute, or null.
     */
    protected Attr idAttr_;
    /**
     * The URI, or null.
     */
    protected URI uri_;
    protected DigestAlgorithm digestAlgorithm_;
    /**
     * The data given for a reference without URI.
     */
    protected InputStream explicitData_;

    /**
     * Creates a reference in signing or verifying mode.
     * @exception ReferenceException Reference.01 if, in verifying mode,
     * the element is malformed or its digest algorithm not supported
     */
    protected Reference(Element referenceDOMElem,
                        UriResolverParameters uriResolverParameters,
                        boolean signing) throws ReferenceException {
        referenceDOMElem_ = referenceDOMElem;
        uriResolverParameters_ = uriResolverParameters;
        if (!signing) {
            try {
                idAttr_ = referenceDOMElem_.getAttributeNodeNS(null, "Id");
                Attr uri = referenceDOMElem_.getAttributeNodeNS(null, "URI");
                uri_ = uri == null ? null : new URI(uri.getValue());
                Element elem = DOMUtils.getChildElementByTagNameNS(
                                    referenceDOMElem_,
                                    "http://www.w3.org/2000/09/xmldsig#",
                                    "DigestMethod",
                                    1);
                digestAlgorithm_ = 
                    AlgorithmFactory.createFactory().createDigestAlgorithm(
                        new URI(elem.getAttributeNS(null, "Algorithm")));
            } catch (Exception e) {
                throw new ReferenceException("Reference.01", e);
            }
        }
    }

    public void setURI(URI uri) {
        DOMUtils.setAttribute(referenceDOMElem_, null, "", "URI",
                              uri == null ? null : uri.toString());
        uri_ = uri;
    }

    public URI getURI() {
        return uri_;
    }

    /**
     * Once the reference is in a SignedInfo, the ID registry follows the new Id.
     */
    public void setId(String id) {
        String oldId = getId();
        DOMUtils.setAttribute(referenceDOMElem_, null, "", "Id", id);
        try {
            if (addedToContainer_ && oldId != null) {
                DOMUtils.unregisterID(referenceDOMElem_.getOwnerDocument(), oldId);
            }
            if (addedToContainer_ && id != null) {
                DOMUtils.registerID(referenceDOMElem_.getOwnerDocument(), referenceDOMElem_, id);
            }
        } catch (DOMUtilsException e) {
            throw new IXSILRuntimeException("IXSILRuntime.01", e);
        }
        idAttr_ = id == null ? null 
                             : referenceDOMElem_.getAttributeNodeNS(null, 
                                                                    "Id");
    }

    public String getId() {
        return idAttr_ == null ? null : idAttr_.getValue();
    }

    public void setDigestAlgorithm(DigestAlgorithm alg) {
        Element elem = DOMUtils.getChildElementByTagNameNS(
                            referenceDOMElem_,
                            "http://www.w3.org/2000/09/xmldsig#",
                            "DigestMethod",
                            1);
        Element digestMethod = 
            alg.toElement(referenceDOMElem_.getOwnerDocument());
        if (elem == null) {
            referenceDOMElem_.insertBefore(digestMethod, 
                                           referenceDOMElem_.getFirstChild());
        } else {
            referenceDOMElem_.replaceChild(digestMethod, elem);
        }
        digestAlgorithm_ = alg;
    }

    /**
     * Gives the data of a reference without URI.
     * @param data the data
     * @param transformed whether the data is the result of the transforms
     * already; as no transforms are applied, the data is digested as it is
     * either way
     */
    public void setExplicitData(InputStream data, boolean transformed) {
        explicitData_ = data;
    }

    /**
     * Computes the digest and writes it to the DigestValue element.
     * @exception ReferenceException Reference.02 if the data cannot be
     * got or digested
     */
    protected void computeDigest() throws ReferenceException {
        Element elem = getDigestValueElement();
        if (elem == null) {
            elem = referenceDOMElem_.getOwnerDocument().createElementNS(
                "http://www.w3.org/2000/09/xmldsig#", "dsig:DigestValue");
            referenceDOMElem_.appendChild(elem);
        }
        elem.setTextContent(Base64.getEncoder().encodeToString(digest()));
    }

    public boolean verify() throws ReferenceException {
        return MessageDigest.isEqual(digest(), 
            Base64.getMimeDecoder().decode(
                getDigestValueElement().getTextContent()));
    }

    private Element getDigestValueElement() {
        return DOMUtils.getChildElementByTagNameNS(
                    referenceDOMElem_,
                    "http://www.w3.org/2000/09/xmldsig#",
                    "DigestValue",
                    1);
    }

    /**
     * Digests the referenced data.
     */
    private byte[] digest() throws ReferenceException {
        try {
            byte[] data;
            if (uri_ == null) {
                data = Utils.readFromInputStream(explicitData_);
            } else if (uri_.toString().startsWith("#")) {
                // An Id that no element holds fails here, not as empty data.
                data = new CanonicalizationAlgorithm().canonicalize(Objects.requireNonNull(
                    uriResolverParameters_.internalRefResolver.resolve(
                        uri_, referenceDOMElem_.getOwnerDocument()),
                    "no element with Id " + uri_.getFragment()));
            } else {
                data = Utils.readFromInputStream(
                    uriResolverParameters_.externalRefResolver.resolve(uri_));
            }
            return digestAlgorithm_.digest(data);
        } catch (Exception e) {
            throw new ReferenceException("Reference.02", e);
        }
    }
}
