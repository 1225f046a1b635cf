/*
 * Checked exception for an unrecoverable error, carrying a message.
 */
package com.solrator.toolkit.exceptions;

public class UserFatalException extends Exception {

    public UserFatalException(String message) {
        super(message);
    }
}
