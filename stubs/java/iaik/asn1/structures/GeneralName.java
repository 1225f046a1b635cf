/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1.structures;

import iaik.asn1.ASN1Type;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * A general name. getName gives a Name for a directory name, the address bytes as ISO-8859-1
 * characters for an IP address, and the text for the string forms.
 */
public class GeneralName implements ASN1Type {

    public static final int rfc822Name = 1;
    public static final int dNSName = 2;
    public static final int directoryName = 4;
    public static final int uniformResourceIdentifier = 6;
    public static final int iPAddress = 7;

    private int type;
    private Object name;

    public GeneralName(org.bouncycastle.asn1.x509.GeneralName gn) {
        type = gn.getTagNo();
        ASN1Encodable v = gn.getName();
        if (type == directoryName) {
            name = new Name(X500Name.getInstance(v));
        } else if (type == iPAddress) {
            name = new String(ASN1OctetString.getInstance(v).getOctets(), java.nio.charset.StandardCharsets.ISO_8859_1);
        } else {
            name = v instanceof ASN1String ? ((ASN1String)v).getString() : (Object)v;
        }
    }

    public int getType() {
        return type;
    }

    public Object getName() {
        return name;
    }
}
