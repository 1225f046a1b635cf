/*
 * Builds test PKI material: RSA key pairs, X.509 extensions, certificates and CRLs made with
 * Bouncy Castle builders and then read again as IAIK objects, plus an in-memory LDAP directory to
 * publish them in. The extension helpers all go through ext, which wraps the DER encoding of an
 * ASN.1 value; root goes through cert, and put fills entries under a directory made by directory.
 */
package com.solrator.toolkit;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Makes keys, certificates and CRLs for the tests. */
public class TestPki {

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000; because it is a long, 365 * DAY
     * (31,536,000,000) is computed in long arithmetic and does not overflow int.
     */
    public static final long DAY = 86400000L;

    public static KeyPair keys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    public static Extension ext(ASN1ObjectIdentifier oid, boolean critical, ASN1Encodable value) throws Exception {
        return new Extension(oid, critical, value.toASN1Primitive().getEncoded());
    }

    public static Extension ski(PublicKey key) throws Exception {
        return ext(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(key));
    }

    public static Extension aki(PublicKey key) throws Exception {
        return ext(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(key));
    }

    public static Extension bc(boolean ca) throws Exception {
        // Basic constraints are marked critical; with ca false they mark the subject as no CA.
        return ext(Extension.basicConstraints, true, new BasicConstraints(ca));
    }

    /** A self-signed CA certificate with a subject key identifier. */
    public static X509Certificate root(String name, KeyPair keys) throws Exception {
        // Subject and issuer are the same name and the certificate is signed with the private key
        // matching the key it certifies, with serial number 1 and no authority key identifier.
        return cert(name, keys.getPublic(), name, keys.getPrivate(), 1, new Extension[] {ski(keys.getPublic()), bc(true)});
    }

    /** An in-memory directory on a free loopback port, holding its base entry. */
    public static InMemoryDirectoryServer directory(String base) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
        // A null schema turns off schema checking, so entries with only objectClass top can hold
        // any attribute, such as userCertificate.
        config.setSchema(null);
        // Port 0 lets the system choose the listening port, which callers read back from the
        // server.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.add(new Entry(base, new Attribute[] {new Attribute("objectClass", "top")}));
        server.startListening();
        return server;
    }

    /** Adds a value to an attribute of an entry, adding the entry if needed. */
    public static void put(InMemoryDirectoryServer server, String dn, String attribute, byte[] value) throws Exception {
        if (server.getEntry(dn) == null) {
            server.add(new Entry(dn, new Attribute[] {new Attribute("objectClass", "top")}));
        }
        // ADD appends the value, so repeated calls on one attribute build a multi-valued attribute
        // instead of replacing it.
        server.modify(dn, new Modification[] {new Modification(ModificationType.ADD, attribute, new byte[][] {value})});
    }

    public static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey signer, long serial, Extension[] exts) throws Exception {
        long now = System.currentTimeMillis();
        // Validity runs from one day before now to 365 days after, so the certificate is valid at
        // once.
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial),
            new Date(now - DAY), new Date(now + 365 * DAY), new X500Name(subject), key);
        for (int i = 0; i < exts.length; i++) {
            b.addExtension(exts[i]);
        }
        // The Bouncy Castle certificate is signed with SHA256withRSA, and its encoding is parsed
        // again as an IAIK X509Certificate.
        return new X509Certificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)).getEncoded());
    }

    /** A CRL listing the given serial numbers; entry extensions, if any, go on every entry. */
    public static X509CRL crl(String issuer, PrivateKey signer, Date thisUpdate, Date nextUpdate, long[] revoked, Extension[] exts, Extension[] entryExts) throws Exception {
        X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name(issuer), thisUpdate);
        if (nextUpdate != null) {
            b.setNextUpdate(nextUpdate);
        }
        // Each revoked serial is dated thisUpdate; without entryExts it carries reason
        // keyCompromise, otherwise only the given entry extensions. An empty revoked array yields
        // a CRL without entries.
        for (int i = 0; i < revoked.length; i++) {
            if (entryExts == null) {
                b.addCRLEntry(BigInteger.valueOf(revoked[i]), thisUpdate, CRLReason.keyCompromise);
            } else {
                b.addCRLEntry(BigInteger.valueOf(revoked[i]), thisUpdate, new org.bouncycastle.asn1.x509.Extensions(entryExts));
            }
        }
        // exts must not be null, while entryExts may be.
        for (int i = 0; i < exts.length; i++) {
            b.addExtension(exts[i]);
        }
        return new X509CRL(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)).getEncoded());
    }
}
