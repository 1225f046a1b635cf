/*
 * A JCE cipher engine that forwards every operation to a platform RSA Cipher obtained from the
 * SunJCE provider. The delegate starts as RSA/ECB/PKCS1Padding and is rebuilt whenever a padding
 * is set. The JCA framework calls engineSetMode and engineSetPadding before any engineInit, so the
 * padding is chosen before a key is set.
 */
package com.solrator.toolkit.security.provider;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

/**
 * The RSA cipher of the provider, handed on to the platform's RSA in ECB mode with PKCS #1 padding
 * unless another padding is set.
 */
public class RSA extends CipherSpi {

    private static boolean inLicenseCheck;
    /**
     * Holds the platform cipher; engineSetPadding replaces it, which discards any earlier init.
     */
    private Cipher cipher;

    /** Marks the start (true) and end (false) of the licence check. */
    static void a(boolean start) {
        inLicenseCheck = start;
    }

    public RSA() throws GeneralSecurityException {
        // The provider is named explicitly, so the constructor throws when SunJCE is missing or
        // lacks this transformation.
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        // ECB is the only mode accepted, compared case-insensitively; RSA has no chaining, so
        // other modes have no meaning.
        if (!mode.equalsIgnoreCase("ECB")) {
            throw new NoSuchAlgorithmException("Unsupported mode " + mode);
        }
    }

    protected void engineSetPadding(String padding) throws NoSuchPaddingException {
        try {
            // For example, padding OAEPPadding gives RSA/ECB/OAEPPadding. If the lookup fails, the
            // field keeps its earlier cipher.
            cipher = Cipher.getInstance("RSA/ECB/" + padding, "SunJCE");
        } catch (GeneralSecurityException e) {
            throw new NoSuchPaddingException(e.getMessage());
        }
    }

    protected int engineGetBlockSize() {
        return cipher.getBlockSize();
    }

    protected int engineGetOutputSize(int inputLen) {
        // The answer depends on the key, so it is meaningful only after engineInit.
        return cipher.getOutputSize(inputLen);
    }

    protected byte[] engineGetIV() {
        return cipher.getIV();
    }

    protected AlgorithmParameters engineGetParameters() {
        return cipher.getParameters();
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        cipher.init(opmode, key, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipher.init(opmode, key, params, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        cipher.init(opmode, key, params, random);
    }

    protected byte[] engineUpdate(byte[] input, int offset, int len) {
        // RSA works on a whole block, so the platform cipher holds input from update until doFinal
        // produces the result.
        return cipher.update(input, offset, len);
    }

    protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset) throws ShortBufferException {
        return cipher.update(input, offset, len, output, outOffset);
    }

    protected byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
        // With PKCS #1 padding the input is limited to the modulus length minus 11, for example
        // 256 - 11 = 245 bytes for a 2048-bit key; longer input raises IllegalBlockSizeException.
        return cipher.doFinal(input, offset, len);
    }

    protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        return cipher.doFinal(input, offset, len, output, outOffset);
    }
}
