/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

/** The IssuerAltName extension: its OID. */
public class IssuerAltName {

    public static final ObjectID oid = new ObjectID("2.5.29.18", "IssuerAltName");
}
