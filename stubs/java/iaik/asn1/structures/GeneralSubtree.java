/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1.structures;

/** A subtree of a name constraint: its base name. */
public class GeneralSubtree {

    private GeneralName base;

    public GeneralSubtree(org.bouncycastle.asn1.x509.GeneralSubtree subtree) {
        base = new GeneralName(subtree.getBase());
    }

    public GeneralName getBase() {
        return base;
    }
}
