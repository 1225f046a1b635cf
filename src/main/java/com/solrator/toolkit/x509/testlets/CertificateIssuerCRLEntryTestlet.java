package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;

import iaik.x509.RevokedCertificate;
import iaik.x509.V3Extension;
import iaik.x509.X509CRL;

/**
 * A CRL Entry testlet (see TestletDataSet) which implements CertIssuer-specific handling logic. Note that certificate
 * issuer is not supported.
 * 
 */
public class CertificateIssuerCRLEntryTestlet implements CRLEntryTestlet {

  public CertificateIssuerCRLEntryTestlet() {
  }

  /**
   * Reset any state stored this testlet.
   * 
   * @param data TestletDataSet containing any required data.
   */
  public void reset(TestletDataSet data) {
  }

  /**
   * Validate the CRL Entry.
   * 
   * @param revoke The CRL Entry being validated.
   * @param data TestletDataSet containing any required data.
   * @throws ExtensionException, thrown if the CRL Entry is not valid based on criteria handled by this testlet.
   */
  public void validate(RevokedCertificate revoke, TestletDataSet data) throws ExtensionException {

    // Every entry fails, whatever its content or data, because a certificate issuer entry
    // extension implies an indirect CRL. reset, notify and init keep no state.
    throw new ExtensionException("Indirect CRLs are not supported by the Entrust/Java Toolkit.");
  }

  /**
   * Store an V3Extension within this CRL Entry testlet which is associated with the CRL Entry.
   * 
   * @param ext Extension to be stored within this CRL Entry testlet.
   * @param data TestletDataSet containing data required to complete this operation.
   */
  public void notify(V3Extension ext, TestletDataSet data) {
  }

  /**
   * This method is called before the CRLTestlet is used to validate a CRL.
   * 
   * @param crl The CRL who's Entries are being validated.
   * @param data TestletDataSet containing any required data.
   */
  public void init(X509CRL crl, TestletDataSet data) {
  }
}
