/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.security.rsa;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

/** An RSA public key read from its SubjectPublicKeyInfo encoding. */
public class RSAPublicKey implements java.security.interfaces.RSAPublicKey {

    private java.security.interfaces.RSAPublicKey key;

    public RSAPublicKey(byte[] encoded) throws InvalidKeyException {
        try {
            key = (java.security.interfaces.RSAPublicKey)KeyFactory.getInstance("RSA", "SunRsaSign")
                .generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new InvalidKeyException(e.toString());
        }
    }

    public BigInteger getModulus() {
        return key.getModulus();
    }

    public BigInteger getPublicExponent() {
        return key.getPublicExponent();
    }

    public String getAlgorithm() {
        return "RSA";
    }

    public String getFormat() {
        return "X.509";
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }
}
