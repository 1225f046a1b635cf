/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;

/** An ASN.1 SEQUENCE. */
public class SEQUENCE extends ASN1Object {

    public SEQUENCE(ASN1Encodable value) {
        super(value);
    }
}
