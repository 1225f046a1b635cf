package com.solrator.toolkit.security.provider;

/**
 * Gives the licence string that the provider's licence check verifies.
 */
public interface license {

    String getLicenseString();
}
