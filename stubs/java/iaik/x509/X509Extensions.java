/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.NameConstraints;
import iaik.x509.extensions.PolicyConstraints;
import iaik.x509.extensions.PolicyMappings;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

/**
 * The extensions of a certificate, CRL or CRL entry. Each one is built as the class registered for
 * its OID; an extension with no registered class keeps only its OID and criticality.
 */
public class X509Extensions {

    private static Hashtable registry = new Hashtable();

    static {
        register(AuthorityKeyIdentifier.oid, AuthorityKeyIdentifier.class);
        register(BasicConstraints.oid, BasicConstraints.class);
        register(CRLDistributionPoints.oid, CRLDistributionPoints.class);
        register(CertificatePolicies.oid, CertificatePolicies.class);
        register(KeyUsage.oid, KeyUsage.class);
        register(NameConstraints.oid, NameConstraints.class);
        register(PolicyConstraints.oid, PolicyConstraints.class);
        register(PolicyMappings.oid, PolicyMappings.class);
        register(SubjectAltName.oid, SubjectAltName.class);
        register(SubjectKeyIdentifier.oid, SubjectKeyIdentifier.class);
    }

    private Extensions extensions;

    public X509Extensions(Extensions extensions) {
        this.extensions = extensions;
    }

    /** Registers the class that implements the extension with the given OID. */
    public static void register(ObjectID oid, Class implementation) {
        registry.put(oid.getID(), implementation);
    }

    public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
        Extension e = extensions == null ? null : extensions.getExtension(new ASN1ObjectIdentifier(oid.getID()));
        return e == null ? null : create(e);
    }

    /** The extensions in encoding order, or null when there are none. */
    public Enumeration listExtensions() {
        if (extensions == null) {
            return null;
        }
        Vector v = new Vector();
        ASN1ObjectIdentifier[] oids = extensions.getExtensionOIDs();
        for (int i = 0; i < oids.length; i++) {
            try {
                v.addElement(create(extensions.getExtension(oids[i])));
            } catch (X509ExtensionInitException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        return v.elements();
    }

    private static V3Extension create(Extension e) throws X509ExtensionInitException {
        final ObjectID oid = new ObjectID(e.getExtnId().getId());
        Class c = (Class)registry.get(oid.getID());
        try {
            // An OID with no registered class gives an anonymous V3Extension that keeps only its
            // OID and criticality and discards the value, where the iaik library builds an
            // UnknownExtension for it.
            V3Extension ext = c != null ? (V3Extension)c.getDeclaredConstructor().newInstance() : new V3Extension() {
                public ObjectID getObjectID() {
                    return oid;
                }
            };
            ext.critical = e.isCritical();
            ext.init(ASN1Primitive.fromByteArray(e.getExtnValue().getOctets()));
            return ext;
        } catch (Exception x) {
            throw new X509ExtensionInitException("Cannot decode extension " + oid + ": " + x);
        }
    }
}
