package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;

import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;

/**
 * A Testlet (see TestletDataSet) which implement this interface is a testlet which works on a certificate. For example,
 * CrossCertificateValidationTestlets uses this to check various certificate fields and extensions.
 * 
 */
public interface CertTestlet {

  /**
   * Reset any state information.
   * 
   * @param data TestletDataSet containing data required to complete this operation.
   */
  public void reset(TestletDataSet data);

  /**
   * Verify that this certificate is valid.
   * 
   * @param cert The certificate being validated.
   * @param data TestletDataSet containing data required to complete this operation.
   * @throws ExtensionException, thrown if the certificate is not valid based on criteria handled by this testlet.
   */
  public void validate(X509Certificate cert, TestletDataSet data) throws ExtensionException;

  /**
   * Store an V3Extension within this certificate testlet which is associated with the certificate.
   * 
   * @param ext Extension to be stored within this certificate testlet.
   * @param data TestletDataSet containing data required to complete this operation.
   */
  public void notify(V3Extension ext, TestletDataSet data);

  /**
   * This method is called before the CertTestlet is used to validate a certificate.
   * 
   * @param certificateChain The chain of certificates who's extensions are being validated.
   * @param data TestletDataSet containing any required data.
   */
  public void init(X509Certificate[] certificateChain, TestletDataSet data);
}
