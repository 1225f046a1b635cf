/*
 * Certification failure for a revoked certificate, with a message built from its serial number and
 * issuer DN.
 */
package com.solrator.toolkit.exceptions;

import iaik.x509.RevokedCertificate;
import iaik.x509.X509Certificate;

/** A certificate found on a CRL. */
public class RevocationException extends CertificationException {

    public RevocationException(X509Certificate cert, RevokedCertificate entry) {
        super("Certificate " + cert.getSerialNumber() + " of " + cert.getIssuerDN() + " has been revoked.");
    }
}
