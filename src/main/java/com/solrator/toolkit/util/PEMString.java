package com.solrator.toolkit.util;

/**
 * The Base64 body of a PEM block as one line, its line breaks and other white space removed, as
 * an ini file value holds it.
 */
public class PEMString {

    private String pem;

    public PEMString(String base64) {
        pem = base64.replaceAll("\\s", "");
    }

    public String getPemString() {
        return pem;
    }
}
