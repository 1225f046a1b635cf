/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.PolicyInformation;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Primitive;

/** The CertificatePolicies extension. */
public class CertificatePolicies extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.32", "CertificatePolicies");

    private PolicyInformation[] policyInformation;

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) throws Exception {
        org.bouncycastle.asn1.x509.PolicyInformation[] p = org.bouncycastle.asn1.x509.CertificatePolicies.getInstance(value).getPolicyInformation();
        policyInformation = new PolicyInformation[p.length];
        for (int i = 0; i < p.length; i++) {
            // Only the policy identifier is kept here; the iaik class also reads each policy's
            // qualifiers.
            policyInformation[i] = new PolicyInformation(new ObjectID(p[i].getPolicyIdentifier().getId()));
        }
    }

    public PolicyInformation[] getPolicyInformation() {
        return policyInformation;
    }
}
