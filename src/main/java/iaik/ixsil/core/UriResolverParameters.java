package iaik.ixsil.core;

import iaik.ixsil.util.ExternalReferenceResolverInterface;
import iaik.ixsil.util.InternalReferenceResolverInterface;
import iaik.ixsil.util.URI;

/**
 * The base URI and the reference resolvers that the references of a
 * signature use.
 */
class UriResolverParameters {

    /**
     * The absolute base URI of the signature document.
     */
    URI baseUri;
    /**
     * Resolves references to elements of the signature document.
     */
    InternalReferenceResolverInterface internalRefResolver;
    /**
     * Resolves all other references.
     */
    ExternalReferenceResolverInterface externalRefResolver;
}
