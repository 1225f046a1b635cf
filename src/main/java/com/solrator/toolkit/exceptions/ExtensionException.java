/*
 * Checked exception that carries only a message text.
 */
package com.solrator.toolkit.exceptions;

public class ExtensionException extends Exception {

    public ExtensionException(String message) {
        super(message);
    }
}
