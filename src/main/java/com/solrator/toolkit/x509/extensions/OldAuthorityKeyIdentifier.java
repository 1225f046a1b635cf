package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

/**
 * The authority key identifier extension of early X.509 v3 drafts; only its presence is tested.
 */
public class OldAuthorityKeyIdentifier extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.1", "OldAuthorityKeyIdentifier");

    public ObjectID getObjectID() {
        return oid;
    }
}
