/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

/** The CertificateIssuer extension: its OID. */
public class CertificateIssuer {

    public static final ObjectID oid = new ObjectID("2.5.29.29", "CertificateIssuer");
}
