package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

/**
 * The version information certificate extension; only its presence is tested.
 */
public class EntrustVersInfo extends V3Extension {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.65.0", "EntrustVersInfo");

    public ObjectID getObjectID() {
        return oid;
    }
}
