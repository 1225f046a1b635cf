/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.Vector;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.TBSCertList;

/**
 * An X.509 CRL: the JDK's parsing and signature checks, with extensions built through
 * X509Extensions and the issuer as Name.
 */
public class X509CRL extends java.security.cert.X509CRL {

    private java.security.cert.X509CRL crl;
    private TBSCertList tbs;

    public X509CRL(byte[] encoded) throws CRLException {
        try {
            crl = (java.security.cert.X509CRL)CertificateFactory.getInstance("X.509")
                .generateCRL(new ByteArrayInputStream(encoded));
        } catch (java.security.cert.CertificateException e) {
            throw new CRLException(e.toString());
        }
        tbs = CertificateList.getInstance(crl.getEncoded()).getTBSCertList();
    }

    public V3Extension getExtension(ObjectID oid) throws X509ExtensionInitException {
        return new X509Extensions(tbs.getExtensions()).getExtension(oid);
    }

    public Enumeration listExtensions() {
        return new X509Extensions(tbs.getExtensions()).listExtensions();
    }

    /** The entries as RevokedCertificate. */
    public Enumeration listCertificates() {
        Vector v = new Vector();
        for (Enumeration e = tbs.getRevokedCertificateEnumeration(); e.hasMoreElements(); ) {
            v.addElement(new RevokedCertificate((TBSCertList.CRLEntry)e.nextElement()));
        }
        return v.elements();
    }

    /** The entry for the certificate's serial number, or null. */
    public RevokedCertificate containsCertificate(java.security.cert.X509Certificate cert) {
        for (Enumeration e = tbs.getRevokedCertificateEnumeration(); e.hasMoreElements(); ) {
            TBSCertList.CRLEntry entry = (TBSCertList.CRLEntry)e.nextElement();
            if (entry.getUserCertificate().getValue().equals(cert.getSerialNumber())) {
                return new RevokedCertificate(entry);
            }
        }
        return null;
    }

    public Principal getIssuerDN() {
        return new Name(X500Name.getInstance(crl.getIssuerX500Principal().getEncoded()));
    }

    public byte[] getEncoded() throws CRLException {
        return crl.getEncoded();
    }

    public void verify(PublicKey key) throws CRLException, java.security.NoSuchAlgorithmException, java.security.InvalidKeyException, java.security.NoSuchProviderException, java.security.SignatureException {
        crl.verify(key);
    }

    public void verify(PublicKey key, String sigProvider) throws CRLException, java.security.NoSuchAlgorithmException, java.security.InvalidKeyException, java.security.NoSuchProviderException, java.security.SignatureException {
        crl.verify(key, sigProvider);
    }

    public int getVersion() {
        return crl.getVersion();
    }

    public Date getThisUpdate() {
        return crl.getThisUpdate();
    }

    public Date getNextUpdate() {
        return crl.getNextUpdate();
    }

    public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
        return crl.getRevokedCertificate(serialNumber);
    }

    public Set getRevokedCertificates() {
        return crl.getRevokedCertificates();
    }

    public byte[] getTBSCertList() throws CRLException {
        return crl.getTBSCertList();
    }

    public byte[] getSignature() {
        return crl.getSignature();
    }

    public String getSigAlgName() {
        return crl.getSigAlgName();
    }

    public String getSigAlgOID() {
        return crl.getSigAlgOID();
    }

    public byte[] getSigAlgParams() {
        return crl.getSigAlgParams();
    }

    public String toString() {
        return crl.toString();
    }

    public boolean isRevoked(Certificate cert) {
        return crl.isRevoked(cert);
    }

    public boolean hasUnsupportedCriticalExtension() {
        return crl.hasUnsupportedCriticalExtension();
    }

    public Set getCriticalExtensionOIDs() {
        return crl.getCriticalExtensionOIDs();
    }

    public Set getNonCriticalExtensionOIDs() {
        return crl.getNonCriticalExtensionOIDs();
    }

    public byte[] getExtensionValue(String oid) {
        return crl.getExtensionValue(oid);
    }
}
