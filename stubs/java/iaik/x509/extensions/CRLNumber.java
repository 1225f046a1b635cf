/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

/** The CRLNumber extension: its OID. */
public class CRLNumber {

    public static final ObjectID oid = new ObjectID("2.5.29.20", "CRLNumber");
}
