/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralNames;

import java.math.BigInteger;
import iaik.x509.V3Extension;

import org.bouncycastle.asn1.ASN1Primitive;

/** The AuthorityKeyIdentifier extension. */
public class AuthorityKeyIdentifier extends V3Extension {

    public static final ObjectID oid = new ObjectID("2.5.29.35", "AuthorityKeyIdentifier");

    private byte[] keyIdentifier;
    private GeneralNames authorityCertIssuer;
    private BigInteger authorityCertSerialNumber;

    public ObjectID getObjectID() {
        return oid;
    }

    protected void init(ASN1Primitive value) throws Exception {
        org.bouncycastle.asn1.x509.AuthorityKeyIdentifier a = org.bouncycastle.asn1.x509.AuthorityKeyIdentifier.getInstance(value);
        keyIdentifier = a.getKeyIdentifier();
        authorityCertIssuer = a.getAuthorityCertIssuer() == null ? null : new GeneralNames(a.getAuthorityCertIssuer());
        authorityCertSerialNumber = a.getAuthorityCertSerialNumber();
    }

    public byte[] getKeyIdentifier() {
        return keyIdentifier;
    }

    public GeneralNames getAuthorityCertIssuer() {
        return authorityCertIssuer;
    }

    public BigInteger getAuthorityCertSerialNumber() {
        return authorityCertSerialNumber;
    }
}
