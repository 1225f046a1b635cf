package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;

import iaik.x509.RevokedCertificate;
import iaik.x509.V3Extension;
import iaik.x509.X509CRL;

/**
 * A Testlet (see TestletDataSet) which implement thie interface is a testlet which works on an entry in a CRL. For
 * example, ExtensionTester uses this to check CRL entry extensions. A CRLTestlet could also be used for this.
 * 
 */
public interface CRLEntryTestlet {

  /**
   * Reset any state information.
   * 
   * @param data TestletDataSet containing data required to complete this operation.
   */
  public void reset(TestletDataSet data);

  /**
   * Verify that this CRL entry is valid.
   * 
   * @param revoked The RevokedCertificate data being validated.
   * @param data TestletDataSet containing data required to complete this operation.
   * @throws ExtensionException, thrown if the entry is not valid based on criteria handled by this testlet.
   */
  public void validate(RevokedCertificate revoked, TestletDataSet data) throws ExtensionException;

  /**
   * Store an V3Extension within this CRL Entry testlet which is associated with the CRL.
   * 
   * @param ext Extension to be stored within this CRL Entry testlet.
   * @param data TestletDataSet containing data required to complete this operation.
   */
  public void notify(V3Extension ext, TestletDataSet data);

  /**
   * This method is called before the CRLTestlet is used to validate a CRL.
   * 
   * @param crl The CRL who's Entries are being validated.
   * @param data TestletDataSet containing any required data.
   */
  public void init(X509CRL crl, TestletDataSet data);
}
