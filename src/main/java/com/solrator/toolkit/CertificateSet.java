package com.solrator.toolkit;

/**
 * A set of iaik.x509.X509Certificate objects.
 */
public class CertificateSet extends Set {

    public CertificateSet() throws ClassNotFoundException {
        super(Class.forName("iaik.x509.X509Certificate"));
    }
}
