/*
 * Holds the decoded issuing distribution point CRL extension. init parses the DER value with
 * BouncyCastle, copies the three scope flags, and converts the distribution point name to the IAIK
 * form wrapped in DistributionPointName.
 */
package com.solrator.toolkit.x509.extensions;

import com.solrator.toolkit.asn1.structures.DistributionPointName;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.DistributionPoint;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * The issuing distribution point CRL extension: the scope flags and the distribution point name.
 */
public class IssuingDistributionPoint extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.28", "IssuingDistributionPoint");

    /**
     * The flags stay false until init sets them.
     */
    private boolean onlyContainsUserCerts;
    private boolean onlyContainsCACerts;
    private boolean indirectCRL;
    /**
     * With a null name, getDirectoryName returns null until init replaces this object.
     */
    private DistributionPointName distributionPoint = new DistributionPointName(null);

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) {
        org.bouncycastle.asn1.x509.IssuingDistributionPoint idp = org.bouncycastle.asn1.x509.IssuingDistributionPoint.getInstance(value);
        onlyContainsUserCerts = idp.onlyContainsUserCerts();
        onlyContainsCACerts = idp.onlyContainsCACerts();
        indirectCRL = idp.isIndirectCRL();
        // The name is wrapped in a BouncyCastle DistributionPoint with no reasons and no CRL
        // issuer, so that the IAIK DistributionPoint can convert it.
        distributionPoint = new DistributionPointName(new DistributionPoint(
            new org.bouncycastle.asn1.x509.DistributionPoint(idp.getDistributionPoint(), null, null)).getDistributionPointName());
    }

    public boolean getOnlyContainsUserCerts() {
        return onlyContainsUserCerts;
    }

    public boolean getOnlyContainsCACerts() {
        return onlyContainsCACerts;
    }

    public boolean getIndirectCRL() {
        return indirectCRL;
    }

    /** The distribution point name; its directory name is null when the extension names none. */
    public DistributionPointName getDistributionPoint() {
        return distributionPoint;
    }
}
