/*
 * Defines a JCA Provider that maps algorithm names and aliases to implementation classes, mostly
 * from IAIK and this package. It registers this package's X.509 extension classes with IAIK and
 * makes its SeedGenerator IAIK's default. It also holds the license check that AnsiRandom runs on
 * OS/390. checkLicense loads a license class by name, and verifyLicense decodes that class's
 * string from hex, then checks a SHA digest over its payload and an RSA signature made with an
 * embedded public key. A failed check prints a message and ends the JVM.
 */
package com.solrator.toolkit.security.provider;

import com.solrator.toolkit.util.ByteArray;
import com.solrator.toolkit.x509.extensions.CertificateIssuer;
import com.solrator.toolkit.x509.extensions.EntrustVersInfo;
import com.solrator.toolkit.x509.extensions.HoldInstructionCode;
import com.solrator.toolkit.x509.extensions.InvalidityDate;
import com.solrator.toolkit.x509.extensions.IssuingDistributionPoint;
import com.solrator.toolkit.x509.extensions.KeyAttributes;
import com.solrator.toolkit.x509.extensions.OldAuthorityKeyIdentifier;
import com.solrator.toolkit.x509.extensions.OldBasicConstraints;
import com.solrator.toolkit.x509.extensions.OldCRLDistributionPoints;
import com.solrator.toolkit.x509.extensions.OldIssuingDistributionPoint;
import com.solrator.toolkit.x509.extensions.PKCS12ExportPermission;

import iaik.security.md.SHA;
import iaik.security.provider.IAIK;
import iaik.security.rsa.RSAPublicKey;
import iaik.utils.Util;
import iaik.x509.X509Extensions;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Cryptographic service provider, version 1.01.
 *
 */
public final class Entrust extends Provider {

