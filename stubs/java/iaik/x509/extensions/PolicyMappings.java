/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.PolicyMapping;

import org.bouncycastle.asn1.ASN1Sequence;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Primitive;

/** The PolicyMappings extension. */
public class PolicyMappings extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.33", "PolicyMappings");

    private PolicyMapping[] mappings;

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) throws Exception {
        ASN1Sequence seq = ASN1Sequence.getInstance(value);
        mappings = new PolicyMapping[seq.size()];
        for (int i = 0; i < mappings.length; i++) {
            ASN1Sequence m = ASN1Sequence.getInstance(seq.getObjectAt(i));
            mappings[i] = new PolicyMapping(new ObjectID(m.getObjectAt(0).toString()), new ObjectID(m.getObjectAt(1).toString()));
        }
    }

    public PolicyMapping[] getMappings() {
        return mappings;
    }
}
