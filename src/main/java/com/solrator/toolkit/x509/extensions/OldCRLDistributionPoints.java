package com.solrator.toolkit.x509.extensions;

import com.solrator.toolkit.asn1.structures.OldDistributionPoint;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.CRLDistributionPoints;

/**
 * The CRL distribution points extension of early X.509 v3 drafts; its distribution points are
 * OldDistributionPoint.
 */
public class OldCRLDistributionPoints extends CRLDistributionPoints {

    public static final ObjectID oid = new ObjectID("2.5.29.25", "OldCRLDistributionPoints");

    public ObjectID getObjectID() {
        return oid;
    }

    protected Object point(org.bouncycastle.asn1.x509.DistributionPoint dp) {
        return new OldDistributionPoint(dp);
    }
}
