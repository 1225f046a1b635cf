/*
 * Checks the revocation services against CRLs served by an in-memory LDAP directory that is
 * started once for the class and shut down after the last test. A single key pair signs every
 * certificate and CRL, and each test uses its own CA name, so the entries it publishes do not
 * collide. The tests cover how CollectionRS finds CRLs: at the issuer's entry, through
 * distribution points, and through an indirect CRL issuer. They also cover what requireCRL, the
 * maximum CRL lifetime and the skip setting change, why DirectoryCRLRS.validateCRL refuses a CRL,
 * and that CachedCRLRS uses a cached CRL only while it is current. The helpers check() and
 * validate() reduce each outcome to null, a fixed tag or the exception message.
 */
package com.solrator.toolkit.x509.revocation;

import static org.junit.jupiter.api.Assertions.*;

import com.solrator.toolkit.TestPki;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.CertificationSignatureException;
import com.solrator.toolkit.exceptions.RevocationException;
import com.solrator.toolkit.security.provider.Entrust;
import com.solrator.toolkit.x509.ClientSettings;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.ValidationInfo;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.net.InetAddress;
import java.security.KeyPair;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RevocationTest {

    static final long H = 3600000L;
    static InMemoryDirectoryServer server;
    static LdapDirectory dir;
    static KeyPair k;

    @BeforeAll
    static void start() throws Exception {
        new Entrust();
        server = TestPki.directory("O=Test,C=US");
        // The client connects to the listener on the loopback address at whatever port the
        // in-memory server chose.
        dir = new LdapDirectory(InetAddress.getLoopbackAddress().getHostAddress(), server.getListenPort());
        k = TestPki.keys();
    }

    @AfterAll
    static void stop() {
        server.shutDown(true);
    }

    /**
     * The serial is also appended to the subject name, so each test can list a specific
     * certificate in a CRL by its number.
     */
    static X509Certificate user(String ca, long serial, Extension[] exts) throws Exception {
        return TestPki.cert("C=US,O=Test,CN=User" + serial, k.getPublic(), ca, k.getPrivate(), serial, exts);
    }

    /**
     * thisAgo moves thisUpdate into the past; a null nextIn leaves out nextUpdate, and a negative
     * nextIn puts it in the past. For example, thisAgo 2H with nextIn -H gives a CRL issued two
     * hours ago whose next update was one hour ago.
     */
    static X509CRL crl(String ca, long thisAgo, Long nextIn, long[] revoked, Extension[] exts) throws Exception {
        long now = System.currentTimeMillis();
        return TestPki.crl(ca, k.getPrivate(), new Date(now - thisAgo), nextIn == null ? null : new Date(now + nextIn.longValue()), revoked, exts, null);
    }

    static Extension[] aki() throws Exception {
        return new Extension[] {TestPki.aki(k.getPublic())};
    }

    /**
     * Builds a cRLDistributionPoints-style value holding one point named by a directory name, with
     * no reasons and no CRL issuer, under whatever OID the caller gives.
     */
    static Extension dps(ASN1Encodable oid, String name) throws Exception {
        DistributionPoint dp = new DistributionPoint(new DistributionPointName(new GeneralNames(new GeneralName(new X500Name(name)))), null, null);
        return TestPki.ext((org.bouncycastle.asn1.ASN1ObjectIdentifier)oid, false, new DERSequence(dp));
    }

    /**
     * The chain is passed leaf first and the issuing CA second.
     */
    static String check(CollectionRS rs, X509Certificate cert, X509Certificate ca) {
        try {
            rs.check(new X509Certificate[] {cert, ca});
            return null;
        } catch (RevocationException e) {
            return "revoked";
        } catch (CertificationException e) {
            return e.getMessage();
        }
    }

    @Test
    void revokedCertificateThrowsThenCachedCrlServesWithoutDirectory() throws Exception {
        X509Certificate ca = TestPki.root("C=US,O=Test,CN=CA1", k);
        // The directory entry's DN is written in reverse RDN order from the certificate name. The
        // CRL lists serial 11, was issued an hour ago and has its next update 24 hours ahead.
        TestPki.put(server, "CN=CA1,O=Test,C=US", "certificateRevocationList", crl("C=US,O=Test,CN=CA1", H, Long.valueOf(24 * H), new long[] {11}, aki()).getEncoded());
        CollectionRS rs = new CollectionRS(new ValidationInfo(dir, null, ca));
        assertNull(check(rs, user("C=US,O=Test,CN=CA1", 10, aki()), ca));
        assertEquals("revoked", check(rs, user("C=US,O=Test,CN=CA1", 11, aki()), ca));
        // This service has no directory, and requireCRL makes a missing CRL an error, so both
        // results below depend on the CRL fetched by the first service having been kept in a
        // cache.
        CollectionRS cached = new CollectionRS(new ValidationInfo(null, null, ca));
        cached.requireCRL(true);
        assertEquals("revoked", check(cached, user("C=US,O=Test,CN=CA1", 11, aki()), ca));
        assertNull(check(cached, user("C=US,O=Test,CN=CA1", 10, aki()), ca));
    }

    @Test
    void crlsFoundByDistributionPointAndOldDistributionPoint() throws Exception {
        X509Certificate ca = TestPki.root("C=US,O=Test,CN=CA2", k);
        IssuingDistributionPoint idp = new IssuingDistributionPoint(new DistributionPointName(
            new GeneralNames(new GeneralName(new X500Name("C=US,O=Test,CN=DP1")))), false, false, null, false, false);
        // The CRL at DP1 carries a critical issuing distribution point that names DP1, which
        // matches the distribution point in the certificate for serial 21.
        TestPki.put(server, "CN=DP1,O=Test,C=US", "certificateRevocationList", crl("C=US,O=Test,CN=CA2", H, Long.valueOf(H),
            new long[] {21}, new Extension[] {TestPki.aki(k.getPublic()), TestPki.ext(Extension.issuingDistributionPoint, true, idp)}).getEncoded());
        // The DP2 entry stores its CRL as an authorityRevocationList, and serial 22's certificate
        // reaches it through the other OID passed to dps().
        TestPki.put(server, "CN=DP2,O=Test,C=US", "authorityRevocationList", crl("C=US,O=Test,CN=CA2", H, Long.valueOf(H), new long[] {22}, aki()).getEncoded());
        CollectionRS rs = new CollectionRS(new ValidationInfo(dir, null, ca));
        rs.requireCRL(true);
        assertEquals("revoked", check(rs, user("C=US,O=Test,CN=CA2", 21, new Extension[] {dps(Extension.cRLDistributionPoints, "C=US,O=Test,CN=DP1")}), ca));
        assertEquals("revoked", check(rs, user("C=US,O=Test,CN=CA2", 22, new Extension[] {dps(new org.bouncycastle.asn1.ASN1ObjectIdentifier("2.5.29.25"), "C=US,O=Test,CN=DP2")}), ca));
        // Serial 23 has no distribution point and nothing is published at CA2's own entry, so with
        // requireCRL the check fails.
        assertEquals("No CRLs were available.", check(rs, user("C=US,O=Test,CN=CA2", 23, new Extension[0]), ca));

        // The third argument names a separate CRL issuer. The CRL at DP3 is signed under that
        // name, and crlIssuer is placed between the user and the CA in the chain so the CRL's
        // signer can be found.
        DistributionPoint indirect = new DistributionPoint(new DistributionPointName(new GeneralNames(new GeneralName(new X500Name("C=US,O=Test,CN=DP3")))),
            null, new GeneralNames(new GeneralName(new X500Name("C=US,O=Test,CN=CRLIssuer"))));
        TestPki.put(server, "CN=DP3,O=Test,C=US", "certificateRevocationList", crl("C=US,O=Test,CN=CRLIssuer", H, Long.valueOf(H), new long[] {24}, aki()).getEncoded());
        X509Certificate crlIssuer = TestPki.cert("C=US,O=Test,CN=CRLIssuer", k.getPublic(), "C=US,O=Test,CN=CA2", k.getPrivate(), 25, new Extension[] {TestPki.ski(k.getPublic())});
        X509Certificate listed = user("C=US,O=Test,CN=CA2", 24, new Extension[] {TestPki.ext(Extension.cRLDistributionPoints, false, new DERSequence(indirect))});
        try {
            new CollectionRS(new ValidationInfo(dir, null, ca)).check(new X509Certificate[] {listed, crlIssuer, ca});
            fail();
        } catch (RevocationException e) {
        }
    }

    @Test
    void requireCrlLifetimeAndSkippedCaCertificates() throws Exception {
        X509Certificate ca = TestPki.root("C=US,O=Test,CN=CA3", k);
        // The CRL was issued 15 days ago and has no next update.
        TestPki.put(server, "CN=CA3,O=Test,C=US", "certificateRevocationList", crl("C=US,O=Test,CN=CA3", 15 * 24 * H, null, new long[] {31}, aki()).getEncoded());
        ClientSettings settings = new ClientSettings();
        CollectionRS rs = new CollectionRS(new ValidationInfo(dir, settings, ca));
        X509Certificate revoked = user("C=US,O=Test,CN=CA3", 31, aki());
        // Without requireCRL the revoked certificate passes, because the CRL is too old to be used
        // and a missing CRL is not an error.
        assertNull(check(rs, revoked, ca));
        rs.requireCRL(true);
        assertEquals("No CRLs were available.", check(rs, revoked, ca));
        // The lifetime is given in hours: 16 × 24 = 384 hours, which covers the CRL's 15 days (360
        // hours), so it is used again.
        rs.setMaximumCRLLifetime(16 * 24);
        assertEquals("revoked", check(rs, revoked, ca));
        // The sub-CA is issued by CA4, which has no CRL published, and carries basic constraints
        // marking it as a CA.
        X509Certificate subCa = TestPki.cert("C=US,O=Test,CN=Sub", k.getPublic(), "C=US,O=Test,CN=CA4", k.getPrivate(), 41, new Extension[] {TestPki.bc(true)});
        assertEquals("No CRLs were available.", check(rs, subCa, ca));
        // The settings object was handed to rs before this change, and the next result differs, so
        // rs reads the skip flag at check time.
        settings.setSkipRLcheck(true);
        assertNull(check(rs, subCa, ca));
    }

    static String validate(ValidationInfo vi, X509CRL crl, X509Certificate cert, X509Certificate ca) {
        try {
            // The chain is passed leaf first, with the certificate also passed separately as the
            // one being checked.
            new DirectoryCRLRS(vi).validateCRL(crl, cert, new X509Certificate[] {cert, ca});
            return null;
        } catch (CertificationSignatureException e) {
            return "signature";
        } catch (CertificationException e) {
            return e.getMessage();
        }
    }

    @Test
    void validateCrlRefusesStaleWrongIssuerAndBadSignature() throws Exception {
        String n = "C=US,O=Test,CN=CA5";
        X509Certificate ca = TestPki.root(n, k);
        X509Certificate u = user(n, 51, aki());
        ValidationInfo vi = new ValidationInfo(null, null, ca);
        // A CRL whose next update was one hour ago is still accepted, while one that ran out three
        // hours ago is refused unless a grace period is configured.
        assertNull(validate(vi, crl(n, 2 * H, Long.valueOf(-H), new long[0], aki()), u, ca));
        assertEquals("CRL has expired.", validate(vi, crl(n, 4 * H, Long.valueOf(-3 * H), new long[0], aki()), u, ca));
        ClientSettings settings = new ClientSettings();
        settings.setCRLGracePeriod(4);
        assertNull(validate(new ValidationInfo(null, settings, ca), crl(n, 4 * H, Long.valueOf(-3 * H), new long[0], aki()), u, ca));
        // Without a configured maximum lifetime, a CRL issued 15 days ago with no next update is
        // refused.
        assertEquals("CRL is older than the maximum allowed CRL lifetime.", validate(vi, crl(n, 15 * 24 * H, null, new long[0], aki()), u, ca));
        // The CRL is signed with the right key but issued under another name, so it does not match
        // the certificate's issuer.
        assertEquals("The CRL was not issued by a valid CRL distribution point.", validate(vi, crl("C=US,O=Test,CN=Other", H, Long.valueOf(H), new long[0], aki()), u, ca));
        // Without an authority key identifier the CRL's issuer certificate is not found.
        assertEquals("CRL Issuer Certificate could not be found.", validate(vi, crl(n, H, Long.valueOf(H), new long[0], new Extension[0]), u, ca));
        KeyPair other = TestPki.keys();
        // The CRL keeps the authority key identifier of k but is signed with another key, so only
        // signature verification can catch it.
        X509CRL forged = TestPki.crl(n, other.getPrivate(), new Date(), null, new long[0], aki(), null);
        assertEquals("signature", validate(vi, forged, u, ca));
    }

    @Test
    void cachedCrlIsUsedOnlyWhileFresh() throws Exception {
        String n = "C=US,O=Test,CN=CA6";
        X509Certificate ca = TestPki.root(n, k);
        X509Certificate u = user(n, 61, aki());
        CachedCRLRS rs = new CachedCRLRS(new ValidationInfo(null, null, ca));
        // cacheCRL is static, so the cache is shared by every CachedCRLRS. The first CRL has
        // already run out, so check() returns false instead of using it to report serial 61.
        CachedCRLRS.cacheCRL(crl(n, 2 * H, Long.valueOf(-H), new long[] {61}, aki()), u.getIssuerDN(), false);
        assertFalse(rs.check(u, new X509Certificate[] {u, ca}));
        // Replacing it with a current CRL listing the same serial makes check() throw.
        CachedCRLRS.cacheCRL(crl(n, H, Long.valueOf(H), new long[] {61}, aki()), u.getIssuerDN(), false);
        try {
            rs.check(u, new X509Certificate[] {u, ca});
            fail();
        } catch (RevocationException e) {
        }
    }
}
