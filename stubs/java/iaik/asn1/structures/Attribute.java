/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;

/** An attribute: its values. */
public class Attribute {

    private ASN1Object[] value;

    public Attribute(ASN1Object[] value) {
        this.value = value;
    }

    public ASN1Object[] getValue() {
        return value;
    }
}
