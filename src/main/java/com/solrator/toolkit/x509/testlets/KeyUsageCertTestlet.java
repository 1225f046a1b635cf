package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;

import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

/**
 *
 * If key usage is specified as an extension, every certificate other than
 * the trust anchor must have the keyCertSign bit set.
 *
 */
public class KeyUsageCertTestlet implements CertTestlet {

    private KeyUsage keyUsage;
    private X509Certificate trustAnchor;

    /**
     * Nothing is cleared. Each validate follows the notify for that same certificate, so keyUsage
     * always holds the current certificate's extension.
     */
    public void reset(TestletDataSet ds) {
        ;
    }


    /**
     * Checks the keyCertSign bit (index 5) of the keyUsage extension.
     *
     * If that bit is TRUE then this cert can be used to sign other certs.
     */
    public void validate(X509Certificate cert, TestletDataSet ds)
        throws ExtensionException {
        // The trust anchor is not checked: the user could have entered
        // a cert whose keyUsage extension does not grant signing.
        if(!cert.equals(trustAnchor)) {
            // Index 5 in this bit order is keyCertSign.
            if(!keyUsage.getBooleanArray()[5]) {
                // they don't have cert signing privileges.
                throw new ExtensionException("The specified CA does not " +
                                             "have certificate signing privileges.");
            }
        }
    } // validate(X509Certificate cert)


    public void notify(V3Extension ext, TestletDataSet ds) {
        this.keyUsage = (KeyUsage)ext;
    }

    public void init(X509Certificate[] chain, TestletDataSet ds) {
        // The chain must be non-empty and ordered with the trust anchor last.
        this.trustAnchor = chain[chain.length - 1];
    }


} // class KeyUsageCertTestlet
