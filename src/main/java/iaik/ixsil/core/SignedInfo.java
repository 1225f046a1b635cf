package iaik.ixsil.core;

import iaik.ixsil.algorithms.AlgorithmFactory;
import iaik.ixsil.algorithms.CanonicalizationAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.DOMUtilsException;
import iaik.ixsil.exceptions.IXSILRuntimeException;
import iaik.ixsil.exceptions.ReferenceException;
import iaik.ixsil.exceptions.SignedInfoException;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * From XMLDSIG:
 * 
 * 
 * &lt;!ELEMENT SignedInfo (CanonicalizationMethod, SignatureMethod,
                      Reference+)>
 *   &lt;!ATTLIST SignedInfo
 *             Id       ID      #IMPLIED
 *   >
 * 
 * REQUIREMENTS:
 * 
 * Each SignedInfo may have at most one Reference with no URI
 * attribute present.
 *
 */

class SignedInfo implements SignerSignedInfo, VerifierSignedInfo {

    /**
     * List containing all references of this SignedInfo element.
     */
    protected List references_;
    /**
     * Flag indicating whether a reference without URI exists in the list of
     * references_. 
     */
    protected boolean referenceWithoutURIExists_;
     /**
     * The CanonicalizationAlgorithm to be used for Canonicalization when
     * creating a signature.
     */
    protected CanonicalizationAlgorithm canonicalizationAlgorithm_;
     /**
     * The signatureAlgorithm which is to be used to sign the OctetString
     * obtained after canonicalization has taken place on the SignedInfo
     * element.
     */
    protected SignatureAlgorithm signatureAlgorithm_;
     /**
     * The resolver parameters passed on to the references.
     */
    protected UriResolverParameters uriResolverParameters_;
    /**
     * Attr representing the ID attribute of the current SignedInfo element.
     * If not set is null.
     */
    protected Attr idAttr_;
    /**
     * The DOM element from within which the SignedInfo information will
     * be read or to which the SignedInfo information will be written.
     */
    protected Element signedInfoDOMElem_;

    /**
     * Inits the SignedInfo class in verifying mode. Reads the information
     * contained in the SignedInfo element pointed at by signedInfoDOMElem
     * and initializes the class attributes accordingly.
     * @param signedInfoDOMElem the DOMElement pointing at a DSIG SignedInfo
     * element.
     * @exception SignedInfoException if the SignedInfo information read
     * from the SignedInfo element pointed at by signedInfoDOMElem is malformed
     * in some way (algorithms are not supported or their parameters are
     * malformed, any of the reference elements is malformed
     * in some way, more than one reference with no URI present, etc.)
     */
    protected void verifyingInit(Element signedInfoDOMElem) 
        throws SignedInfoException {
        // Any failure below other than SignedInfoException, including a NullPointerException when
        // a required child is missing, is wrapped as SignedInfo.01 by the catch at the end.
        try {

            signedInfoDOMElem_ = signedInfoDOMElem;
            //evaluate the Id attribute
            idAttr_ = signedInfoDOMElem_.getAttributeNodeNS(null, 
                                                        "Id");
            //evaluate the canonicalizationMethod
            AlgorithmFactory algorithmFactory = 
                AlgorithmFactory.createFactory();
            // Occurrence numbers are 1-based, so 1 picks the first CanonicalizationMethod child; a
            // missing element yields null, and the next line then throws.
            Element elem = DOMUtils.getChildElementByTagNameNS(
                                    signedInfoDOMElem_, 
                                    "http://www.w3.org/2000/09/xmldsig#", 
                                    "CanonicalizationMethod",
                                    1);
            String algorithmURI = elem.getAttributeNS(null, 
                                                      "Algorithm");
            canonicalizationAlgorithm_ = 
                algorithmFactory.createCanonicalizationAlgorithm(
                        new URI(algorithmURI));
            // The algorithm reads its own parameters from the method element, so a malformed
            // parameter surfaces here as SignedInfo.01.
            canonicalizationAlgorithm_.setParameters(elem);

            //evaluate the signatureMethod
            elem = DOMUtils.getChildElementByTagNameNS(
                                    signedInfoDOMElem_, 
                                    "http://www.w3.org/2000/09/xmldsig#", 
                                    "SignatureMethod",
                                    1);
            algorithmURI = elem.getAttributeNS(null, "Algorithm");
            signatureAlgorithm_ = 
                algorithmFactory.createSignatureAlgorithm(
                        new URI(algorithmURI));
            // Same as for canonicalization: parameters come from the SignatureMethod element
            // itself.
            signatureAlgorithm_.setParameters(elem);
            //evaluate the references
            references_ = new ArrayList();
            referenceWithoutURIExists_ = false;
            // Reference children are fetched by increasing occurrence number until the first null,
            // so the list keeps document order. With no Reference child, the list stays empty and
            // no exception is thrown here.
            int occNr = 1;
            elem = null;
            do {
                elem = DOMUtils.getChildElementByTagNameNS(
                                   signedInfoDOMElem_,
                                   "http://www.w3.org/2000/09/xmldsig#",
                                   "Reference",
                                   occNr++);
                if (elem != null) {
                    // Uses uriResolverParameters_, which the constructor assigns before calling
                    // verifyingInit.
                    Reference ref = new Reference(elem, 
                                                  uriResolverParameters_,
                                                  false);
                    //check if the reference has no URI attribute
                    if (ref.getURI() == null) {
                        // Only one Reference without a URI is allowed; a second one aborts parsing
                        // with SignedInfo.02.
                        if (referenceWithoutURIExists_) {
                            throw new SignedInfoException("SignedInfo.02");
                        } else {
                            referenceWithoutURIExists_ = true;
                        }
                    }
                    references_.add(ref);
                }
            } while (elem != null);

        } catch (Exception e) {
            // Rethrown unchanged so SignedInfo.02 keeps its own code instead of being wrapped as
            // SignedInfo.01.
            if (e instanceof SignedInfoException) {
                throw (SignedInfoException)e;
            } else {
                throw new SignedInfoException("SignedInfo.01", e);
            }
        }
    }

