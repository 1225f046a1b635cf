package iaik.ixsil.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Resolves #id references through the ID registry of the document.
 */
public class InternalReferenceResolverImpl 
                        implements InternalReferenceResolverInterface {

    public Element resolve(URI uri, Document doc) {
        return DOMUtils.getElementById(doc, uri.getFragment());
    }
}
