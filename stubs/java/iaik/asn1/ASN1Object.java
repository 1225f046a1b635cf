/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/** An ASN.1 value, held as its bcprov form. */
public class ASN1Object {

    ASN1Primitive value;

    public ASN1Object(ASN1Encodable value) {
        this.value = value.toASN1Primitive();
    }

    public int countComponents() {
        return value instanceof ASN1Sequence ? ((ASN1Sequence)value).size() : 0;
    }

    public ASN1Object getComponentAt(int index) throws CodingException {
        if (!(value instanceof ASN1Sequence)) {
            throw new CodingException("not a constructed value");
        }
        ASN1Encodable c = ((ASN1Sequence)value).getObjectAt(index);
        return c instanceof ASN1Sequence ? new SEQUENCE(c) : new ASN1Object(c);
    }

    public boolean isA(ASN type) {
        return value instanceof ASN1TaggedObject && ((ASN1TaggedObject)value).getTagClass() == type.tagClass;
    }

    /** The octets of an octet string or of an implicitly tagged value; else the value itself. */
    public Object getValue() {
        if (value instanceof ASN1TaggedObject) {
            return ASN1OctetString.getInstance((ASN1TaggedObject)value, false).getOctets();
        }
        return value instanceof ASN1OctetString ? ((ASN1OctetString)value).getOctets() : (Object)value;
    }
}
