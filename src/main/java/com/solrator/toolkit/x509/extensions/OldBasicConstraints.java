package com.solrator.toolkit.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * The basic constraints extension of early X.509 v3 drafts: a subject type bit string whose first
 * bit marks a CA (a boolean is read the same way), and an optional path length.
 */
public class OldBasicConstraints extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.10", "OldBasicConstraints");

    private boolean ca;
    private int pathLenConstraint = -1;

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) {
        for (Enumeration e = ASN1Sequence.getInstance(value).getObjects(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if (o instanceof ASN1BitString) {
                byte[] b = ((ASN1BitString)o).getBytes();
                ca = b.length > 0 && (b[0] & 0x80) != 0;
            } else if (o instanceof ASN1Boolean) {
                ca = ((ASN1Boolean)o).isTrue();
            } else if (o instanceof ASN1Integer) {
                pathLenConstraint = ((ASN1Integer)o).intValueExact();
            }
        }
    }

    public boolean ca() {
        return ca;
    }

    /** The path length limit, or -1 for none. */
    public int getPathLenConstraint() {
        return pathLenConstraint;
    }
}
