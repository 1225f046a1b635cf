/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1.structures;

import iaik.asn1.ASN1Type;
import iaik.asn1.ObjectID;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * A distinguished name. toString gives the RDNs in encoding order ("C=US,O=A,CN=x"), which the
 * String constructor reads back; getName gives the RFC 2253 form used as a directory DN.
 */
public class Name implements Principal, ASN1Type {

    private X500Name name;

    public Name(String name) {
        this.name = new X500Name(name);
    }

    public Name(X500Name name) {
        this.name = name;
    }

    public String getName() {
        try {
            return new X500Principal(name.getEncoded()).getName();
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /** The first value of the given attribute type, or null. */
    public Object getRDNValue(ObjectID type) {
        RDN[] rdns = name.getRDNs(new ASN1ObjectIdentifier(type.getID()));
        if (rdns.length == 0) {
            return null;
        }
        ASN1Encodable v = rdns[0].getFirst().getValue();
        return v instanceof ASN1String ? ((ASN1String)v).getString() : v.toString();
    }

    public boolean equals(Object o) {
        return o instanceof Name && name.equals(((Name)o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name.toString();
    }
}
