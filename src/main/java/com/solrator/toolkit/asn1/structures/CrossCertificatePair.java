/*
 * Decodes a DER sequence of tagged certificates into a forward and a reverse certificate. Entries
 * with tag 0 fill the forward slot, and any other tag fills the reverse slot. An empty sequence
 * leaves both getters returning null.
 */
package com.solrator.toolkit.asn1.structures;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * A pair of cross certificates: the forward certificate [0], issued to this CA, and the reverse
 * certificate [1], issued by it; either may be absent.
 */
public class CrossCertificatePair {

    private X509Certificate forward;
    private X509Certificate reverse;

    public CrossCertificatePair(byte[] encoded) throws CertificateException {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(encoded);
            for (int i = 0; i < seq.size(); i++) {
                // Each entry is explicitly tagged, so the certificate is the inner base object,
                // re-encoded before it is parsed.
                ASN1TaggedObject t = ASN1TaggedObject.getInstance(seq.getObjectAt(i));
                X509Certificate cert = new X509Certificate(t.getExplicitBaseObject().toASN1Primitive().getEncoded());
                if (t.getTagNo() == 0) {
                    forward = cert;
                } else {
                    // A repeated tag overwrites the earlier certificate, so the last entry with
                    // that tag wins.
                    reverse = cert;
                }
            }
        } catch (java.io.IOException e) {
            throw new CertificateException(e.toString());
        } catch (IllegalArgumentException e) {
            // Malformed input reaches here from getInstance, and its class name and message become
            // the CertificateException text.
            throw new CertificateException(e.toString());
        }
    }

    public X509Certificate getForwardCertificate() {
        return forward;
    }

    public X509Certificate getReverseCertificate() {
        return reverse;
    }
}