    /**
     * Class references filled on first use by the constructor's registration calls, so later
     * Entrust instances reuse them instead of calling Class.forName again.
     */
    static Class seedGeneratorClass;
    static Class pkcs12ExportPermissionClass;
    static Class oldIssuingDistributionPointClass;
    static Class oldCrlDistributionPointsClass;
    static Class oldBasicConstraintsClass;
    static Class oldAuthorityKeyIdentifierClass;
    static Class keyAttributesClass;
    static Class entrustVersInfoClass;
    static Class issuingDistributionPointClass;
    static Class invalidityDateClass;
    static Class holdInstructionCodeClass;
    static Class certificateIssuerClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
     * one-expression lazy caching in the constructor needs no try block.
     */
    static Class classForName(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Returns true only when both the digest and the signature match, and false for a license that
     * is too short. Exceptions from the crypto calls propagate to checkLicense, which treats them
     * like a failed check.
     */
    private static final boolean verifyLicense(String licenseString) throws SignatureException, InvalidKeyException, NoSuchAlgorithmException // checks/analyzes the license passed as argument
    {
        ByteArray arrBa = null;
        byte[] allByteCode = null;
        // Both providers are installed if absent, this one at position 1 and IAIK at 2, so that
        // the SHA/RSA signature lookup below finds the mapping this class registers.
        if (Security.getProvider("Entrust") == null) {
            Security.insertProviderAt(new Entrust(), 1);
        }
        if (Security.getProvider("IAIK") == null) {
            Security.insertProviderAt(new IAIK(), 2);
        }
        arrBa = new ByteArray();
        arrBa.fromHexString(licenseString);

        allByteCode = arrBa.getArray();

        // The last 148 bytes are a 20-byte digest followed by a 128-byte signature, so at least
        // one payload byte must come before them.
        if (allByteCode.length < 149) {
            // insufficient license provided
            return false;
        }

        byte[] sigByteCode = new byte[128];
        byte[] shaByteCode = new byte[20];
        byte[] rsaByteCode = new byte[allByteCode.length - 148];

        // For a 200-byte license, the payload is bytes 0..51, the digest is bytes 52..71 and the
        // signature is bytes 72..199.
        System.arraycopy(allByteCode, allByteCode.length - 148, shaByteCode, 0, 20);
        System.arraycopy(allByteCode, allByteCode.length - 128, sigByteCode,0, 128);
        System.arraycopy(allByteCode,0, rsaByteCode,0, allByteCode.length - 148);


        BigInteger pii = new BigInteger("1552551556678883828818388288382");
        ByteArray signer = null;
        signer = new ByteArray(rsaByteCode);
        // The digest and the signature cover the payload followed by the two's-complement bytes of
        // this fixed number, not the payload alone.
        signer.append(pii.toByteArray());


        byte[] bacode2 = signer.getArray();
        byte[] digest3 = null;
        MessageDigest md3 = new SHA();
        digest3 = md3.digest(bacode2);

        ByteArray digester = new ByteArray(shaByteCode);
        ByteArray digester2 = new ByteArray(digest3);

        if (digester.isEqual(digester2) == false) {
            // hash code in license is incorrect
            return false;
        }

        RSAPublicKey pk = null;
        ByteArray da = new ByteArray();

        // This hex text is parsed below as the RSA public key that every license signature is
        // verified against.
        da.fromHexString("30819f300d06092a864886f70d01010105000381" +
                "8d0030818902818100a89d01bb7ec5f9074ab3" +
                "98bdc0572ab8f84fe9cc81f15a0d4d9a7d0cd0" +
                "c541652a2115ef855f7ff6ad38af189e5e492f" +
                "4b322afd1d93351906eeb5e5501abdf2d50024" +
                "6b9ac1ce82a73f6da2a0e18394ca52dc3fefe5" +
                "59d8c62b65d32c18d71f939323f41dc406d393" +
                "c62476d4e0628c7c4e801cdab6615aeff0a0e8" +
                "425fff990203010001");


        pk = new RSAPublicKey(da.getArray());
        Signature sig = Signature.getInstance("SHA/RSA");
        sig.initVerify(pk);
        // The signed data is the payload, the fixed-number bytes and then the embedded digest, in
        // that order; changing the order or content makes every existing license fail.
        sig.update(bacode2);
        sig.update(shaByteCode);
        boolean isValid = sig.verify(sigByteCode);


        if (isValid == false) {
            // signature in provided license is incorrect
            return false;
        }

        return true;
    }

    static final String noLicenseMessage = "Sorry, no License for this platform found";
    /**
     * Shared with AnsiRandom, whose constructor compares System.getProperty(osNameProperty) with
     * this value to decide whether to call checkLicense.
     */
    static final String zosPlatformName = "OS/390";
    static final String osNameProperty = "os.name";

    /**
     * Never returns abnormally: each path either returns after a valid license or prints
     * noLicenseMessage and calls System.exit(0), so a failed check ends the JVM with status 0.
     */
    static final void checkLicense() {
        try {
                // SeedGenerator.a and RSA.a are called with true before the check and with false
                // on every exit path, including the catch block.
                SeedGenerator.a(true);
                RSA.a(true);
                // The license class is found by name at run time; it needs an accessible
                // no-argument constructor and must implement license, and a missing class or wrong
                // type lands in the catch block.
                Class licenseImpl = Class.forName("com.solrator.toolkit.security.provider.licenseImpl");
                Object obj = licenseImpl.newInstance();
                license l = (license)obj;
                String ls = l.getLicenseString();
                boolean is = verifyLicense(ls);

                if (is) {
                    SeedGenerator.a(false);
                    RSA.a(false);
                    return;
                }

                System.err.println(noLicenseMessage);
                SeedGenerator.a(false);
                RSA.a(false);
                System.exit(0);
        } catch (Exception e) {
            System.err.println(noLicenseMessage);
            SeedGenerator.a(false);
            RSA.a(false);
            System.exit(0);
        }
    }

    /**
     * The name "Entrust" is the one verifyLicense looks up with Security.getProvider before it
     * installs a new instance.
     */
    public Entrust() {
        super("Entrust", 1.01, "Entrust Security Provider v1.01");

        // Each "Type.Name" entry maps an algorithm to the class the JCA instantiates. Each
        // "Alg.Alias.Type.Alias" entry redirects another name, such as SHA or a dotted OID string,
        // to an existing entry.
        put("MessageDigest.SHA-1", "iaik.security.md.SHA");
        put("Alg.Alias.MessageDigest.SHA", "SHA-1");
        put("Signature.EntrustRawDSA", "com.solrator.toolkit.security.provider.EntrustRawDSA");
        put("Alg.Alias.Signature.RawDSA", "EntrustRawDSA");
        put("Signature.DSA", "com.solrator.toolkit.security.provider.EntrustDSA");
        put("Alg.Alias.Signature.SHA/DSA", "DSA");
        put("Alg.Alias.Signature.SHA-1/DSA", "DSA");
        put("Alg.Alias.Signature.DSS", "DSA");
        put("Alg.Alias.Signature.1.3.14.3.2.13", "DSA");
        put("Alg.Alias.Signature.1.3.14.3.2.27", "DSA");
        put("Alg.Alias.Signature.1.3.14.3.2.29", "DSA");
        put("Alg.Alias.Signature.1.2.840.10040.4.3", "DSA");
        put("Alg.Alias.Signature.SHAwithDSA", "DSA");
        put("Alg.Alias.Signature.SHA1withDSA", "DSA");
        put("Signature.SSL/RSA", "iaik.security.rsa.SSLRSASignature");
        put("Signature.MD2/RSA", "iaik.security.rsa.Md2RSASignature");
        put("Signature.MD5/RSA", "iaik.security.rsa.Md5RSASignature");
        // SHA/RSA is the algorithm verifyLicense requests through Signature.getInstance.
        put("Signature.SHA/RSA", "iaik.security.rsa.ShaRSASignature");
        put("Alg.Alias.Signature.SHA-1/RSA", "SHA/RSA");
        put("Alg.Alias.Signature.MD2WithRSA", "MD2/RSA");
        put("Alg.Alias.Signature.MD5WithRSA", "MD5/RSA");
        put("Alg.Alias.Signature.SHAWithRSA", "SHA/RSA");
        put("Alg.Alias.Signature.SHA1WithRSA", "SHA/RSA");
        put("Alg.Alias.Signature.MD2withRSA", "MD2/RSA");
        put("Alg.Alias.Signature.MD5withRSA", "MD5/RSA");
        put("Alg.Alias.Signature.SHAwithRSA", "SHA/RSA");
        put("Alg.Alias.Signature.SHA1withRSA", "SHA/RSA");
        put("Alg.Alias.Signature.1.2.840.113549.1.1.2", "MD2/RSA");
        put("Alg.Alias.Signature.1.2.840.113549.1.1.4", "MD5/RSA");
        put("Alg.Alias.Signature.1.2.840.113549.1.1.5", "SHA/RSA");
        // The same alias key was mapped to DSA above; this later put replaces that mapping, so the
        // alias resolves to SHA/RSA.
        put("Alg.Alias.Signature.1.3.14.3.2.29", "SHA/RSA");
        put("Signature.ECDSA", "com.solrator.toolkit.security.provider.EntrustECDSA");
        put("Alg.Alias.Signature.SHA/ECDSA", "ECDSA");
        put("Alg.Alias.Signature.SHA-1/ECDSA", "ECDSA");
        put("Alg.Alias.Signature.ECDSS", "ECDSA");
        put("Alg.Alias.Signature.SHAwithECDSA", "ECDSA");
        put("Alg.Alias.Signature.SHA1withECDSA", "ECDSA");
        put("Alg.Alias.Signature.1.2.840.10045.4.1", "ECDSA");
        put("KeyPairGenerator.RSA", "com.solrator.toolkit.security.provider.RSAKeyPairGenerator");
        put("KeyPairGenerator.DSA", "iaik.security.dsa.DSAKeyPairGenerator");
        put("KeyPairGenerator.ECDSA", "com.solrator.toolkit.security.provider.ECDSAKeyPairGenerator");
        put("Alg.Alias.KeyPairGenerator.1.2.840.10040.4.1", "DSA");
        put("Alg.Alias.KeyPairGenerator.1.3.14.3.2.12", "DSA");
        put("Cipher.DES", "iaik.security.cipher.DES");
        put("Alg.Alias.Cipher.DES-CBC", "DES");
        put("Cipher.DESede", "iaik.security.cipher.TripleDES");
        put("Alg.Alias.Cipher.3DES", "DESede");
        put("Alg.Alias.Cipher.DES-EDE3-CBC", "DESede");
        put("Cipher.CAST128", "iaik.security.cipher.CAST128");
        put("Alg.Alias.Cipher.CAST5", "CAST128");
        put("Alg.Alias.Cipher.CAST", "CAST128");
        put("Cipher.RC2", "iaik.security.cipher.RC2");
        put("Alg.Alias.Cipher.RC2-CBC", "RC2");
        put("Cipher.RC4", "iaik.security.cipher.RC4");
        put("Cipher.PbeWithMD5AndDES_CBC", "iaik.security.cipher.PbeWithMD5AndDES_CBC");
        put("Cipher.PbeWithSHAAnd3_KeyTripleDES_CBC", "iaik.security.cipher.PbeWithSHAAnd3_KeyTripleDES_CBC");
        put("Cipher.PbeWithSHAAnd40BitRC2_CBC", "iaik.security.cipher.PbeWithSHAAnd40BitRC2_CBC");
        put("Cipher.RSA", "com.solrator.toolkit.security.provider.RSA");
        put("KeyGenerator.DES", "iaik.security.cipher.DESKeyGenerator");
        put("KeyGenerator.3DES", "iaik.security.cipher.TripleDESKeyGenerator");
        put("Alg.Alias.KeyGenerator.DESede", "3DES");
        put("KeyGenerator.CAST128", "iaik.security.cipher.CAST128KeyGenerator");
        put("Alg.Alias.KeyGenerator.CAST5", "CAST128");
        put("Alg.Alias.KeyGenerator.CAST", "CAST128");
        put("KeyGenerator.RC2", "iaik.security.cipher.RC2KeyGenerator");
        put("KeyGenerator.RC4", "iaik.security.cipher.RC4KeyGenerator");
        put("KeyFactory.ECDSA", "com.solrator.toolkit.security.provider.ECDSAKeyFactory");
        put("Alg.Alias.KeyFactory.1.2.840.10045.2.1", "ECDSA");
        put("KeyFactory.RSA", "iaik.security.rsa.RSAKeyFactory");
        put("KeyFactory.DSA", "iaik.security.dsa.DSAKeyFactory");
        put("AlgorithmParameters.PasswordBasedMac", "com.solrator.toolkit.asn1.structures.PasswordBasedMacParameters");
        put("AlgorithmParameters.Cast5", "com.solrator.toolkit.asn1.structures.Cast5Parameters");
        put("AlgorithmParameters.Cast5Mac", "com.solrator.toolkit.asn1.structures.Cast5MacParameters");
        // Makes AnsiRandom available as SecureRandom.getInstance("ANSI"); its constructor may in
        // turn call checkLicense.
        put("SecureRandom.ANSI", "com.solrator.toolkit.security.provider.AnsiRandom");
        put("KeyStore.Entrust", "com.solrator.toolkit.credentials.EntrustKeyStoreSpi");

        // Loads these IAIK classes before the registrations below call X509Extensions.register.
        Util.loadClass("iaik.asn1.ASN1", true);
        Util.loadClass("iaik.asn1.structures.AlgorithmID", true);
        Util.loadClass("iaik.x509.X509Extensions", true);

        // Each extension class is registered under the oid its own class declares. The ternary
        // fills the cached Class field on first construction and reuses it afterwards, and
        // classForName throws NoClassDefFoundError if a class is absent.
        X509Extensions.register(CertificateIssuer.oid, certificateIssuerClass != null ? certificateIssuerClass : (certificateIssuerClass = classForName("com.solrator.toolkit.x509.extensions.CertificateIssuer")));
        X509Extensions.register(HoldInstructionCode.oid, holdInstructionCodeClass != null ? holdInstructionCodeClass : (holdInstructionCodeClass = classForName("com.solrator.toolkit.x509.extensions.HoldInstructionCode")));
        X509Extensions.register(InvalidityDate.oid, invalidityDateClass != null ? invalidityDateClass : (invalidityDateClass = classForName("com.solrator.toolkit.x509.extensions.InvalidityDate")));
        X509Extensions.register(IssuingDistributionPoint.oid, issuingDistributionPointClass != null ? issuingDistributionPointClass : (issuingDistributionPointClass = classForName("com.solrator.toolkit.x509.extensions.IssuingDistributionPoint")));
        X509Extensions.register(EntrustVersInfo.oid, entrustVersInfoClass != null ? entrustVersInfoClass : (entrustVersInfoClass = classForName("com.solrator.toolkit.x509.extensions.EntrustVersInfo")));
        X509Extensions.register(KeyAttributes.oid, keyAttributesClass != null ? keyAttributesClass : (keyAttributesClass = classForName("com.solrator.toolkit.x509.extensions.KeyAttributes")));
        X509Extensions.register(OldAuthorityKeyIdentifier.oid, oldAuthorityKeyIdentifierClass != null ? oldAuthorityKeyIdentifierClass : (oldAuthorityKeyIdentifierClass = classForName("com.solrator.toolkit.x509.extensions.OldAuthorityKeyIdentifier")));
        X509Extensions.register(OldBasicConstraints.oid, oldBasicConstraintsClass != null ? oldBasicConstraintsClass : (oldBasicConstraintsClass = classForName("com.solrator.toolkit.x509.extensions.OldBasicConstraints")));
        X509Extensions.register(OldCRLDistributionPoints.oid, oldCrlDistributionPointsClass != null ? oldCrlDistributionPointsClass : (oldCrlDistributionPointsClass = classForName("com.solrator.toolkit.x509.extensions.OldCRLDistributionPoints")));
        X509Extensions.register(OldIssuingDistributionPoint.oid, oldIssuingDistributionPointClass != null ? oldIssuingDistributionPointClass : (oldIssuingDistributionPointClass = classForName("com.solrator.toolkit.x509.extensions.OldIssuingDistributionPoint")));
        X509Extensions.register(PKCS12ExportPermission.oid, pkcs12ExportPermissionClass != null ? pkcs12ExportPermissionClass : (pkcs12ExportPermissionClass = classForName("com.solrator.toolkit.x509.extensions.PKCS12ExportPermission")));
        // Makes this package's SeedGenerator the IAIK default, the generator
        // AnsiRandom.engineGenerateSeed obtains through getDefault; this takes effect only once an
        // Entrust instance has been constructed.
        iaik.security.random.SeedGenerator.setDefault(seedGeneratorClass != null ? seedGeneratorClass : (seedGeneratorClass = classForName("com.solrator.toolkit.security.provider.SeedGenerator")));
    }
}
