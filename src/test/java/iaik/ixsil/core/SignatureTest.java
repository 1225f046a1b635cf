/*
 * Signs XML documents with an RSA key pair and checks that verification passes on the unchanged
 * output but fails once signed content, the signature value or an external resource changes. Each
 * signing test sets up SignedInfo through algorithms and reference, signs, serializes, and feeds
 * the text back through verifier, so the verifier parses its own copy rather than the signer's
 * DOM. The key pair and algorithm factory are static state shared by all tests, with the keys made
 * once in generateKeys before any test runs. Other tests pin down SignedInfo rules: a second
 * reference without a URI is refused, a signature method is required, method elements precede
 * references, Ids can be replaced, and resolver arguments are checked.
 */
package iaik.ixsil.core;

import static org.junit.jupiter.api.Assertions.*;

import iaik.ixsil.algorithms.AlgorithmFactory;
import iaik.ixsil.algorithms.CanonicalizationAlgorithm;
import iaik.ixsil.algorithms.DigestAlgorithm;
import iaik.ixsil.algorithms.SignatureAlgorithm;
import iaik.ixsil.exceptions.SignatureHandlerException;
import iaik.ixsil.exceptions.SignedInfoException;
import iaik.ixsil.util.DOMUtils;
import iaik.ixsil.util.ExternalReferenceResolverInterface;
import iaik.ixsil.util.URI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class SignatureTest {

    /**
     * Namespace of the signature elements, used to find them with getElementsByTagNameNS.
     */
    static final String NS = "http://www.w3.org/2000/09/xmldsig#";
    static KeyPair keys;
    static AlgorithmFactory factory = AlgorithmFactory.createFactory();
    /**
     * An absolute base for tests that resolve no files; the resolvers test shows a relative base
     * is refused.
     */
    static URI base = new URI("file:/base/");

    @TempDir
    Path dir;

    @BeforeAll
    static void generateKeys() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // 1024 bits keeps key generation quick; every test reads keys, which relies on this
        // running first under @BeforeAll.
        gen.initialize(1024);
        keys = gen.generateKeyPair();
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS to match the signature elements
        // in parsed documents.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(
            new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    static String serialize(Document doc) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // Leaving out the XML declaration lets a DOCTYPE be prepended to the serialized text,
        // since a declaration would have to come before it.
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString("UTF-8");
    }

    /**
     * Parses from bytes, so the verifier sees only what was serialized.
     */
    static Verifier verifier(String xml, URI baseUri) throws Exception {
        return new Verifier(new ByteArrayInputStream(xml.getBytes("UTF-8")),
                            baseUri);
    }

    /**
     * Sets the canonicalization and signature methods from the factory's default algorithm URIs
     * and hands back the SignedInfo for further calls.
     */
    static SignerSignedInfo algorithms(Signer signer) throws Exception {
        SignerSignedInfo si = signer.getSignedInfo();
        si.setCanonicalizationAlgorithm(factory.createCanonicalizationAlgorithm(
            new URI(CanonicalizationAlgorithm.ALGORITHM)));
        si.setSignatureAlgorithm(factory.createSignatureAlgorithm(
            new URI(SignatureAlgorithm.ALGORITHM)));
        return si;
    }

    /**
     * A null uri leaves the reference without a URI, which makes it digest raw data set on the
     * SignedInfo; the added reference is returned.
     */
    static SignerReference reference(SignerSignedInfo si, String uri) 
                                                        throws Exception {
        SignerReference ref = si.createReference();
        ref.setURI(uri == null ? null : new URI(uri));
        ref.setDigestAlgorithm(factory.createDigestAlgorithm(
            new URI(DigestAlgorithm.ALGORITHM)));
        return si.addReference(ref);
    }

    @Test
    void signedDocumentVerifiesUntilChanged() throws Exception {
        File ext = dir.resolve("ext.txt").toFile();
        Files.write(ext.toPath(), "external".getBytes());
        // The temporary directory is the base, so the relative reference ext.txt resolves to the
        // file just written.
        URI docBase = new URI(dir.toUri().toString());
        Signer signer = new Signer(parse("<root><data Id=\"d1\">hello</data></root>"), 
                                   docBase);
        SignerSignedInfo si = algorithms(signer);
        reference(si, "#d1");
        reference(si, "ext.txt");
        signer.sign(keys.getPrivate());
        String signed = serialize(signer.getDocument());

        Verifier verifier = verifier(signed, docBase);
        // The serialized text has no DTD, so the parse is not validated; the DTD version below is.
        assertFalse(verifier.validated_);
        assertEquals(2, verifier.getSignedInfo().getVerifierReferences().length);
        assertTrue(verifier.verify(keys.getPublic()));

        // a DTD that declares every element validates, and declares Id an ID
        String dtd = "<!DOCTYPE root [<!ELEMENT root ANY><!ELEMENT data ANY>"
            + "<!ATTLIST data Id ID #IMPLIED><!ATTLIST dsig:Signature xmlns:dsig CDATA #FIXED '" + NS + "'>"
            + "<!ATTLIST dsig:Reference URI CDATA #IMPLIED>";
        String[] elems = {"Signature", "SignedInfo", "CanonicalizationMethod", 
            "SignatureMethod", "Reference", "DigestMethod", "DigestValue", "SignatureValue"};
        for (int i = 0; i < elems.length; i++) {
            dtd += "<!ELEMENT dsig:" + elems[i] + " ANY>"
                + "<!ATTLIST dsig:" + elems[i] + " Algorithm CDATA #IMPLIED>";
        }
        verifier = verifier(dtd + "]>" + signed, docBase);
        assertTrue(verifier.validated_);
        assertTrue(verifier.verify(keys.getPublic()));

        // Changing one character of the signed data breaks the digest of #d1.
        assertFalse(verifier(signed.replace("hello", "hellp"), docBase)
            .verify(keys.getPublic()));

        Document doc = parse(signed);
        Node value = doc.getElementsByTagNameNS(NS, "SignatureValue").item(0);
        // Overwriting the first four base64 characters of the signature value must fail even
        // though every digest still matches.
        value.setTextContent("AAAA" + value.getTextContent().substring(4));
        assertFalse(new Verifier(doc, docBase).verify(keys.getPublic()));

        // The external file is read again at verification time, so changing it after signing
        // breaks the ext.txt digest.
        Files.write(ext.toPath(), "externaL".getBytes());
        assertFalse(verifier(signed, docBase).verify(keys.getPublic()));

        // An Id missing from the document fails at signing, with Reference.02 as the cause's
        // message.
        signer = new Signer(parse("<root/>"), docBase);
        reference(algorithms(signer), "#nosuch");
        try {
            signer.sign(keys.getPrivate());
            fail();
        } catch (SignatureHandlerException e) {
            assertEquals("Reference.02", e.getCause().getMessage());
        }
    }

    @Test
    void referenceWithoutUriTakesRawData() throws Exception {
        Signer signer = new Signer(base);
        SignerSignedInfo si = algorithms(signer);
        reference(si, null);
        // This stream is what the reference without a URI digests; the verifier must be handed the
        // same bytes, and a one-byte difference fails.
        si.setRawData(new ByteArrayInputStream("raw".getBytes()));
        signer.sign(keys.getPrivate());
        String signed = serialize(signer.getDocument());

        Verifier verifier = verifier(signed, base);
        verifier.getSignedInfo().setRawData(new ByteArrayInputStream("raw".getBytes()));
        assertTrue(verifier.verify(keys.getPublic()));
        verifier = verifier(signed, base);
        verifier.getSignedInfo().setRawData(new ByteArrayInputStream("rax".getBytes()));
        assertFalse(verifier.verify(keys.getPublic()));
    }

    @Test
    void secondReferenceWithoutUriRefused() throws Exception {
        Signer signer = new Signer(base);
        SignerSignedInfo si = algorithms(signer);
        SignerReference first = reference(si, null);
        SignerReference second = si.createReference();
        second.setDigestAlgorithm(factory.createDigestAlgorithm(
            new URI(DigestAlgorithm.ALGORITHM)));
        // A second reference without a URI is refused with SignedInfo.02; after the first is
        // removed, removing it again returns null and the second is accepted.
        try {
            si.addReference(second);
            fail();
        } catch (SignedInfoException e) {
            assertEquals("SignedInfo.02", e.getMessage());
        }
        assertSame(first, si.removeReference(first));
        assertNull(si.removeReference(first));
        assertSame(second, si.addReference(second));

        Node ref = signer.getDocument().getElementsByTagNameNS(NS, "Reference").item(0);
        // Copying the Reference element in the DOM gives two references without a URI, which the
        // Verifier constructor rejects with the same message.
        ref.getParentNode().appendChild(ref.cloneNode(true));
        try {
            new Verifier(signer.getDocument(), base);
            fail();
        } catch (SignatureHandlerException h) {
            assertEquals("SignedInfo.02", h.getCause().getMessage());
        }
    }

    @Test
    void signedInfoWithoutSignatureMethodRefused() throws Exception {
        Signer signer = new Signer(base);
        SignerSignedInfo si = signer.getSignedInfo();
        // No signature algorithm is set, so parsing the serialized SignedInfo fails with
        // SignedInfo.01.
        si.setCanonicalizationAlgorithm(new CanonicalizationAlgorithm());
        reference(si, null);
        try {
            verifier(serialize(signer.getDocument()), base);
            fail();
        } catch (SignatureHandlerException e) {
            assertEquals("SignedInfo.01", e.getCause().getMessage());
        }
    }

    @Test
    void methodElementsPrecedeReferences() throws Exception {
        Signer signer = new Signer(base);
        SignerSignedInfo si = signer.getSignedInfo();
        reference(si, "#a");
        // Algorithms are set after the first reference and the signature method is replaced later,
        // yet the method elements still precede both references in SignedInfo.
        algorithms(signer);
        si.setSignatureAlgorithm(new SignatureAlgorithm());
        reference(si, "#b");
        Element elem = (Element)signer.getDocument().getDocumentElement().getFirstChild();
        String order = "";
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
            order += n.getLocalName() + " ";
        }
        assertEquals("CanonicalizationMethod SignatureMethod Reference Reference ", order);

        Document doc = signer.getDocument();
        // A new Id replaces the old one, so the element is no longer found under a; the same holds
        // for a reference's Id, and removing the reference makes its Id unresolvable.
        si.setId("a");
        si.setId("b");
        assertNull(DOMUtils.getElementById(doc, "a"));
        assertSame(elem, DOMUtils.getElementById(doc, "b"));
        SignerReference ref = si.createReference();
        ref.setId("r");
        si.addReference(ref);
        assertSame(elem.getLastChild(), DOMUtils.getElementById(doc, "r"));
        ref.setId("s");
        assertNull(DOMUtils.getElementById(doc, "r"));
        assertSame(elem.getLastChild(), DOMUtils.getElementById(doc, "s"));
        si.removeReference(ref);
        assertNull(DOMUtils.getElementById(doc, "s"));
    }

    @Test
    void resolvers() throws Exception {
        Signer signer = new Signer(base);
        // Each pass must throw IllegalArgumentException: for a relative base URI, then a null
        // internal resolver, then a null external resolver.
        for (int i = 0; i < 3; i++) {
            try {
                if (i == 0) {
                    new Signer(new URI("rel/"));
                } else if (i == 1) {
                    signer.setInternalRefResolver(null);
                } else {
                    signer.setExternalRefResolver(null);
                }
                fail();
            } catch (IllegalArgumentException e) {
            }
        }

        // Resolves any external URI to the bytes of its own text, so no network is used; the
        // verifier gets the same resolver to recompute a matching digest.
        ExternalReferenceResolverInterface resolver = 
            new ExternalReferenceResolverInterface() {
                public InputStream resolve(URI uri) {
                    return new ByteArrayInputStream(uri.toString().getBytes());
                }
            };
        signer.setExternalRefResolver(resolver);
        reference(algorithms(signer), "http://example.invalid/x");
        signer.sign(keys.getPrivate());
        Verifier verifier = verifier(serialize(signer.getDocument()), base);
        verifier.setExternalRefResolver(resolver);
        assertTrue(verifier.verify(keys.getPublic()));
    }
}
