/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

/** One policy mapping: issuer domain policy to subject domain policy. */
public class PolicyMapping {

    private ObjectID issuerDomainPolicy;
    private ObjectID subjectDomainPolicy;

    public PolicyMapping(ObjectID issuerDomainPolicy, ObjectID subjectDomainPolicy) {
        this.issuerDomainPolicy = issuerDomainPolicy;
        this.subjectDomainPolicy = subjectDomainPolicy;
    }

    public ObjectID getIssuerDomainPolicy() {
        return issuerDomainPolicy;
    }

    public ObjectID getSubjectDomainPolicy() {
        return subjectDomainPolicy;
    }
}
