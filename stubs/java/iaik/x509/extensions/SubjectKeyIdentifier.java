/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1OctetString;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Primitive;

/** The SubjectKeyIdentifier extension. */
public class SubjectKeyIdentifier extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.14", "SubjectKeyIdentifier");

    private byte[] keyIdentifier;

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) throws Exception {
        keyIdentifier = ASN1OctetString.getInstance(value).getOctets();
    }

    /** The key identifier bytes. */
    public byte[] get() {
        return keyIdentifier;
    }
}
