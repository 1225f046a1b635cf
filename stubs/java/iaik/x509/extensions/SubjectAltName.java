/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralNames;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Primitive;

/** The SubjectAltName extension. */
public class SubjectAltName extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.17", "SubjectAltName");

    private GeneralNames generalNames;

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) throws Exception {
        generalNames = new GeneralNames(org.bouncycastle.asn1.x509.GeneralNames.getInstance(value));
    }

    public GeneralNames getGeneralNames() {
        return generalNames;
    }
}
