/*
 * Installs the Entrust provider first and IAIK second for the class, then checks that a CRL parsed
 * afterwards gives its issuing distribution point extension as the toolkit's
 * IssuingDistributionPoint class, and that the ANSI SecureRandom comes from Entrust and produces
 * output. The CRL is built and encoded before the providers go in and is parsed only after, so the
 * parse sees them.
 */
package com.solrator.toolkit.security.provider;

import static org.junit.jupiter.api.Assertions.*;

import com.solrator.toolkit.TestPki;
import com.solrator.toolkit.x509.extensions.IssuingDistributionPoint;

import iaik.asn1.structures.Name;
import iaik.security.provider.IAIK;
import iaik.x509.X509CRL;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EntrustTest {

    static X509CRL crl;

    @BeforeAll
    static void install() throws Exception {
        // Keys and signatures are made first: once installed, the provider's ANSI generator is the
        // platform default and is unseeded.
        KeyPair kp = TestPki.keys();
        // The distribution point is the directory name CN=Users; the flags are only user
        // certificates true, only CA certificates false, no reason flags, indirect CRL false and
        // only attribute certificates false.
        org.bouncycastle.asn1.x509.IssuingDistributionPoint idp = new org.bouncycastle.asn1.x509.IssuingDistributionPoint(
            new DistributionPointName(new GeneralNames(new GeneralName(new X500Name("C=US,O=Test,CN=Users")))), true, false, null, false, false);
        // A CRL with no revoked entries and no next update, whose only extension is the critical
        // issuing distribution point.
        byte[] der = TestPki.crl("C=US,O=Test,CN=CA", kp.getPrivate(), new Date(), null, new long[0],
            new Extension[] {TestPki.ext(Extension.issuingDistributionPoint, true, idp)}, null).getEncoded();
        Security.insertProviderAt(new Entrust(), 1);
        Security.insertProviderAt(new IAIK(), 2);
        crl = new X509CRL(der);
    }

    @AfterAll
    static void remove() {
        // Providers are removed by their registered names so test classes run later do not see
        // them.
        Security.removeProvider("IAIK");
        Security.removeProvider("Entrust");
    }

    @Test
    void crlGivesRegisteredIssuingDistributionPoint() throws Exception {
        IssuingDistributionPoint idp = (IssuingDistributionPoint)crl.getExtension(IssuingDistributionPoint.oid);
        assertTrue(idp.isCritical());
        assertTrue(idp.getOnlyContainsUserCerts());
        assertFalse(idp.getOnlyContainsCACerts());
        assertFalse(idp.getIndirectCRL());
        assertEquals(new Name("C=US,O=Test,CN=Users"), idp.getDistributionPoint().getDirectoryName(null));
    }

    @Test
    void ansiRandomGivesBytesAndSeeds() throws Exception {
        SecureRandom random = SecureRandom.getInstance("ANSI");
        assertTrue(random.getProvider() instanceof Entrust);
        random.setSeed(new byte[] {1, 2, 3});
        byte[] a = new byte[40];
        byte[] b = new byte[40];
        random.nextBytes(a);
        random.nextBytes(b);
        // Two successive 40-byte draws must differ, and generateSeed must return exactly the
        // requested 45 bytes.
        assertFalse(Arrays.equals(a, b));
        assertEquals(45, random.generateSeed(45).length);
    }
}
