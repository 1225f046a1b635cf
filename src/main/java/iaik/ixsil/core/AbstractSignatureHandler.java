package iaik.ixsil.core;

import iaik.ixsil.exceptions.SignatureHandlerException;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.ExternalReferenceResolverImpl;
import iaik.ixsil.util.ExternalReferenceResolverInterface;
import iaik.ixsil.util.InternalReferenceResolverImpl;
import iaik.ixsil.util.InternalReferenceResolverInterface;
import iaik.ixsil.util.URI;
import iaik.ixsil.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Contains helper methods and attributes for the SignatureHandler classes
 * (Signer and Verifier). 
 *
 */

abstract class AbstractSignatureHandler {

    /**
     * Flag indicating whether the instance of this class is being used for
     * a signing or a verifying scenario.
     */
    protected boolean useCase_;
    /**
     * The resolver parameters containing Resolver implementations for
     * internal as well as external references.
     */
    protected UriResolverParameters uriResolverParameters_;
    /**
     * The original or the newly created Signature document.
     */
    protected Document signatureDocOM_;
    /**
     * Boolean indicating whether or not the input document from which this
     * instance has been created was validated.
     */
    protected boolean validated_;


    /**
     * The use case for a signing and a verifying scenario are different,
     * therefore this can be used nicely to differentiate
     */
    protected static final boolean VERIFYING_ = false;
    /**
     * useCase_ is compared against these two values; true means signing.
     */
    protected static final boolean SIGNING_ = true;

    /**
     * Sets a new internal reference resolver.
     * @param resolver the internal reference resolver to be set.
     */
    public void setInternalRefResolver(InternalReferenceResolverInterface
														  resolver) {
        Utils.checkArgForNull(resolver, "internalRefResolver");
        // A null resolver is rejected, so uriResolverParameters_ never holds a null internal
        // resolver after this call.
        uriResolverParameters_.internalRefResolver = resolver;
    }

    /**
     * Sets a new external reference resolver.
     * @param resolver the external reference resolver to be set.
     */
    public void setExternalRefResolver(ExternalReferenceResolverInterface 
														  resolver) {
        Utils.checkArgForNull(resolver, "externalRefResolver");
        uriResolverParameters_.externalRefResolver = resolver;
    }

    /**
     * Initializes internal and external reference resolvers for resolving
     * internal and external reference URIs.
     */
    protected void initResolvers() {
        uriResolverParameters_.internalRefResolver = 
            new InternalReferenceResolverImpl();
        // The external resolver is built from baseUri, so every constructor assigns baseUri before
        // calling initResolvers.
        uriResolverParameters_.externalRefResolver = 
            new ExternalReferenceResolverImpl(uriResolverParameters_.baseUri);
    }

    /**
     * Constructor initializing a SignatureHandler from a signatureDoc
     * (the SignatureDocument). Initializes
     * the resolverParameters with reference resolvers by default.
     * @param signatureDocOM the document from which the handler is 
     * to be created
     * @param signatureDocBaseURI the base URI of the signature document
     */
    protected AbstractSignatureHandler(Document signatureDocOM,
                                       URI signatureDocBaseURI) {
        Utils.checkArgForNull(signatureDocOM, "signatureDocOM");
        Utils.checkArgForNull(signatureDocBaseURI, "signatureDocBaseURI");
        // The flag passed is true for a relative base URI; all three constructors apply the same
        // check.
        Utils.checkArgForCondition("signatureDocBaseURI", 
                                   !signatureDocBaseURI.isAbsolute());
        signatureDocOM_ = signatureDocOM;
        // A document passed in directly is marked validated without being parsed or checked.
        validated_ = true;
        uriResolverParameters_ = new UriResolverParameters();
        uriResolverParameters_.baseUri = signatureDocBaseURI;
         //by default, we init the IXSIL resolvers
        initResolvers();

    }

    /**
     * Constructor initializing a SignatureHandler from an XML instance,
     * input data using the parameters passed. If parsing in the first
     * mode fails, the document is parsed again in the second mode and
     * marked as not validated.
     * @param signatureDocStream the data stream from which to create 
     * the signature handler
     * @param signatureDocBaseURI the base URI of the signature document
     */
    protected AbstractSignatureHandler(InputStream signatureDocStream,
                                       URI signatureDocBaseURI) 
                                            throws SignatureHandlerException {
        Utils.checkArgForNull(signatureDocStream, "signatureDocStream");
        Utils.checkArgForNull(signatureDocBaseURI, "signatureDocBaseURI");
        Utils.checkArgForCondition("signatureDocBaseURI", 
                                   !signatureDocBaseURI.isAbsolute());
        try {
            uriResolverParameters_ = new UriResolverParameters();
            uriResolverParameters_.baseUri = signatureDocBaseURI;
             //by default, we init the IXSIL resolvers
            initResolvers();

            //read the whole stream so the document can be parsed twice
            byte[] xmlBytes = Utils.readFromInputStream(signatureDocStream);

            try {
                // The first attempt uses mode 0. Any exception from it, not only a validation
                // error, leads to the second attempt.
                signatureDocOM_ = DOMUtils.createDocumentFromXMLInstance(
                                new ByteArrayInputStream(xmlBytes),
                                uriResolverParameters_.baseUri,
                                0);
                // Only reached if the first parse returned normally.
                validated_ = true;
            } catch (Exception e) {
                //validation has failed
                validated_ = false;
            }  
            if (!validated_) {
                // The second attempt uses mode 1. A failure here, like a read error on the stream,
                // ends in SignatureHandler.02.
                signatureDocOM_ = DOMUtils.createDocumentFromXMLInstance(
                                new ByteArrayInputStream(xmlBytes),
                                uriResolverParameters_.baseUri,
                                1);
            }
        } catch (Exception e) {
            throw new SignatureHandlerException("SignatureHandler.02", 
                                                e);
        }
    }

    /**
     * Constructor initializing a SignatureHandler from scratch. In this
     * case, a signatureDocument is created. Initializes
     * the resolverParameters with reference resolvers.
     * @param signatureDocBaseURI the base URI of the signature document
     */
    protected AbstractSignatureHandler(URI signatureDocBaseURI) 
                                            throws SignatureHandlerException {
        Utils.checkArgForNull(signatureDocBaseURI, "signatureDocBaseURI");
        Utils.checkArgForCondition("signatureDocBaseURI", 
                                   !signatureDocBaseURI.isAbsolute());
        // validated_ is not assigned in this constructor and keeps its default, false.
        uriResolverParameters_ = new UriResolverParameters();
        uriResolverParameters_.baseUri = signatureDocBaseURI;
         //by default, we init the IXSIL resolvers
        initResolvers();
        try {
            signatureDocOM_ = DOMUtils.createDocumentFromScratch();
        } catch (Exception e) {
            // A failure to create the empty document is reported as SignatureHandler.01, distinct
            // from the parse failure code.
            throw new SignatureHandlerException("SignatureHandler.01",
                                                e);
        }
    }
}
