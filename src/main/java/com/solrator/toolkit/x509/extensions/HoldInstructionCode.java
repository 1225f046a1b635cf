package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

/**
 * The hold instruction code CRL entry extension; only its presence is tested.
 */
public class HoldInstructionCode extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.23", "HoldInstructionCode");

    public ObjectID getObjectID() {
        return oid;
    }
}
