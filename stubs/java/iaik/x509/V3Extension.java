/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1Primitive;

/** An X.509 v3 extension of a certificate, CRL or CRL entry. */
public abstract class V3Extension {

    boolean critical;

    public abstract ObjectID getObjectID();

    public boolean isCritical() {
        return critical;
    }

    /** Decodes the extension value; X509Extensions calls it on the instance it builds. */
    protected void init(ASN1Primitive value) throws Exception {
    }
}
