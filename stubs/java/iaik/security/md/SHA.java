/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.security.md;

import java.security.MessageDigest;

import org.bouncycastle.crypto.digests.SHA1Digest;

/** The SHA-1 message digest. */
public class SHA extends MessageDigest {

    private SHA1Digest digest = new SHA1Digest();

    public SHA() {
        super("SHA");
    }

    protected void engineUpdate(byte input) {
        digest.update(input);
    }

    protected void engineUpdate(byte[] input, int offset, int len) {
        digest.update(input, offset, len);
    }

    protected byte[] engineDigest() {
        byte[] out = new byte[20];
        digest.doFinal(out, 0);
        return out;
    }

    protected void engineReset() {
        digest.reset();
    }

    protected int engineGetDigestLength() {
        return 20;
    }
}
