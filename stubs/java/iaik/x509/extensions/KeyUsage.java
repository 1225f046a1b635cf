/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1BitString;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Primitive;

/** The KeyUsage extension. */
public class KeyUsage extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.15", "KeyUsage");

    private boolean[] bits = new boolean[9];

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) throws Exception {
        byte[] b = ASN1BitString.getInstance(value).getBytes();
        for (int i = 0; i < bits.length && i / 8 < b.length; i++) {
            bits[i] = (b[i / 8] & (0x80 >> (i % 8))) != 0;
        }
    }

    /** The nine usage bits, digitalSignature first. */
    public boolean[] getBooleanArray() {
        return bits;
    }
}
