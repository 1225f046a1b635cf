package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.exceptions.CertificationException;

import iaik.x509.X509Certificate;

/**
 * A source of revocation information.
 */
public abstract class RevocationStore {

    /**
     * Checks a certificate of a path.
     *
     * @return true if the store held revocation information that applies to the certificate.
     * @exception CertificationException if the certificate is revoked or cannot be checked.
     */
    protected abstract boolean check(X509Certificate cert, X509Certificate[] certPath) throws CertificationException;
}
