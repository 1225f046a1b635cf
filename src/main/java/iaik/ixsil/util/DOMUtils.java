package iaik.ixsil.util;

import iaik.ixsil.exceptions.DOMUtilsException;

import java.io.InputStream;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * DOM helpers: parsing, element lookup and a registry of the IDs
 * of a document.
 */
public class DOMUtils {

    /**
     * The key under which a document holds its ID registry.
     */
    private static final String IDS_ = "iaik.ixsil.util.DOMUtils.ids";

    /**
     * Parses an XML instance.
     * @param in the XML instance
     * @param baseUri the base URI of the instance, used for relative
     * references such as the DTD's
     * @param mode 0 parses validating (any error aborts), 1 without
     * validation
     * @return the document
     * @exception DOMUtilsException if the instance cannot be read or parsed
     */
    public static Document createDocumentFromXMLInstance(InputStream in,
                                                         URI baseUri,
                                                         int mode)
                                            throws DOMUtilsException {
        try {
            DocumentBuilderFactory factory = 
                DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(mode == 0);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler() {
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            InputSource source = new InputSource(in);
            source.setSystemId(baseUri.toString());
            return builder.parse(source);
        } catch (Exception e) {
            throw new DOMUtilsException("DOMUtils.01", e);
        }
    }

    /**
     * Creates an empty document.
     * @exception DOMUtilsException if no document builder is available
     */
    public static Document createDocumentFromScratch() 
                                            throws DOMUtilsException {
        try {
            DocumentBuilderFactory factory = 
                DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new DOMUtilsException("DOMUtils.02", e);
        }
    }

    /**
     * Returns a child element by its name and occurrence.
     * @param parent the parent element
     * @param namespaceURI the namespace of the child
     * @param localName the local name of the child
     * @param occurrence 1 for the first such child, 2 for the second...
     * @return the child element, or null if there is none
     */
    public static Element getChildElementByTagNameNS(Element parent,
                                                     String namespaceURI,
                                                     String localName,
                                                     int occurrence) {
        for (Node n = parent.getFirstChild(); n != null; 
             n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                && namespaceURI.equals(n.getNamespaceURI())
                && localName.equals(n.getLocalName())
                && --occurrence == 0) {
                return (Element)n;
            }
        }
        return null;
    }

    /**
     * Sets an attribute, or removes it if value is null.
     * @param elem the element
     * @param namespaceURI the namespace of the attribute, or null
     * @param prefix the prefix of the attribute, or "" for none
     * @param localName the local name of the attribute
     * @param value the value, or null
     */
    public static void setAttribute(Element elem, String namespaceURI,
                                    String prefix, String localName,
                                    String value) {
        if (value == null) {
            elem.removeAttributeNS(namespaceURI, localName);
        } else {
            elem.setAttributeNS(namespaceURI, 
                prefix.length() == 0 ? localName : prefix + ":" + localName,
                value);
        }
    }

    /**
     * Registers an element under an ID of its document.
     * @exception DOMUtilsException if another element holds the ID
     */
    public static void registerID(Document doc, Element elem, String id)
                                            throws DOMUtilsException {
        Hashtable ids = (Hashtable)doc.getUserData(IDS_);
        if (ids == null) {
            ids = new Hashtable();
            doc.setUserData(IDS_, ids, null);
        }
        Object old = ids.get(id);
        if (old != null && old != elem) {
            throw new DOMUtilsException("DOMUtils.03");
        }
        ids.put(id, elem);
    }

    /**
     * Removes an ID from the registry of a document.
     * @exception DOMUtilsException if the ID is not registered
     */
    public static void unregisterID(Document doc, String id)
                                            throws DOMUtilsException {
        Hashtable ids = (Hashtable)doc.getUserData(IDS_);
        if (ids == null || ids.remove(id) == null) {
            throw new DOMUtilsException("DOMUtils.04");
        }
    }

    /**
     * Finds the element with an ID: a registered one first, then one
     * whose ID the DTD declares, then one with an Id attribute of that
     * value.
     * @return the element, or null if there is none
     */
    public static Element getElementById(Document doc, String id) {
        Hashtable ids = (Hashtable)doc.getUserData(IDS_);
        Element elem = ids == null ? null : (Element)ids.get(id);
        if (elem == null) {
            elem = doc.getElementById(id);
        }
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; elem == null && i < all.getLength(); i++) {
            if (id.equals(((Element)all.item(i)).getAttribute("Id"))) {
                elem = (Element)all.item(i);
            }
        }
        return elem;
    }
}
