/*
 * Reads the crossCertificatePair attribute of a directory entry named by a Principal, decodes each
 * value as a cross-certificate pair, and gathers its forward and reverse certificates. The
 * directory is fetched from the ValidationInfo given at construction on every lookup.
 * collectCrossCertificates sorts the results into two caller-supplied sets, while find merges both
 * directions into one new set. Values that fail to decode are skipped, so one bad pair does not
 * stop the rest.
 */
package com.solrator.toolkit.x509.certstore;

import com.solrator.toolkit.CertificateSet;
import com.solrator.toolkit.asn1.structures.CrossCertificatePair;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.x509.X509Certificate;

import java.security.Principal;
import java.security.cert.CertificateException;

import javax.naming.NamingException;

/*
 * Searches ldap directory for cross certificates
 */
public class CACrossCertCS extends CertificateStore {

    /**
     * Source of the directory for both lookups; the constructor rejects null so later calls can
     * dereference it without a check.
     */
    private ValidationInfo validationInfo;

    static final boolean verbose = false;

    /**
     * @param v validationInfo that provides the directory
     */
    public CACrossCertCS(ValidationInfo v){
        if (v == null) throw new NullPointerException();
        validationInfo = v;
    }

    // This routine collects all the cross certs associated with the given Name
    //  and puts them in appropriately sorted sets.
    //  forwardSet will get forward certs, reverseSet will get Reverse certs
    void collectCrossCertificates(Principal name, CertificateSet forwardSet, CertificateSet reverseSet) {
        // split the buffer into its component certs
        byte[][] certs = null;
        try {
            // The directory may be absent; in that case, and on a NamingException or a missing
            // attribute, the method returns leaving both caller sets unchanged.
            LdapDirectory dir = validationInfo.getDirectory();
            if (dir == null){
                return;
            }
            certs = dir.getAttr(name.getName(), "crossCertificatePair");
            if (certs == null){
                return;
            }
        } catch (NamingException e) {
            return;
        }
        for (int i = 0; i < certs.length; i++ ) {
            try {
                // A malformed pair throws CertificateException, which is caught inside the loop so
                // the remaining values are still processed.
                CrossCertificatePair crossPair = new CrossCertificatePair(certs[i]);

                // get the forward certificate
                X509Certificate forwardCert = crossPair.getForwardCertificate();
                // A pair may carry only one direction, so each side is added only when present.
                if (forwardCert != null)
                    forwardSet.addElement(forwardCert);
                // get the reverse certificate
                X509Certificate reverseCert = crossPair.getReverseCertificate();
                if (reverseCert != null)
                    reverseSet.addElement(reverseCert);
            } catch (CertificateException ce) {
            }
        }
    }

    public CertificateSet find(Principal name){
        byte[][] certs = null;
        CertificateSet cacStore = null;
        // The CertificateSet constructor declares ClassNotFoundException, which is rethrown here
        // as an unchecked NullPointerException carrying a message.
        try {cacStore = new CertificateSet();}
        catch (ClassNotFoundException cnfe){ throw new NullPointerException("iaik.x509.X509Certificate not known");}

        try {
            LdapDirectory dir = validationInfo.getDirectory();
            if (dir == null){
                // Returns null when there is no directory or no such attribute, but an empty set
                // on a NamingException, so callers must handle both results.
                return null;
            }
            certs = dir.getAttr(name.getName(), "crossCertificatePair");
            if (certs == null){
                return null;
            }
        } catch (NamingException e) {
            return cacStore;
        }
        for (int i = 0; i < certs.length; i++) {
            try {
                CrossCertificatePair crossPair = new CrossCertificatePair(certs[i]);

                // get the forward certificate
                X509Certificate forwardCert = crossPair.getForwardCertificate();
                // Both directions go into the same set, forward before reverse for each pair, so
                // the caller cannot tell them apart afterwards.
                if (forwardCert != null)
                    cacStore.addElement(forwardCert);
                // get the reverse certificate
                X509Certificate reverseCert = crossPair.getReverseCertificate();
                if (reverseCert != null)
                    cacStore.addElement(reverseCert);
            } catch (CertificateException ce) {
            }
        }
        return cacStore;
    }

}
