package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.utils.CryptoUtils;
import iaik.x509.V3Extension;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.math.BigInteger;
import java.util.Enumeration;

/**
 * A CRL testlet (see TestletDataSet) which implements AuthorityKeyIdentifier-specific handling logic.
 * 
 */
public class AuthorityKeyIdentifierCRLTestlet implements CRLTestlet {

  /**
   * Set by notify and cleared by reset. If reset is skipped, a CRL without this extension is
   * checked against the previous CRL's values.
   */
  private byte[] keyIdentifier;
  private GeneralNames authorityCertIssuer;
  private BigInteger authorityCertSerialNumber;

  /**
   * Set by init. validate dereferences it whenever any identifier value is present.
   */
  private X509Certificate certificate;

  public AuthorityKeyIdentifierCRLTestlet() {
  }

  /**
   * Reset any state stored by this testlet.
   * 
   * @param data TestletDataSet containing any required data.
   */
  public void reset(TestletDataSet data) {

    authorityCertSerialNumber = null;
    authorityCertIssuer = null;
    keyIdentifier = null;
  }

  /**
   * Validate the CRL.
   * 
   * @param crl The CRL being validated.
   * @param data TestletDataSet containing any required data.
   * @throws ExtensionException, thrown if the CRL is not valid based on criteria handled by this testlet.
   */
  public void validate(X509CRL crl, TestletDataSet data) throws ExtensionException {

    // Compare issuer...

    if (authorityCertSerialNumber != null && authorityCertIssuer != null) {

      // Issuer and serial number are compared only when both are present in the extension.
      Enumeration enumeration = authorityCertIssuer.getNames();

      if (enumeration == null) {
        throw new ExtensionException("Invalid issuer name.");
      }

      GeneralName gn = (GeneralName)enumeration.nextElement();

      if (gn == null) {
        throw new ExtensionException("Invalid issuer name.");
      }

      // Only the first name is compared, and it is cast to Name, so it must be a directory name.
      Name certIssuerDN = (Name)gn.getName();

      if (certIssuerDN == null) {
        throw new ExtensionException("Invalid issuer name.");
      }

      // Both the issuer name and the serial number must equal those of the certificate given to
      // init.
      if (!certIssuerDN.equals(certificate.getIssuerDN())) {
        throw new ExtensionException("Invalid issuer name.");
      }

      // Compare serial number

      if (!authorityCertSerialNumber.equals(certificate.getSerialNumber())) {
        throw new ExtensionException("Invalid issuer serial number.");
      }
    }

    // Compare keyIdentifier

    if (keyIdentifier != null && keyIdentifier.length > 0) {
      SubjectKeyIdentifier ski = null;

      try {
        ski = (SubjectKeyIdentifier)certificate
            .getExtension((new SubjectKeyIdentifier()).getObjectID());

      } catch (X509ExtensionInitException xe) {
        throw new ExtensionException(xe.getMessage());
      }

      if (ski == null) {
        throw new ExtensionException("Invalid issuer's SubjectKeyIdentifier.");
      }

      // The certificate must carry a SubjectKeyIdentifier whose bytes equal the key identifier
      // exactly.
      if (!CryptoUtils.equalsBlock(ski.get(), keyIdentifier)) {
        throw new ExtensionException("Invalid KeyIdentifier");
      }
    }

  }

  /**
   * Store an V3Extension within this CRL testlet which is associated with the CRL.
   * 
   * @param ext Extension to be stored within this CRL testlet.
   * @param data TestletDataSet containing data required to complete this operation.
   */
  public void notify(V3Extension ext, TestletDataSet data) {

    // Casting null succeeds, so a null ext leaves the stored values unchanged. Any other extension
    // type throws ClassCastException.
    AuthorityKeyIdentifier akid = (AuthorityKeyIdentifier)ext;

    if (ext != null) {
      authorityCertSerialNumber = akid.getAuthorityCertSerialNumber();
      authorityCertIssuer = akid.getAuthorityCertIssuer();
      keyIdentifier = akid.getKeyIdentifier();
    }
  }

  /**
   * This method is called before the CRLTestet is used to validate a CRL.
   * 
   * @param cert The certificate of the CRL's issuer, as X509CRLRS.validateExtensions hands it in:
   *          the CRL's key identifier, issuer and serial number name this certificate.
   * @param data TestletDataSet containing any required data.
   */
  public void init(X509Certificate cert, TestletDataSet data) {
    certificate = cert;
  }
}
