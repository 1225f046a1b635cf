/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.DistributionPoint;

import java.util.Enumeration;
import java.util.Vector;

import org.bouncycastle.asn1.x509.CRLDistPoint;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Primitive;

/** The CRLDistributionPoints extension. */
public class CRLDistributionPoints extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.31", "CRLDistributionPoints");

    private Vector points = new Vector();

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) throws Exception {
        org.bouncycastle.asn1.x509.DistributionPoint[] dps = CRLDistPoint.getInstance(value).getDistributionPoints();
        for (int i = 0; i < dps.length; i++) {
            points.addElement(point(dps[i]));
        }
    }

    /** The element that one encoded distribution point is read as. */
    protected Object point(org.bouncycastle.asn1.x509.DistributionPoint dp) {
        return new DistributionPoint(dp);
    }

    /** The distribution points, as point gives them. */
    public Enumeration getDistributionPoints() {
        return points.elements();
    }
}
