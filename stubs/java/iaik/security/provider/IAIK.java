/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.security.provider;

import java.security.Provider;

/** The provider: SHA-1 digest, SHA-1 with RSA signature, and AES/ECB/NoPadding with raw keys. */
public final class IAIK extends Provider {

    public IAIK() {
        super("IAIK", 1.0, "Crypto stand-in provider");
        put("MessageDigest.SHA", "iaik.security.md.SHA");
        put("Signature.SHA/RSA", "iaik.security.rsa.ShaRSASignature");
        put("Cipher.AES", "iaik.security.cipher.AES");
    }
}
