/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Primitive;

/** The PolicyConstraints extension. */
public class PolicyConstraints extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.36", "PolicyConstraints");

    private int requireExplicitPolicy = -1;
    private int inhibitPolicyMapping = -1;

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) throws Exception {
        org.bouncycastle.asn1.x509.PolicyConstraints pc = org.bouncycastle.asn1.x509.PolicyConstraints.getInstance(value);
        if (pc.getRequireExplicitPolicyMapping() != null) {
            requireExplicitPolicy = pc.getRequireExplicitPolicyMapping().intValue();
        }
        if (pc.getInhibitPolicyMapping() != null) {
            inhibitPolicyMapping = pc.getInhibitPolicyMapping().intValue();
        }
    }

    /** requireExplicitPolicy, or -1 when absent. */
    public int getRequireExplicitPolicy() {
        return requireExplicitPolicy;
    }

    /** inhibitPolicyMapping, the certificates after which policy mapping stops; -1 when absent. */
    public int getInhibitExplicitPolicy() {
        return inhibitPolicyMapping;
    }
}
