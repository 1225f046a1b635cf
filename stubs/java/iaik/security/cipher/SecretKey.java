/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.security.cipher;

/** A secret key held as its raw bytes. */
public class SecretKey implements javax.crypto.SecretKey {

    private byte[] key;
    private String algorithm;

    public SecretKey(byte[] key, String algorithm) {
        this.key = (byte[])key.clone();
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return (byte[])key.clone();
    }
}
