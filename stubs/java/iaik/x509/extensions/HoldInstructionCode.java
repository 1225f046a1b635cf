/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

/** The HoldInstructionCode extension: its OID. */
public class HoldInstructionCode {

    public static final ObjectID oid = new ObjectID("2.5.29.23", "HoldInstructionCode");
}
