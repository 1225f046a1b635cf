/*
 * Checked exception for a failed certificate check, carrying a message.
 */
package com.solrator.toolkit.exceptions;

public class CertificationException extends Exception {

    public CertificationException(String message) {
        super(message);
    }
}
