package com.solrator.toolkit.util;

/**
 * Holds a secret, such as a password, in a StringBuffer rather than an immutable String.
 */
public class SecureStringBuffer {

    private StringBuffer buffer;

    public SecureStringBuffer(StringBuffer buffer) {
        this.buffer = buffer;
    }

    public StringBuffer getStringBuffer() {
        return buffer;
    }
}
