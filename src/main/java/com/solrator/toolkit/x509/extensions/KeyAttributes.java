package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

/**
 * The key attributes extension of early X.509 v3 drafts; only its presence is tested.
 */
public class KeyAttributes extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.2", "KeyAttributes");

    public ObjectID getObjectID() {
        return oid;
    }
}
