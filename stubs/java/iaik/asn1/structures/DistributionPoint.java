/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1.structures;

import iaik.asn1.ASN1Type;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * A CRL distribution point. Its name is GeneralNames for a full name, or a one-RDN Name for a
 * name relative to the CRL issuer.
 */
public class DistributionPoint {

    private ASN1Type name;
    private GeneralNames crlIssuer;

    public DistributionPoint(org.bouncycastle.asn1.x509.DistributionPoint dp) {
        org.bouncycastle.asn1.x509.DistributionPointName dpn = dp.getDistributionPoint();
        if (dpn != null) {
            if (dpn.getType() == org.bouncycastle.asn1.x509.DistributionPointName.FULL_NAME) {
                name = new GeneralNames(org.bouncycastle.asn1.x509.GeneralNames.getInstance(dpn.getName()));
            } else {
                name = new Name(new X500Name(new RDN[] {RDN.getInstance(dpn.getName())}));
            }
        }
        if (dp.getCRLIssuer() != null) {
            crlIssuer = new GeneralNames(dp.getCRLIssuer());
        }
    }

    public ASN1Type getDistributionPointName() {
        return name;
    }

    public GeneralNames getCrlIssuer() {
        return crlIssuer;
    }
}
