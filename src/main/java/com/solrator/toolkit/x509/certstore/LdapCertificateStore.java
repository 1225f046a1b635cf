/*
 * Looks up the cACertificate and then the userCertificate attribute of the named directory entry,
 * decoding each value as an X509Certificate into one set. It returns null when the ValidationInfo
 * has no directory, or on a NamingException or ClassNotFoundException. An entry with neither
 * attribute yields an empty set, and undecodable values are skipped.
 */
package com.solrator.toolkit.x509.certstore;

import com.solrator.toolkit.CertificateSet;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.x509.X509Certificate;

import java.security.Principal;
import java.security.cert.CertificateException;

import javax.naming.NamingException;

/*
 * Searches ldap directory for both user and ca certificate attributes
 */

class LdapCertificateStore extends CertificateStore {

    private ValidationInfo validationInfo;

    static final boolean verbose = false;

    /**
     * @param v validationInfo that provides the directory
     */
    LdapCertificateStore(ValidationInfo v){
        if (v == null) throw new NullPointerException();
        validationInfo = v;
    }

    public CertificateSet find(Principal name){
        byte[][] certs = null;
        try {
            LdapDirectory dir = validationInfo.getDirectory();
            if (dir == null){
                return null;
            }
            // Built inside the try so that its ClassNotFoundException falls to the catch below and
            // becomes a null result.
            CertificateSet cacStore = new CertificateSet();

            certs = dir.getAttr(name.getName(), "cACertificate");
            if (certs != null){

                for (int i = 0; i < certs.length; i++) {
                    try {
                        // A value that does not parse throws CertificateException and is skipped,
                        // keeping the certificates decoded so far.
                        X509Certificate cert = new X509Certificate(certs[i]);
                        cacStore.addElement(cert);
                    } catch (CertificateException ce){continue;}
                }
            }

            // User certificates are appended after the CA certificates in the same set.
            certs = dir.getAttr(name.getName(), "userCertificate");
            if (certs != null){

                for (int i = 0; i < certs.length; i++) {
                    try {
                        X509Certificate cert = new X509Certificate(certs[i]);
                        cacStore.addElement(cert);
                    } catch (CertificateException ce){continue;}
                }
            }
            return cacStore;


        } catch (NamingException e) {
            return null;
        }
        catch (java.lang.ClassNotFoundException ee){return null;}

    }

}
