package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

/**
 * The invalidity date CRL entry extension; only its presence is tested.
 */
public class InvalidityDate extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.24", "InvalidityDate");

    public ObjectID getObjectID() {
        return oid;
    }
}
