package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

/**
 * The PKCS #12 export permission extension, under the provider maker's private arc; only its presence is
 * tested.
 */
public class PKCS12ExportPermission extends V3Extension {

    public static final ObjectID oid = new ObjectID("1.2.840.113533.7.65.1", "PKCS12ExportPermission");

    public ObjectID getObjectID() {
        return oid;
    }
}
