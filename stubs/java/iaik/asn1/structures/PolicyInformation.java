/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

/** A certificate policy entry: its identifier. */
public class PolicyInformation {

    private ObjectID policyIdentifier;

    public PolicyInformation(ObjectID policyIdentifier) {
        this.policyIdentifier = policyIdentifier;
    }

    public ObjectID getPolicyIdentifier() {
        return policyIdentifier;
    }
}
