/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1.structures;

import iaik.asn1.ASN1Type;

import java.util.Enumeration;
import java.util.Vector;

/** A sequence of general names. */
public class GeneralNames implements ASN1Type {

    private Vector names = new Vector();

    public GeneralNames(org.bouncycastle.asn1.x509.GeneralNames gns) {
        org.bouncycastle.asn1.x509.GeneralName[] a = gns.getNames();
        for (int i = 0; i < a.length; i++) {
            names.addElement(new GeneralName(a[i]));
        }
    }

    public Enumeration getNames() {
        return names.elements();
    }
}
