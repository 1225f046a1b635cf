/*
 * Exercises ExtensionTester on certificate chains and on CRLs built with TestPki and one shared
 * key pair. Chains are passed root first, as chain() builds them: Root, then CA, then User.
 * validate() reduces each run to null or the ExtensionException message. The tests cover basic
 * constraints, including the form built by oldBc(), key usage, critical extensions without a
 * testlet, name constraints for each name type, policy constraints, and policy mapping under
 * ClientSettings. They also cover CRL and CRL-entry extensions.
 */
package com.solrator.toolkit.x509.testlets;

import static org.junit.jupiter.api.Assertions.*;

import com.solrator.toolkit.TestPki;
import com.solrator.toolkit.exceptions.ExtensionException;
import com.solrator.toolkit.security.provider.Entrust;
import com.solrator.toolkit.x509.ClientSettings;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.ObjectID;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertPolicyId;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyMappings;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExtensionTesterTest {

    static KeyPair k;
    /**
     * No testlet exists for this OID: marked critical it is refused with a message naming it, and
     * marked non-critical it is ignored.
     */
    static final ASN1ObjectIdentifier UNKNOWN = new ASN1ObjectIdentifier("1.2.3.99");

    @BeforeAll
    static void keys() throws Exception {
        new Entrust();
        k = TestPki.keys();
    }

    /**
     * Every certificate names Root as issuer, is signed with the same key and has serial 5, so
     * only the extensions differ between chains.
     */
    static X509Certificate cert(String name, Extension[] exts) throws Exception {
        return TestPki.cert(name, k.getPublic(), "C=US,O=Test,CN=Root", k.getPrivate(), 5, exts);
    }

    /**
     * Always marks the extension critical; TestPki.ext is called directly where a non-critical
     * extension is wanted.
     */
    static Extension ext(ASN1ObjectIdentifier oid, ASN1Encodable value) throws Exception {
        return TestPki.ext(oid, true, value);
    }

    /**
     * A null ClientSettings is passed straight into ValidationInfo, and the tests below that rely
     * on it expect the default behaviour.
     */
    static String validate(ClientSettings settings, X509Certificate[] chain) {
        try {
            new ExtensionTester(new ValidationInfo(null, settings, null)).validate(chain);
            return null;
        } catch (ExtensionException e) {
            return e.getMessage();
        }
    }

    static String chain(Extension[] root, Extension[] ca, Extension[] user) throws Exception {
        return validate(null, new X509Certificate[] {cert("C=US,O=Test,CN=Root", root), cert("C=US,O=Test,CN=CA", ca), cert("C=US,O=Test,CN=User", user)});
    }

    /**
     * Encodes a SEQUENCE of a one-bit BIT STRING with that bit set (0x80 with 7 unused bits) and
     * an INTEGER path length. The assertions below show ExtensionTester applies it like
     * BasicConstraints.
     */
    static Extension oldBc(int pathLen) throws Exception {
        return ext(new ASN1ObjectIdentifier("2.5.29.10"), new DERSequence(new ASN1Encodable[] {new DERBitString(new byte[] {(byte)0x80}, 7), new ASN1Integer(pathLen)}));
    }

    /**
     * Certificate policies holding a single policy OID, not marked critical.
     */
    static Extension policies(String oid) throws Exception {
        return TestPki.ext(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(oid))));
    }

    @Test
    void basicConstraintsKeyUsageAndUnknownCriticalExtension() throws Exception {
        Extension ca = TestPki.bc(true);
        Extension[] none = new Extension[0];
        // A root path length of 1 allows the one CA below it, while 0 refuses the same chain.
        assertNull(chain(new Extension[] {ext(Extension.basicConstraints, new BasicConstraints(1))}, new Extension[] {ca}, none));
        assertEquals("Path is too long - violates BasicConstraints.", chain(new Extension[] {ext(Extension.basicConstraints, new BasicConstraints(0))}, new Extension[] {ca}, none));
        // An intermediate whose BasicConstraints says it is not a CA is refused.
        assertEquals("BasicConstraints is invalid.", chain(new Extension[] {ca}, new Extension[] {TestPki.bc(false)}, none));
        assertNull(chain(new Extension[] {oldBc(2)}, new Extension[] {oldBc(1)}, none));
        // A root path length of 1 with a CA carrying no constraint is refused as too long.
        assertEquals("Path is too long - violates BasicConstraints.", chain(new Extension[] {oldBc(1)}, none, none));
        assertNull(chain(none, new Extension[] {ext(Extension.keyUsage, new KeyUsage(KeyUsage.keyCertSign))}, none));
        // A CA whose key usage lacks keyCertSign is refused.
        assertEquals("The specified CA does not have certificate signing privileges.",
            chain(none, new Extension[] {ext(Extension.keyUsage, new KeyUsage(KeyUsage.digitalSignature))}, none));
        assertEquals("Unable to find testlet for critical extension 1.2.3.99", chain(none, new Extension[] {ext(UNKNOWN, DERNull.INSTANCE)}, none));
    }

    /**
     * Wraps a single permitted name, or none when null, and delegates to ncPermitted.
     */
    static String nc(GeneralName permitted, GeneralName excluded, String subject, GeneralName alt) throws Exception {
        return ncPermitted(permitted == null ? null : new GeneralSubtree[] {new GeneralSubtree(permitted)}, excluded, subject, alt);
    }

    /**
     * The chain has two certificates: a CA with a CA BasicConstraints and critical name
     * constraints, then a certificate with the given subject and, if alt is not null, a subject
     * alternative name.
     */
    static String ncPermitted(GeneralSubtree[] permitted, GeneralName excluded, String subject, GeneralName alt) throws Exception {
        NameConstraints constraints = new NameConstraints(permitted,
            excluded == null ? null : new GeneralSubtree[] {new GeneralSubtree(excluded)});
        Extension[] user = alt == null ? new Extension[0] : new Extension[] {TestPki.ext(Extension.subjectAlternativeName, false, new GeneralNames(alt))};
        return validate(null, new X509Certificate[] {cert("C=US,O=Test,CN=CA", new Extension[] {TestPki.bc(true), ext(Extension.nameConstraints, constraints)}), cert(subject, user)});
    }

    @Test
    void nameConstraintsForEachNameType() throws Exception {
        String out = "Certificate in chain is not in permitted subtrees.";
        String user = "C=US,O=Test,CN=User";
        GeneralName dir = new GeneralName(new X500Name("C=US,O=Test"));
        assertNull(nc(dir, null, user, null));
        // The test expects O=Tester to fail the O=Test constraint, so matching goes by whole RDN
        // values and not string prefix.
        assertEquals(out, nc(dir, null, "C=US,O=Tester,CN=User", null));
        // A subject DN outside the subtree passes when a directoryName alternative name falls
        // inside it.
        assertNull(nc(dir, null, "C=US,O=Other,CN=User", new GeneralName(new X500Name("C=US,O=Test,CN=Alt"))));
        assertEquals("Certificate is in excluded subtree.", nc(null, dir, user, null));
        GeneralName dns = new GeneralName(GeneralName.dNSName, "test.com");
        assertNull(nc(dns, null, user, new GeneralName(GeneralName.dNSName, "www.test.com")));
        assertEquals(out, nc(dns, null, user, new GeneralName(GeneralName.dNSName, "atest.com")));
        assertEquals(out, nc(dns, null, user, new GeneralName(GeneralName.dNSName, "abc.com")));
        // With two permitted subtrees, matching the second is enough.
        GeneralSubtree[] two = {new GeneralSubtree(new GeneralName(GeneralName.dNSName, "other.org")), new GeneralSubtree(dns)};
        assertNull(ncPermitted(two, null, user, new GeneralName(GeneralName.dNSName, "www.test.com")));
        GeneralName ip = new GeneralName(GeneralName.iPAddress, "10.0.0.0/255.0.0.0");
        assertNull(nc(ip, null, user, new GeneralName(GeneralName.iPAddress, "10.1.2.3")));
        assertEquals(out, nc(ip, null, user, new GeneralName(GeneralName.iPAddress, "11.1.2.3")));
        GeneralName mail = new GeneralName(GeneralName.rfc822Name, ".test.com");
        assertNull(nc(mail, null, user, new GeneralName(GeneralName.rfc822Name, "a@m.test.com")));
        assertEquals(out, nc(mail, null, user, new GeneralName(GeneralName.rfc822Name, "a@test.org")));
        // An E= attribute in the subject DN is checked as a mail address.
        assertNull(nc(mail, null, "C=US,O=Test,CN=User,E=b@x.test.com", null));
        // When the user has no mail address anywhere, the mail constraint refuses the chain.
        assertEquals(out, nc(mail, null, user, null));
        GeneralName uri = new GeneralName(GeneralName.uniformResourceIdentifier, ".test.com");
        assertNull(nc(uri, null, user, new GeneralName(GeneralName.uniformResourceIdentifier, "http://www.test.com/a")));
        assertEquals(out, nc(uri, null, user, new GeneralName(GeneralName.uniformResourceIdentifier, "http://test.com/a")));
    }

    @Test
    void policyConstraintsAndCertificatePoliciesWithMappings() throws Exception {
        // With requireExplicitPolicy 0 set at the root, every certificate below it must carry an
        // acceptable policy.
        Extension pc = ext(Extension.policyConstraints, new PolicyConstraints(BigInteger.ZERO, null));
        Extension[] p1 = new Extension[] {policies("1.2.3.1")};
        assertEquals("Required certificate policy is missing.", chain(new Extension[] {pc}, p1, new Extension[0]));
        assertNull(chain(new Extension[] {pc}, p1, p1));

        // With requirePolicyOIDs on, the chain must end with a policy from the accepted set, which
        // here holds only 1.2.3.1.
        ClientSettings settings = new ClientSettings();
        settings.setRequirePolicyOIDs(true);
        Vector accepted = new Vector();
        accepted.addElement(new ObjectID("1.2.3.1"));
        settings.setAcceptablePolicyOids(accepted);
        Extension map = TestPki.ext(Extension.policyMappings, false, new PolicyMappings(CertPolicyId.getInstance(new ASN1ObjectIdentifier("1.2.3.1")),
            CertPolicyId.getInstance(new ASN1ObjectIdentifier("1.2.3.2"))));
        X509Certificate root = cert("C=US,O=Test,CN=Root", p1);
        X509Certificate user = cert("C=US,O=Test,CN=User", new Extension[] {policies("1.2.3.2")});
        assertNull(validate(settings, new X509Certificate[] {root, cert("C=US,O=Test,CN=CA", new Extension[] {map, policies("1.2.3.1")}), user}));
        String refused = "No valid certificate policy found.";
        assertEquals(refused, validate(settings, new X509Certificate[] {root, cert("C=US,O=Test,CN=CA", p1), user}));
        Extension self = TestPki.ext(Extension.policyMappings, false, new PolicyMappings(CertPolicyId.getInstance(new ASN1ObjectIdentifier("1.2.3.1")),
            CertPolicyId.getInstance(new ASN1ObjectIdentifier("1.2.3.1"))));
        assertNull(validate(settings, new X509Certificate[] {root, cert("C=US,O=Test,CN=CA", new Extension[] {self, policies("1.2.3.1")}), cert("C=US,O=Test,CN=User", p1)}));
        settings.setInhibitPolicyMapping(true);
        // With policy mapping inhibited, the mapped chain that passed above is refused.
        assertEquals(refused, validate(settings, new X509Certificate[] {root, cert("C=US,O=Test,CN=CA", new Extension[] {map, policies("1.2.3.1")}), user}));
    }

    /**
     * Builds a CRL issued under the Root name and signed with the shared key that lists serial 9,
     * applying exts at CRL level and entryExts to that entry, then validates it against the given
     * issuer certificate.
     */
    static String crl(X509Certificate issuer, Extension[] exts, Extension[] entryExts) throws Exception {
        X509CRL crl = TestPki.crl("C=US,O=Test,CN=Root", k.getPrivate(), new Date(), null, new long[] {9}, exts, entryExts);
        try {
            new ExtensionTester(new ValidationInfo(null, null, null)).validate(crl, issuer);
            return null;
        } catch (ExtensionException e) {
            return e.getMessage();
        }
    }

    @Test
    void crlAndCrlEntryExtensions() throws Exception {
        X509Certificate root = TestPki.root("C=US,O=Test,CN=Root", k);
        Extension number = TestPki.ext(Extension.cRLNumber, false, new CRLNumber(BigInteger.ONE));
        Extension reason = TestPki.ext(Extension.reasonCode, false, CRLReason.lookup(CRLReason.keyCompromise));
        assertNull(crl(root, new Extension[] {TestPki.aki(k.getPublic()), number}, new Extension[] {reason}));
        // An authority key identifier made from a different public key does not match the issuer's
        // key.
        assertEquals("Invalid KeyIdentifier", crl(root, new Extension[] {TestPki.aki(TestPki.keys().getPublic())}, null));
        GeneralNames rootName = new GeneralNames(new GeneralName(new X500Name("C=US,O=Test,CN=Root")));
        // In this form the issuer is named with a serial: ONE is accepted and TEN refused, so the
        // serial is compared against the issuer certificate.
        assertNull(crl(root, new Extension[] {TestPki.ext(Extension.authorityKeyIdentifier, false, new AuthorityKeyIdentifier(rootName, BigInteger.ONE))}, null));
        assertEquals("Invalid issuer serial number.", crl(root, new Extension[] {TestPki.ext(Extension.authorityKeyIdentifier, false, new AuthorityKeyIdentifier(rootName, BigInteger.TEN))}, null));
        // An issuing distribution point with indirectCRL set is refused, while one limited to user
        // certificates passes.
        assertTrue(crl(root, new Extension[] {ext(Extension.issuingDistributionPoint, new IssuingDistributionPoint(null, false, false, null, true, false))}, null).startsWith("Indirect CRLs"));
        assertNull(crl(root, new Extension[] {ext(Extension.issuingDistributionPoint, new IssuingDistributionPoint(null, true, false, null, false, false))}, null));
        assertEquals("Unable to find testlet for critical extension 1.2.3.99", crl(root, new Extension[] {ext(UNKNOWN, DERNull.INSTANCE)}, null));
        // A critical certificateIssuer entry extension is refused as indirect, just like the
        // CRL-level flag.
        assertTrue(crl(root, new Extension[0], new Extension[] {ext(Extension.certificateIssuer, rootName)}).startsWith("Indirect CRLs"));
        assertNull(crl(root, new Extension[0], new Extension[] {TestPki.ext(UNKNOWN, false, DERNull.INSTANCE)}));
        assertEquals("Unable to find testlet for critical extension 1.2.3.99", crl(root, new Extension[0], new Extension[] {ext(UNKNOWN, DERNull.INSTANCE)}));
    }
}
