/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

/** The IssuingDistributionPoint extension: its OID. */
public class IssuingDistributionPoint {

    public static final ObjectID oid = new ObjectID("2.5.29.28", "IssuingDistributionPoint");
}
