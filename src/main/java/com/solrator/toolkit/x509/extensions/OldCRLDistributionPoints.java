package com.solrator.toolkit.x509.extensions;

import com.solrator.toolkit.asn1.structures.OldDistributionPoint;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.CRLDistributionPoints;

import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * The CRL distribution points extension of early X.509 v3 drafts; its distribution points are
 * OldDistributionPoint.
 */
public class OldCRLDistributionPoints extends CRLDistributionPoints {

    public static final ObjectID oid = new ObjectID("2.5.29.25", "OldCRLDistributionPoints");

    private Vector points = new Vector();

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) {
        for (Enumeration e = ASN1Sequence.getInstance(value).getObjects(); e.hasMoreElements(); ) {
            points.addElement(new OldDistributionPoint(org.bouncycastle.asn1.x509.DistributionPoint.getInstance(e.nextElement())));
        }
    }

    public Enumeration getDistributionPoints() {
        return points.elements();
    }
}
