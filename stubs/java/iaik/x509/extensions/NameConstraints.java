/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralSubtree;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Primitive;

/** The NameConstraints extension. */
public class NameConstraints extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.30", "NameConstraints");

    private GeneralSubtree[] permittedSubtrees;
    private GeneralSubtree[] excludedSubtrees;

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) throws Exception {
        org.bouncycastle.asn1.x509.NameConstraints nc = org.bouncycastle.asn1.x509.NameConstraints.getInstance(value);
        permittedSubtrees = subtrees(nc.getPermittedSubtrees());
        excludedSubtrees = subtrees(nc.getExcludedSubtrees());
    }

    private static GeneralSubtree[] subtrees(org.bouncycastle.asn1.x509.GeneralSubtree[] s) {
        if (s == null) {
            return null;
        }
        GeneralSubtree[] r = new GeneralSubtree[s.length];
        for (int i = 0; i < s.length; i++) {
            r[i] = new GeneralSubtree(s[i]);
        }
        return r;
    }

    /** The permitted subtrees, or null. */
    public GeneralSubtree[] getPermittedSubtrees() {
        return permittedSubtrees;
    }

    /** The excluded subtrees, or null. */
    public GeneralSubtree[] getExcludedSubtrees() {
        return excludedSubtrees;
    }
}
