package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;

import iaik.asn1.structures.PolicyInformation;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.PolicyConstraints;

/**
 * This <code>CertTestlet</code> checks the certificate policies of an X509 certificate chain against the explicit certificate policy requirement of a policy constraints extension.
 *
 */
public class PolicyConstraintsCertTestlet implements CertTestlet {

  /**
   * -1 means no policy constraints extension has been seen, which turns the explicit-policy check
   * off; reset restores it.
   */
  private int requireExplicitPolicy = -1;
  /**
   * Set by init. validate reads it only once a requirement has been set.
   */
  private X509Certificate[] certificates;

  public void reset(TestletDataSet tds) {
    // Only the policy requirement is cleared. The chain from init is kept.
    requireExplicitPolicy = -1;
  }

  /**
   * Validates a certificate in a chain consistent with the configuration.
   * Throws an <code>ExtensionException</code> to indicate failure.
   */
  public void validate(X509Certificate certificate, TestletDataSet tds) throws ExtensionException {

    // validate policy requirement against validated certificate policy information
    if (requireExplicitPolicy >= 0) {
      // Finds the position of the current certificate by equals. Only the first match counts.
      int certIndex = 0;
      for (; certIndex < certificates.length && !certificates[certIndex].equals(certificate) ; certIndex++) {}
      if (certIndex == certificates.length)
        throw new ExtensionException("Could not find current certificate in chain.");
      // Checks start requireExplicitPolicy + 1 places after the current certificate and run to the
      // end of the chain. For example, current index 1 and value 2 give index 4 and on. A value
      // past the end checks nothing.
      for (int i = certIndex + requireExplicitPolicy + 1 ; i < certificates.length ; ++i) {
        X509Certificate cert = certificates[i];
        CertificatePolicies certPolExt = new CertificatePolicies();
        CertificatePolicies ext;
        try {
          ext = (CertificatePolicies) cert.getExtension(certPolExt.getObjectID());
        }
        catch(X509ExtensionInitException xe) {
          ext = null;
        }
        PolicyInformation[] certPols;
        if (ext == null)
          throw new ExtensionException("Required certificate policy is missing.");
        certPols = ext.getPolicyInformation();
        // An extension with no policy entries fails just like an absent one.
        if (certPols == null || certPols.length == 0)
          throw new ExtensionException("Required certificate policy is missing.");
      }
    }

  }

  /**
   * Notifies this <code>CertTestlet</code> of the policy constraints extension.
   */
  public void notify(V3Extension v3e, TestletDataSet tds) {
    PolicyConstraints x509v3ext = (PolicyConstraints) v3e;
    // Only a PolicyConstraints extension may be passed in; any other type fails the cast.
    requireExplicitPolicy = x509v3ext.getRequireExplicitPolicy();
  }

  /**
   * Initializes the <code>CertTestlet</code> with a certificate chain.
   */
  public void init(X509Certificate[] certificates, TestletDataSet tds) {
    this.certificates = certificates;
  }

}
