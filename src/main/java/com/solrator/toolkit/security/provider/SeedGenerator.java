package com.solrator.toolkit.security.provider;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The provider's seed generator: each call gives 20 seed bytes from the platform's entropy source.
 */
public class SeedGenerator extends iaik.security.random.SeedGenerator {

    private static boolean inLicenseCheck;
    private static SecureRandom source;

    /** Marks the start (true) and end (false) of the licence check. */
    static void a(boolean start) {
        inLicenseCheck = start;
    }

    public byte[] getSeed() {
        synchronized (SeedGenerator.class) {
            if (source == null) {
                try {
                    source = SecureRandom.getInstance("DRBG");
                } catch (NoSuchAlgorithmException e) {
                    throw new iaik.security.random.RandomException(e.getMessage());
                }
            }
        }
        return source.generateSeed(20);
    }
}
