package com.solrator.toolkit.asn1.structures;

import iaik.asn1.structures.DistributionPoint;
import iaik.asn1.structures.Name;

/**
 * A distribution point of the early-draft CRL distribution points extension; its name is the
 * directory name of its full name.
 */
public class OldDistributionPoint {

    private Name name;

    public OldDistributionPoint(org.bouncycastle.asn1.x509.DistributionPoint dp) {
        name = new DistributionPointName(new DistributionPoint(dp).getDistributionPointName()).getDirectoryName(null);
    }

    public Name getOldDistributionPointName() {
        return name;
    }
}
