package iaik.ixsil.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens references relative to the base URI of the signature document.
 */
public class ExternalReferenceResolverImpl 
                        implements ExternalReferenceResolverInterface {

    /**
     * The absolute base URI against which references are resolved.
     */
    protected URI baseUri_;

    public ExternalReferenceResolverImpl(URI baseUri) {
        baseUri_ = baseUri;
    }

    public InputStream resolve(URI uri) throws IOException {
        return baseUri_.uri_.resolve(uri.uri_).toURL().openStream();
    }
}
