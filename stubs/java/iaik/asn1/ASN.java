/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1;

/** An ASN.1 tag class. */
public class ASN {

    public static final ASN CON_SPEC = new ASN(org.bouncycastle.asn1.BERTags.CONTEXT_SPECIFIC);

    int tagClass;

    ASN(int tagClass) {
        this.tagClass = tagClass;
    }
}
