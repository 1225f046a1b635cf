/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509;

import java.util.Enumeration;

import org.bouncycastle.asn1.x509.TBSCertList;

/** An entry of a CRL. */
public class RevokedCertificate {

    private TBSCertList.CRLEntry entry;

    public RevokedCertificate(TBSCertList.CRLEntry entry) {
        this.entry = entry;
    }

    /** The entry's extensions, or null when it has none. */
    public Enumeration listExtensions() {
        return new X509Extensions(entry.getExtensions()).listExtensions();
    }
}
