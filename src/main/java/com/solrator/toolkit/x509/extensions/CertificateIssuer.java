package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

/**
 * The certificate issuer CRL entry extension; only its presence is tested.
 */
public class CertificateIssuer extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.29", "CertificateIssuer");

    public ObjectID getObjectID() {
        return oid;
    }
}
