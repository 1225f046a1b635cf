package com.solrator.toolkit.exceptions;

/** A signature that does not verify. */
public class CertificationSignatureException extends CertificationException {

    public CertificationSignatureException(String message) {
        super(message);
    }
}
