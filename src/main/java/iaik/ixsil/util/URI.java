package iaik.ixsil.util;

/**
 * A URI reference, absolute or relative.
 */
public class URI {

    /**
     * The parsed URI.
     */
    java.net.URI uri_;

    /**
     * Parses a URI reference.
     * @param uri the URI reference
     * @exception IllegalArgumentException if uri is no URI reference
     */
    public URI(String uri) {
        uri_ = java.net.URI.create(uri);
    }

    /**
     * Tells whether this URI has a scheme.
     */
    public boolean isAbsolute() {
        return uri_.isAbsolute();
    }

    /**
     * Returns the fragment, or null if there is none.
     */
    public String getFragment() {
        return uri_.getFragment();
    }

    public String toString() {
        return uri_.toString();
    }
}
