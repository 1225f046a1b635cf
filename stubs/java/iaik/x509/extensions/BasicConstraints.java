/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Primitive;

/** The BasicConstraints extension. */
public class BasicConstraints extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.19", "BasicConstraints");

    private boolean ca;
    private int pathLenConstraint = -1;

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) throws Exception {
        org.bouncycastle.asn1.x509.BasicConstraints b = org.bouncycastle.asn1.x509.BasicConstraints.getInstance(value);
        ca = b.isCA();
        if (b.getPathLenConstraint() != null) {
            pathLenConstraint = b.getPathLenConstraint().intValue();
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
