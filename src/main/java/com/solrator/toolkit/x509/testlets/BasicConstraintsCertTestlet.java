package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;

import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.BasicConstraints;

/**
 * A CertTestlet (see TestletDataSet) which implements basic constraints-specific handling logic.
 * 
 */
public class BasicConstraintsCertTestlet implements CertTestlet {

  /**
   * pathLength -1 means no path length limit. The constructor and reset both restore it.
   */
  private boolean isCa = false;
  private int pathLength;
  private X509Certificate[] chain;

  public BasicConstraintsCertTestlet() {
    pathLength = -1;
  }

  /**
   * Reset BasicConstraints-related information within this testlet.
   * 
   * @param data TestletDataSet containing any required data.
   */
  public void reset(TestletDataSet data) {
    isCa = false;
    pathLength = -1;
  }

  /**
   * Verify that this certificate is valid.
   * 
   * @param cert Certificate to be validated.
   * @param data TestletDataSet containing any required data.
   * @throws ExtensionException, thrown if the certificate is not valid based on criteria handled by this testlet.
   */
  public void validate(X509Certificate cert, TestletDataSet data) throws ExtensionException {
    // Unless notify reported a CA, the certificate is accepted only as the last element of the
    // chain. This also applies when the extension was never notified.
    if (!isCa) {

      if (!cert.equals(chain[chain.length - 1])) { // [length - 1] is the last certificate in the chain (the one we're
        // checking).
        throw new ExtensionException("BasicConstraints is invalid.");
      }
    }

    if (pathLength > -1) {

      // Find this certificate in the chain...

      int i = 0;

      for (; i < chain.length; i++) {

        if (chain[i].equals(cert)) {
          break;
        }

      }

      if (i == chain.length) {
        throw new ExtensionException("Could not find certificate in chain.");
      }

      // chain.length - i - 2 counts the CA certificates below this one. For chain [root, ca1, ca2,
      // ee] and ca1 at i = 1, that is 4 - 1 - 2 = 1, so pathLength 0 fails and 1 passes.
      if (pathLength < (chain.length - i - 2)) {
        throw new ExtensionException("Path is too long - violates BasicConstraints.");
      }
    }
  }

  /**
   * Store an V3Extension within this certificate testlet which is associated with the certificate.
   * 
   * @param ext Extension to be stored within this CRL testlet.
   * @param data TestletDataSet containing data required to complete this operation.
   */
  public void notify(V3Extension ext, TestletDataSet data) {
    BasicConstraints bc = (BasicConstraints)ext;

    isCa = bc.ca();
    pathLength = bc.getPathLenConstraint();
  }

  /**
   * This method is called before the CertTestet is used to validate a certificate.
   * 
   * @param certChain The chain of certificates being validated.
   * @param data TestletDataSet containing any required data.
   */
  public void init(X509Certificate[] certChain, TestletDataSet data) {
    // Index 0 is the first certificate and the last index is the one being checked, as validate
    // assumes.
    chain = certChain;
  }
}
