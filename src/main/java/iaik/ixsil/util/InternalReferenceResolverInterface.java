package iaik.ixsil.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Resolves a reference to an element of the signature document.
 */
public interface InternalReferenceResolverInterface {

    /**
     * Returns the element a same-document reference points at.
     * @param uri the reference, such as #id
     * @param doc the signature document
     * @return the element, or null if there is none
     */
    Element resolve(URI uri, Document doc);
}
