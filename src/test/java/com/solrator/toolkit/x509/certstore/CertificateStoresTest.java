/*
 * Tests LdapCertificateStore and CACrossCertCS against an in-memory directory filled once for the
 * class. The entry CN=CA,O=Test,C=US holds a user certificate, a CA certificate, a
 * cross-certificate pair and one unparsable value in each of the last two attributes, while
 * CN=Empty holds only a description. The tests fix the order of results and which missing cases
 * give null and which an empty set.
 */
package com.solrator.toolkit.x509.certstore;

import static org.junit.jupiter.api.Assertions.*;

import com.solrator.toolkit.CertificateSet;
import com.solrator.toolkit.TestPki;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.ValidationInfo;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.net.InetAddress;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Collections;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CertificateStoresTest {

    static InMemoryDirectoryServer server;
    static ValidationInfo vi;
    static X509Certificate ca, user;
    static Name caName = new Name("C=US,O=Test,CN=CA");

    @BeforeAll
    static void start() throws Exception {
        server = TestPki.directory("O=Test,C=US");
        // Connects on loopback to the port the in-memory server chose; the other two arguments are
        // left null.
        vi = new ValidationInfo(new LdapDirectory(InetAddress.getLoopbackAddress().getHostAddress(), server.getListenPort()), null, null);
        KeyPair k = TestPki.keys();
        ca = TestPki.root("C=US,O=Test,CN=CA", k);
        // The user certificate is signed by the CA key and holds that same public key, with serial
        // 2 and no extensions.
        user = TestPki.cert("C=US,O=Test,CN=User", k.getPublic(), "C=US,O=Test,CN=CA", k.getPrivate(), 2, new Extension[0]);
        TestPki.put(server, "CN=CA,O=Test,C=US", "userCertificate", user.getEncoded());
        TestPki.put(server, "CN=CA,O=Test,C=US", "cACertificate", ca.getEncoded());
        TestPki.put(server, "CN=CA,O=Test,C=US", "cACertificate", new byte[] {1, 2, 3});
        // The pair holds the CA certificate under explicit tag 0 and the user certificate under
        // tag 1.
        TestPki.put(server, "CN=CA,O=Test,C=US", "crossCertificatePair", new DERSequence(new ASN1Encodable[] {
            new DERTaggedObject(true, 0, Certificate.getInstance(ca.getEncoded())),
            new DERTaggedObject(true, 1, Certificate.getInstance(user.getEncoded()))}).getEncoded());
        TestPki.put(server, "CN=CA,O=Test,C=US", "crossCertificatePair", new byte[] {4, 5});
        TestPki.put(server, "CN=Empty,O=Test,C=US", "description", "none".getBytes());
    }

    @AfterAll
    static void stop() {
        server.shutDown(true);
    }

    static java.util.List list(CertificateSet set) {
        // Collections.list keeps the enumeration order, so the equality checks below also check
        // order.
        return Collections.list(set.elements());
    }

    @Test
    void ldapStoreFindsCaThenUserCertificates() {
        // The CA certificate is expected before the user certificate although it was stored
        // second, and the 3-byte value is not expected in the result.
        assertEquals(Arrays.asList(new Object[] {ca, user}), list(new LdapCertificateStore(vi).find(caName)));
    }

    @Test
    void crossStoreFindsBothHalvesOfEachPair() throws Exception {
        CACrossCertCS store = new CACrossCertCS(vi);
        assertEquals(Arrays.asList(new Object[] {ca, user}), list(store.find(caName)));
        CertificateSet forward = new CertificateSet();
        CertificateSet reverse = new CertificateSet();
        // The tag 0 half goes to forward and the tag 1 half to reverse.
        store.collectCrossCertificates(caName, forward, reverse);
        assertEquals(Arrays.asList(new Object[] {ca}), list(forward));
        assertEquals(Arrays.asList(new Object[] {user}), list(reverse));
    }

    @Test
    void missingDirectoryEntryOrAttribute() {
        // With no directory both stores give null.
        ValidationInfo none = new ValidationInfo(null, null, null);
        assertNull(new LdapCertificateStore(none).find(caName));
        assertNull(new CACrossCertCS(none).find(caName));
        Name empty = new Name("C=US,O=Test,CN=Empty");
        // For an entry lacking the attributes the LDAP store gives an empty set but the cross
        // store null; for a missing entry it is the other way round.
        assertTrue(list(new LdapCertificateStore(vi).find(empty)).isEmpty());
        assertNull(new CACrossCertCS(vi).find(empty));
        Name unknown = new Name("C=US,O=Test,CN=Nobody");
        assertNull(new LdapCertificateStore(vi).find(unknown));
        assertTrue(list(new CACrossCertCS(vi).find(unknown)).isEmpty());
    }
}
