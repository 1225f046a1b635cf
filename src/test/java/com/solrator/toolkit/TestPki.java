package com.solrator.toolkit;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Makes keys, certificates and CRLs for the tests. */
public class TestPki {

    public static final long DAY = 86400000L;

    public static KeyPair keys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    public static Extension ext(ASN1ObjectIdentifier oid, boolean critical, ASN1Encodable value) throws Exception {
        return new Extension(oid, critical, value.toASN1Primitive().getEncoded());
    }

    public static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey signer, long serial, Extension[] exts) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial),
            new Date(now - DAY), new Date(now + 365 * DAY), new X500Name(subject), key);
        for (int i = 0; i < exts.length; i++) {
            b.addExtension(exts[i]);
        }
        return new X509Certificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)).getEncoded());
    }

    /** A CRL listing the given serial numbers; entry extensions, if any, go on every entry. */
    public static X509CRL crl(String issuer, PrivateKey signer, Date thisUpdate, Date nextUpdate, long[] revoked, Extension[] exts, Extension[] entryExts) throws Exception {
        X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name(issuer), thisUpdate);
        if (nextUpdate != null) {
            b.setNextUpdate(nextUpdate);
        }
        for (int i = 0; i < revoked.length; i++) {
            if (entryExts == null) {
                b.addCRLEntry(BigInteger.valueOf(revoked[i]), thisUpdate, CRLReason.keyCompromise);
            } else {
                b.addCRLEntry(BigInteger.valueOf(revoked[i]), thisUpdate, new org.bouncycastle.asn1.x509.Extensions(entryExts));
            }
        }
        for (int i = 0; i < exts.length; i++) {
            b.addExtension(exts[i]);
        }
        return new X509CRL(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)).getEncoded());
    }
}
