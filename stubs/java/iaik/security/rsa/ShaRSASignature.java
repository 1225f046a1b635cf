/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.security.rsa;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

/** The SHA-1 with RSA (PKCS #1 v1.5) signature, handed on to the JDK's. */
public class ShaRSASignature extends SignatureSpi {

    private Signature signature;

    public ShaRSASignature() throws GeneralSecurityException {
        // RSA runs in the JDK's SunRsaSign provider, so this constructor throws where that
        // provider is missing, unlike the iaik library, which carries its own RSA code.
        signature = Signature.getInstance("SHA1withRSA", "SunRsaSign");
    }

    protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
        signature.initVerify(publicKey);
    }

    protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
        signature.initSign(privateKey);
    }

    protected void engineUpdate(byte b) throws SignatureException {
        signature.update(b);
    }

    protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
        signature.update(b, off, len);
    }

    protected byte[] engineSign() throws SignatureException {
        return signature.sign();
    }

    protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
        return signature.verify(sigBytes);
    }

    protected void engineSetParameter(String param, Object value) {
        throw new UnsupportedOperationException();
    }

    protected Object engineGetParameter(String param) {
        throw new UnsupportedOperationException();
    }
}