    /**
     * Inits the SignedInfo class in signing mode.
     * @param signedInfoDOMElem the DOMElement to which the SignedInfo 
     * information will be written.
     */
    protected void signingInit(Element signedInfoDOMElem) {
        signedInfoDOMElem_ = signedInfoDOMElem;

        // Algorithms stay null until their setters are called, so the getters return null in
        // signing mode until then.
        idAttr_ = null;
        signatureAlgorithm_ = null;
        canonicalizationAlgorithm_ = null;
        references_ = new ArrayList();
        referenceWithoutURIExists_ = false;
    }

    public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) 
                                                  throws SignedInfoException {
        Utils.checkArgForNull(signatureAlgorithm, "signatureAlgorithm");
        
        try {
            // The DOM order must be CanonicalizationMethod, SignatureMethod, Reference+. A first
            // SignatureMethod therefore goes before the first Reference, and
            // setCanonicalizationAlgorithm later inserts before it.
            if (signatureAlgorithm_ == null) {
                //check if some Reference element alraedy exists. If that is
                //the case, then the new SignatureMethod element needs
                //to be inserted before this reference
                Element elem = DOMUtils.getChildElementByTagNameNS(
                                            signedInfoDOMElem_, 
                                            "http://www.w3.org/2000/09/xmldsig#", 
                                            "Reference",
                                            1);
                if (elem == null) {
                    //no reference exists, so the new SignatureMethod 
                    //element can be appended
                    signedInfoDOMElem_.appendChild(
                        signatureAlgorithm.toElement(
                                    signedInfoDOMElem_.getOwnerDocument()));
                } else {
                    //a reference exists, therefore the SignatureMethod
                    //should be inserted before it
                    Element signatureMethod = 
                        signatureAlgorithm.toElement(
                                    signedInfoDOMElem_.getOwnerDocument());
                    signedInfoDOMElem_.insertBefore(signatureMethod,
                                                       elem);
                }
            } else {
                //there already exists a SignatureMethod
                //element. Replace it with the new algorithm.
                Element elem = DOMUtils.getChildElementByTagNameNS(
                                            signedInfoDOMElem_,
                                            "http://www.w3.org/2000/09/xmldsig#",
                                            "SignatureMethod",
                                            1);
                Element signatureMethod = 
                    signatureAlgorithm.toElement(
                                signedInfoDOMElem_.getOwnerDocument());
                // Replacing in place keeps the element's position ahead of the references.
                signedInfoDOMElem_.replaceChild(signatureMethod,
                                                elem);
            }
            // Assigned only after the DOM has been updated, so an AlgorithmException from
            // toElement leaves the previous algorithm in effect.
            signatureAlgorithm_ = signatureAlgorithm;
        } catch (AlgorithmException e) {
            throw new SignedInfoException("SignedInfo.03",
                                          e);
        }
    }


    /**
     * The attribute is written before the ID registry is touched; idAttr_ is refreshed last.
     */
    public void setId(String id) {
        String oldId = getId();
        DOMUtils.setAttribute(signedInfoDOMElem_,
                              null,
                              "",
                              "Id",
                              id);
        try {
            //if there was an id present, then we need to unregister the old ID
            if (oldId != null) {
                DOMUtils.unregisterID(signedInfoDOMElem_.getOwnerDocument(), oldId);
            }
            if (id != null) {
                DOMUtils.registerID(signedInfoDOMElem_.getOwnerDocument(),
                                    signedInfoDOMElem_,
                                    id);
            }
        } catch (DOMUtilsException e) {
            // Wrapped unchecked so setId declares no checked exception.
            throw new IXSILRuntimeException("IXSILRuntime.01",
                                            e);
        }
        // A null id leaves idAttr_ null, so getId then returns null.
        idAttr_ = id == null ? null 
                             : signedInfoDOMElem_.getAttributeNodeNS(
                                                null,
                                                "Id");
    }

    public void setCanonicalizationAlgorithm(
            CanonicalizationAlgorithm canonicalizationAlgorithm) 
                                 throws SignedInfoException {
        Utils.checkArgForNull(canonicalizationAlgorithm, 
                              "canonicalizationAlgorithm");
        try {
            // Insert before SignatureMethod if present, else before the first Reference, else
            // append, so CanonicalizationMethod always ends up first among these children.
            if (canonicalizationAlgorithm_ == null) {
                //check if some SignatureMethod element alraedy exists. If that 
                //is the case, then the new CanonicalizationMethod element needs
                //to be inserted before this SignatureMethod
                Element elem = DOMUtils.getChildElementByTagNameNS(
                                            signedInfoDOMElem_, 
                                            "http://www.w3.org/2000/09/xmldsig#", 
                                            "SignatureMethod",
                                            1);
                if (elem == null) {
                    //no SignatureMehtod exists, so check for whether at least 
                    //some Reference elements exists yet. In this case, the newly
                    //created algorithm is to be inserted before it, if not, 
                    //the newly created alg. is to be appended
                    elem = DOMUtils.getChildElementByTagNameNS(
                                            signedInfoDOMElem_, 
                                            "http://www.w3.org/2000/09/xmldsig#", 
                                            "Reference",
                                            1);
                    if (elem == null) {
                        signedInfoDOMElem_.appendChild(
                           canonicalizationAlgorithm.toElement(
                                    signedInfoDOMElem_.getOwnerDocument()));
                    } else {
                        signedInfoDOMElem_.insertBefore(
                            canonicalizationAlgorithm.toElement(
                                        signedInfoDOMElem_.getOwnerDocument()),
                            elem);
                    }
                } else {
                    //a SignatureMethod element exists, therefore the new one 
                    //should be inserted before it
                    signedInfoDOMElem_.insertBefore(
                      canonicalizationAlgorithm.toElement(
                                    signedInfoDOMElem_.getOwnerDocument()),
                      elem);
                }
            } else {
                //there already exists a CanonicalizationMethod
                //element. Replace it with the new algorithm.
                Element elem = DOMUtils.getChildElementByTagNameNS(
                                     signedInfoDOMElem_,
                                     "http://www.w3.org/2000/09/xmldsig#",
                                     "CanonicalizationMethod",
                                     1);
                Element canonMethod = 
                    canonicalizationAlgorithm.toElement(
                                signedInfoDOMElem_.getOwnerDocument());
                signedInfoDOMElem_.replaceChild(canonMethod,
                                                elem);
            }
            // As with the signature algorithm, the field changes only after the DOM update
            // succeeded.
            canonicalizationAlgorithm_ = canonicalizationAlgorithm;
        } catch (AlgorithmException e) {
            throw new SignedInfoException("SignedInfo.04",
                                          e);
        }

    }
    
    public SignerReference createReference() {
        try {
            // The new element is created in the owner document but is not attached to the tree
            // here; addReference appends it.
            Element refElem = signedInfoDOMElem_.getOwnerDocument(
                                            ).createElementNS(
                                                    "http://www.w3.org/2000/09/xmldsig#",
                                                    "dsig:Reference"
                                                    );
            return new Reference(refElem, uriResolverParameters_, true);
        } catch (ReferenceException e) {
            //not expected for a freshly created Reference element
            throw new IXSILRuntimeException("IXSILRuntime.01",
                                            e);
        }
    }

    /**
     * ref must be a Reference, such as one from createReference; any other SignerReference
     * implementation fails the cast with ClassCastException.
     */
    public SignerReference addReference(SignerReference ref) 
                            throws SignedInfoException {
        Utils.checkArgForNull(ref, "signerReference");
        // Adding a reference that is already in a container is a no-op that returns null.
        if (((Reference)ref).addedToContainer_) {
            return null;
        }

        // This enforces the same at-most-one-Reference-without-URI rule as verifyingInit, again
        // with SignedInfo.02.
        if (((Reference)ref).getURI() == null) {
            if (referenceWithoutURIExists_) {
                throw new SignedInfoException("SignedInfo.02");
            } else {
                referenceWithoutURIExists_ = true;
            }
        } 

        try {
            if (((Reference)ref).idAttr_ != null) {
                DOMUtils.registerID(signedInfoDOMElem_.getOwnerDocument(),
                                ((Reference)ref).referenceDOMElem_,
                                ((Reference)ref).getId());
            }
        } catch (DOMUtilsException e) {
            throw new IXSILRuntimeException("IXSILRuntime.01",
                                            e);
        }
        ((Reference)ref).addedToContainer_ = true;

        // Appended at the end, after both method elements, so DOM order matches the order in
        // references_.
        signedInfoDOMElem_.appendChild(((Reference)ref).referenceDOMElem_);

        references_.add(ref);

        return ref;
    }

    public SignerReference removeReference(SignerReference ref) {
        Utils.checkArgForNull(ref, "signerReference");

        // A reference not held by this SignedInfo returns null and leaves the ID registry and DOM
        // untouched.
        if (!references_.contains(ref)) {
            return null;
        }

        try {
            if (((Reference)ref).idAttr_ != null) {
                DOMUtils.unregisterID(signedInfoDOMElem_.getOwnerDocument(),
                                      ((Reference)ref).getId());
            }
        } catch (DOMUtilsException e) {
            throw new IXSILRuntimeException("IXSILRuntime.01",
                                            e);
        }

        ((Reference)ref).addedToContainer_ = false;

        signedInfoDOMElem_.removeChild(((Reference)ref).referenceDOMElem_);
        boolean removed = references_.remove(ref);

        // The flag is cleared only when the removed reference was the one without a URI, keeping
        // it consistent with the list.
        if (((Reference)ref).getURI() == null && removed) {
            referenceWithoutURIExists_ = false;
        }
        return ref;
    }

    public SignerReference[] getSignerReferences() {
        // An empty list yields an empty array here, whereas getVerifierReferences returns null for
        // the same state.
        Object[] refs = references_.toArray();
        if (refs == null) {
            return null;
        }
        // The array's runtime type is Reference[], so storing another SignerReference
        // implementation into it throws ArrayStoreException.
        SignerReference[] refArray = new Reference[refs.length];
        for (int i = 0; i < refArray.length; i++) {
            refArray[i] = (Reference)refs[i];
        }
        return refArray;
    }

    public VerifierReference[] getVerifierReferences() {
        // Callers must handle null rather than an empty array when there are no references.
        if (references_.size() == 0) {
            return null;
        }
        VerifierReference[] refArray = new VerifierReference[references_.size()
															   ];
        for (int i = 0; i < references_.size(); i++) {
            refArray[i] = (VerifierReference)references_.get(i);
        }
        return refArray;
    }

    /**
     * Only the first Reference without a URI receives the data; at most one exists. If none
     * exists, the stream is ignored.
     */
    public void setRawData(InputStream data) {
        Iterator refs = references_.iterator();
        while (refs.hasNext()) {
            Reference ref = (Reference)refs.next();
            if (ref.getURI() == null) {
                ref.setExplicitData(data, false);
                break;
            }
        }
    }

    /**
     * Returns the CanonicalizationAlgorithm set for this SignedInfo.
     * @return the CanonicalizationAlgorithm set for this SignedInfo. May be
     * null if none has yet been set (this is only the case in signing mode).
     */
    public CanonicalizationAlgorithm getCanonicalizationAlgorithm() {
        return canonicalizationAlgorithm_;
    }

    /**
     * Returns the SignatureAlgorithm set for this SignedInfo.
     * @return the SignatureAlgorithm set for this SignedInfo. May be
     * null if none has yet been set (this is only the case in signing mode).
     */
    public SignatureAlgorithm getSignatureAlgorithm() {
        return signatureAlgorithm_;
    }

    /**
     * Returns the ID attribute of the SignedInfo.
     * @return the id attribute or a null-value of the element has none.
     */
    public String getId() {
        return idAttr_ == null ? null : idAttr_.getValue();
    }

    /**
     * Creates a SignedInfo in signing or verifying mode.
     */
    protected SignedInfo(Element signedInfoDOMElem, 
                        UriResolverParameters uriResolverParameters,
                        boolean signing) throws SignedInfoException {
        // Must be set before either init, because verifyingInit passes it to every Reference it
        // creates.
        uriResolverParameters_ = uriResolverParameters;
        if (signing) {
            signingInit(signedInfoDOMElem);
        } else {
            verifyingInit(signedInfoDOMElem);
        }
    }
}
