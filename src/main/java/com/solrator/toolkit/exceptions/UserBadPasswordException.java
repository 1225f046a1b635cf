/*
 * Checked exception for a refused password, carrying a message.
 */
package com.solrator.toolkit.exceptions;

public class UserBadPasswordException extends Exception {

    public UserBadPasswordException(String message) {
        super(message);
    }
}
