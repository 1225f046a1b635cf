/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.security.cipher;

import java.security.AlgorithmParameters;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/** AES in ECB mode without padding; takes the raw bytes of any key as the AES key. */
public class AES extends CipherSpi {

    private AESEngine engine = new AESEngine();

    /**
     * The mode name is ignored, so the cipher stays in ECB whatever is asked, unlike the iaik AES
     * cipher, which also runs chained modes such as CBC.
     */
    protected void engineSetMode(String mode) {
    }

    protected void engineSetPadding(String padding) {
    }

    protected int engineGetBlockSize() {
        return 16;
    }

    protected int engineGetOutputSize(int inputLen) {
        return inputLen;
    }

    protected byte[] engineGetIV() {
        return null;
    }

    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        try {
            engine.init(opmode == javax.crypto.Cipher.ENCRYPT_MODE, new KeyParameter(key.getEncoded()));
        } catch (IllegalArgumentException e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
        engineInit(opmode, key, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException {
        engineInit(opmode, key, random);
    }

    protected byte[] engineUpdate(byte[] input, int offset, int len) {
        byte[] out = new byte[len - len % 16];
        engineUpdate(input, offset, out.length, out, 0);
        return out;
    }

    protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset) {
        // Bytes past the last full 16-byte block are dropped, not buffered for the next call. A
        // JCE cipher normally keeps such bytes until more input or doFinal arrives. For example,
        // with 20 bytes in, one block is processed and 4 bytes are lost.
        for (int i = 0; i + 16 <= len; i += 16) {
            engine.processBlock(input, offset + i, output, outOffset + i);
        }
        return len - len % 16;
    }

    protected byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException {
        byte[] out = new byte[len];
        engineDoFinal(input, offset, len, out, 0);
        return out;
    }

    protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset) throws IllegalBlockSizeException {
        if (len % 16 != 0) {
            throw new IllegalBlockSizeException("Input length not a multiple of 16 bytes");
        }
        return engineUpdate(input, offset, len, output, outOffset);
    }
}
