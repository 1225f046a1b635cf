package iaik.ixsil.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Resolves a reference to data outside the signature document.
 */
public interface ExternalReferenceResolverInterface {

    /**
     * Opens the data a reference points at.
     * @param uri the reference, absolute or relative
     * @return the data
     * @exception IOException if the data cannot be read
     */
    InputStream resolve(URI uri) throws IOException;
}
