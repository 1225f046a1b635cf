package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.PolicyInformation;
import iaik.asn1.structures.PolicyMapping;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.PolicyConstraints;
import iaik.x509.extensions.PolicyMappings;

import java.util.Vector;

/**
 * A certificate testlet (see TestletDataSet) which implements certificate policy-specific handling logic.
 * 
 */
public class CertificatePoliciesCertTestlet implements CertTestlet {

  private boolean explicitPolicyRequired = false;
  /**
   * Set by notify and cleared by reset. validate dereferences it, so notify must run after reset
   * and before validate.
   */
  private PolicyInformation[] policyInformation;
  private ObjectID[] acceptedPolicies;
  private X509Certificate[] chain;

  /**
   * Constructor for CertificatePoliciesCertTestlet
   * 
   * @param acceptablePolicyIDs An array of any ObjectIDs which are considered acceptable certificate policies. Note
   *          that if a policy is not in this array, and not listed elsewhere as a valid custom policy (using the
   *          mechanisim of this testlet) then a ExtensionException will be thrown.
   * @param requireExplicitCustomPolicy If this is set to true, custom policies (ie., policies not listed in the
   *          acceptablePolicyIDs array which otherwise are acceptable which only match each other) must be listed in
   *          all Certificates, whereas if it is set to false, it will only be required from the intermediate CA.
   */
  public CertificatePoliciesCertTestlet(ObjectID[] acceptablePolicyIDs, boolean requireExplicitCustomPolicy) {

    // The caller's array is kept as given, so later changes to it affect validation.
    acceptedPolicies = acceptablePolicyIDs;
    explicitPolicyRequired = requireExplicitCustomPolicy;
  }

  public void reset(TestletDataSet data) {
    policyInformation = null;
  }

  /**
   * Validates this certificate.
   * 
   * @param cert Certificate to be validated.
   * @param data TestletDataSet containing any required data.
   * @throws ExtensionException, thrown if the certificate is not valid based on criteria handled by this testlet.
   */
  public void validate(X509Certificate cert, TestletDataSet data) throws ExtensionException {

    // Rebuilt on each call, so policies added by mappings for one certificate never carry over to
    // the next call.
    Vector acceptablePolicies = new Vector();

    for (int i = 0; i < acceptedPolicies.length; i++) {
      acceptablePolicies.addElement(acceptedPolicies[i]);
    }

    // We start with the base policies and later extend that set with any policy mappings.

    int count = 0;
    // -1 means no explicit policy requirement yet and 0 means one applies now. A positive value
    // counts the certificates left before it applies.
    int explicitPolicyNeeded = -1; // index of point in chain where explicit policy match is needed

    if (explicitPolicyRequired) {
      explicitPolicyNeeded = 0;
    }

    // Walks the chain from index 0 up to, but not including, cert. If cert is not in the chain,
    // every element is walked.
    while (count < chain.length) { // examine each certificate in the chain until we get to this one

      if (chain[count].equals(cert)) {
        break; // this is the last certificate in the chain so skip it.
      }

      X509Certificate certificate = chain[count];

      PolicyMappings policyMappings = null;

      try {
        policyMappings = (PolicyMappings)certificate.getExtension(new PolicyMappings().getObjectID());
      } catch (X509ExtensionInitException xe) {
        policyMappings = null;
      }

      // Policy mappings are honoured only while the counter is non-zero. Once it reaches 0, the
      // acceptable set stops growing.
      if (explicitPolicyNeeded != 0) { // if we do not require an explicit policy...

        // add any policy mappings to the current list of acceptable policies if allowed to process them

        if (policyMappings != null) {
          PolicyMapping[] mappings = policyMappings.getMappings();

          for (int i = 0; i < mappings.length; i++) {

            // Only the policies present before this mapping are scanned, so a policy mapped to
            // itself is not met again in the appended tail.
            for (int j = 0, n = acceptablePolicies.size(); j < n; j++) {

              // Policies are compared by their string forms. A mapped subject policy is appended
              // to the acceptable set.
              if ((mappings[i].getIssuerDomainPolicy().toString())
                  .equals((acceptablePolicies.elementAt(j)).toString())) {
                acceptablePolicies.addElement(mappings[i].getSubjectDomainPolicy());
              }
            }
          }
        }

        // Counts down once for each certificate processed.
        explicitPolicyNeeded--;
      }

      // Need to check the Policy Constraint extension or we need to check to see if acceptable policies are present.

      PolicyConstraints policyConstraintsExtension = null;
      try {
        policyConstraintsExtension = (PolicyConstraints)certificate
            .getExtension((new PolicyConstraints()).getObjectID());
      } catch (X509ExtensionInitException xe) {
        policyConstraintsExtension = null;
      }

      // Stays -1 when the certificate has no PolicyConstraints extension.
      int policyConstraintsExplicitPolicy = -1;

      if (policyConstraintsExtension != null) {
        policyConstraintsExplicitPolicy = policyConstraintsExtension.getInhibitExplicitPolicy();
      }

      // Retain the lowest non-negative value.

      if (((explicitPolicyNeeded < 0) || ((policyConstraintsExplicitPolicy >= 0) && (policyConstraintsExplicitPolicy < explicitPolicyNeeded)))) {
        explicitPolicyNeeded = policyConstraintsExplicitPolicy;
      }

      count++;
    }

    // Now check to see whether this certificate contains an acceptable policy.

    boolean policyMatchFound = false;

    // Passes if any of this certificate's policy OIDs equals any accumulated acceptable OID.
    for (int accPol = 0; accPol < acceptablePolicies.size(); accPol++) {

      for (int certPol = 0; certPol < policyInformation.length; certPol++) {
        PolicyInformation pi = policyInformation[certPol];
        ObjectID acceptablePolicyObject = (ObjectID)acceptablePolicies.elementAt(accPol);

        if ((pi.getPolicyIdentifier().toString()).equals(acceptablePolicyObject.toString())) {
          policyMatchFound = true;
        }
      }
    }

    // If no match was found the certificate is rejected.

    if (!policyMatchFound) {
      throw new ExtensionException("No valid certificate policy found.");
    }
  }

  /**
   * Store an V3Extension within this certificate testlet which is associated with the certificate.
   * 
   * @param ext Extension to be stored within this certificate testlet.
   * @param data TestletDataSet containing data required to complete this operation.
   */
  public void notify(V3Extension ext, TestletDataSet data) {

    CertificatePolicies cp = (CertificatePolicies)ext;

    // Only the most recently notified extension is kept.
    policyInformation = cp.getPolicyInformation();
  }

  /**
   * This method is called before the CertTestlet is used to validate a certificate.
   * 
   * @param certChain The chain of certificates being validated.
   * @param data TestletDataSet containing any required data.
   */
  public void init(X509Certificate[] certChain, TestletDataSet data) {

    chain = certChain;
  }

}
