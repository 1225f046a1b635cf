package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;

import iaik.x509.V3Extension;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

/**
 * A Testlet (see TestletDataSet) which implement this interface is a testlet which works on a CRL. For example,
 * ExtensionTester uses this to check CRL extensions.
 * 
 */
public interface CRLTestlet {

  /**
   * Reset any state information.
   * 
   * @param data TestletDataSet containing data required to complete this operation.
   */
  public void reset(TestletDataSet data);

  /**
   * Verify that this CRL is valid.
   * 
   * @param crl The CRL being validated.
   * @param data TestletDataSet containing data required to complete this operation.
   * @throws ExtensionException, thrown if the CRL is not valid based on criteria handled by this testlet.
   */
  public void validate(X509CRL crl, TestletDataSet data) throws ExtensionException;

  /**
   * Store an V3Extension within this CRL testlet which is associated with the CRL.
   * 
   * @param ext Extension to be stored within this CRL testlet.
   * @param data TestletDataSet containing data required to complete this operation.
   */
  public void notify(V3Extension ext, TestletDataSet data);

  /**
   * This method is called before the CRLTestlet is used to validate a CRL.
   * 
   * @param cert The certificate of the CRL's issuer, as X509CRLRS.validateExtensions hands it in.
   * @param data TestletDataSet containing any required data.
   */
  public void init(X509Certificate cert, TestletDataSet data);
}
