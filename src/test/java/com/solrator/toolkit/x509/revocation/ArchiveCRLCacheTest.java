/*
 * Exercises ArchiveCRLCache, which holds CRLs keyed by distribution point name and writes them as
 * an INI archive whose section names are Base64-encoded names. One test fills a cache, checks
 * which CRLs each write filter selects, reparses the output, loads a CRL back by name, and prunes
 * the cache. It then publishes the cache to memory, where both CachedCRLRS and a second
 * ArchiveCRLCache can read it. The helpers sections() and lines() turn written output into sorted
 * strings, so comparisons do not depend on write order. The last test expects a malformed archive
 * to be refused with UserFatalException.
 */
package com.solrator.toolkit.x509.revocation;

import static org.junit.jupiter.api.Assertions.*;

import com.solrator.toolkit.TestPki;
import com.solrator.toolkit.exceptions.RevocationException;
import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.security.provider.Entrust;
import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.structures.Name;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.junit.jupiter.api.Test;

class ArchiveCRLCacheTest {

    /**
     * One hour in milliseconds.
     */
    static final long H = 3600000L;

    /**
     * Writes the cache with the given filter, reads it back with IniFile and Base64-decodes each
     * section name to recover the distribution point name, then sorts the names so the result can
     * be compared as a fixed string.
     */
    static String sections(ArchiveCRLCache cache, int type) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cache.write(out, type);
        Vector names = new Vector();
        for (Enumeration e = new IniFile(new ByteArrayInputStream(out.toByteArray())).getSectionNames(); e.hasMoreElements(); ) {
            names.addElement(new String(Base64.getDecoder().decode((String)e.nextElement()), "ISO-8859-1"));
        }
        Collections.sort(names);
        return names.toString();
    }

    /**
     * Sorting the raw lines lets a written cache and its reparsed copy be compared even if they
     * write entries in a different order.
     */
    static String[] lines(ArchiveCRLCache cache) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cache.write(out, ArchiveCRLCache.CRL_AND_ARL);
        String[] lines = out.toString("ISO-8859-1").split("\n");
        Arrays.sort(lines);
        return lines;
    }

    @Test
    void writeParseCleanupAndMemoryCache() throws Exception {
        new Entrust();
        KeyPair k = TestPki.keys();
        String n = "C=US,O=Test,CN=Archive";
        X509Certificate ca = TestPki.root(n, k);
        // The user certificate has serial 7, which the plain CRL below lists as revoked, and it is
        // signed with the same key as the CA.
        X509Certificate user = TestPki.cert("C=US,O=Test,CN=U", k.getPublic(), n, k.getPrivate(), 7, new Extension[0]);
        X509Certificate[] path = {user, ca};
        ValidationInfo vi = new ValidationInfo(null, null, ca);
        Date now = new Date();
        Date later = new Date(now.getTime() + 24 * H);
        Extension aki = TestPki.aki(k.getPublic());
        // In BouncyCastle's IssuingDistributionPoint constructor the second argument is
        // onlyContainsUserCerts and the third is onlyContainsCACerts, so this CRL covers only
        // end-entity certificates and the next covers only CA certificates.
        Extension userOnly = TestPki.ext(Extension.issuingDistributionPoint, true, new IssuingDistributionPoint(null, true, false, null, false, false));
        Extension caOnly = TestPki.ext(Extension.issuingDistributionPoint, true, new IssuingDistributionPoint(null, false, true, null, false, false));
        X509CRL plain = TestPki.crl(n, k.getPrivate(), now, later, new long[] {7}, new Extension[] {aki}, null);
        ArchiveCRLCache cache = new ArchiveCRLCache(vi);
        cache.addCRL(new DistPointAndCRL(new Name(n), plain));
        cache.addCRL(new DistPointAndCRL(new Name("CN=U"), TestPki.crl(n, k.getPrivate(), now, later, new long[] {1, 2}, new Extension[] {aki, userOnly}, null)));
        cache.addCRL(new DistPointAndCRL(new Name("CN=A"), TestPki.crl(n, k.getPrivate(), now, later, new long[] {1}, new Extension[] {aki, caOnly}, null)));
        // The CN=S CRL's next update was 24 hours ago, so it is already stale when added.
        cache.addCRL(new DistPointAndCRL(new Name("CN=S"), TestPki.crl(n, k.getPrivate(), new Date(now.getTime() - 48 * H), new Date(now.getTime() - 24 * H), new long[0], new Extension[] {aki}, null)));
        // A CRL without a scope limit appears under both filters. The user-only CRL (CN=U) appears
        // only in the CRL output and the CA-only CRL (CN=A) appears only in the ARL output.
        assertEquals("[" + n + ", CN=S, CN=U]", sections(cache, ArchiveCRLCache.CRL_ONLY));
        assertEquals("[" + n + ", CN=A, CN=S]", sections(cache, ArchiveCRLCache.ARL_ONLY));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cache.write(out, ArchiveCRLCache.CRL_AND_ARL);
        ArchiveCRLCache parsed = new ArchiveCRLCache(new ByteArrayInputStream(out.toByteArray()), vi);
        // The reparsed cache must write exactly the lines the original wrote.
        assertArrayEquals(lines(cache), lines(parsed));
        Vector crls = new Vector();
        // Loading by the issuer's name must return the plain CRL unchanged, compared byte for byte
        // through its encoding.
        parsed.loadCRLs(new Name(n), crls, false, user, path);
        assertArrayEquals(plain.getEncoded(), ((X509CRL)crls.elementAt(0)).getEncoded());

        parsed.cleanup();
        parsed.removeCRL(new Name("CN=U"));
        // Only n and CN=A remain after removing CN=U, so cleanup() must have dropped the stale
        // CN=S entry.
        assertEquals("[" + n + ", CN=A]", sections(parsed, ArchiveCRLCache.CRL_AND_ARL));

        // After initMemoryCache the revocation check is expected to throw, which shows CachedCRLRS
        // can now see the plain CRL that lists serial 7.
        parsed.initMemoryCache();
        try {
            new CachedCRLRS(vi).check(user, path);
            fail();
        } catch (RevocationException e) {
        }
        // A new cache built only from ValidationInfo starts empty, so the single CRL found for n
        // can only have come from addMemoryCache.
        ArchiveCRLCache fromMemory = new ArchiveCRLCache(vi);
        fromMemory.addMemoryCache();
        Vector fromCache = new Vector();
        fromMemory.loadCRLs(new Name(n), fromCache, false, user, path);
        assertEquals(1, fromCache.size());
    }

    @Test
    void badArchiveIsRefused() {
        try {
            // The section name is not valid Base64, so parsing must fail with UserFatalException.
            new ArchiveCRLCache(new ByteArrayInputStream("[%%]\nCRL=AAAA\n".getBytes()), new ValidationInfo(null, null, null));
            fail();
        } catch (UserFatalException e) {
        }
    }
}
