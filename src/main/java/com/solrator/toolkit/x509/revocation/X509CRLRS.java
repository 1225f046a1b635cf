package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.asn1.structures.DistributionPointName;
import com.solrator.toolkit.asn1.structures.OldDistributionPoint;
import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.exceptions.CertificationSignatureException;
import com.solrator.toolkit.exceptions.ExtensionException;
import com.solrator.toolkit.exceptions.RevocationException;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.extensions.IssuingDistributionPoint;
import com.solrator.toolkit.x509.extensions.OldCRLDistributionPoints;

import iaik.asn1.ASN1Type;
import iaik.asn1.structures.DistributionPoint;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.x509.RevokedCertificate;
import iaik.x509.V3Extension;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This abstract class represents an object which centralizes all functionality related to Certificate Revocation
 * checking.  It can be extended so that it can support checking in a number of different environments (a file system, a
 * noitifcation service, etc...).
 *  
 */
public abstract class X509CRLRS extends RevocationStore {

  /**
   * The maximum allowable CRL lifetime (optional).
   */
  private long maximumCRLLifetime = 1209600000;

  /**
   * Must be non-null for validateExtensions, validateCRL and findCRL, which all dereference it
   * without a check.
   */
  protected ValidationInfo m_validationInfo;
  
  static final boolean debugMode = false;

  /**
   * Validates the appropriate extensions on the CRL.
   *
   * @param crl The CRL to be validated.
   * @param crlIssuerCert Certificate whose issuedBy this CRL was (must be provided).  Note that this parameter is
   *	  only used for deprecated extensions.
   * @exception ExtensionException Thrown if an extension on the CRL is not recognized or is not valid.
   */
  void validateExtensions(X509CRL crl, X509Certificate crlIssuerCert) throws ExtensionException {
    // Throws when an extension is not recognized or not valid. validateCRL runs this only after
    // the signature has verified.
    m_validationInfo.getExtensionTester().validate(crl, crlIssuerCert);
  }

  /**
   * Constructs X509CRLRS containing associated ValidationInfo.
   * 
   * @param vi ValidationInfo containing any required auxiliary validation information.
   */
  X509CRLRS(ValidationInfo vi) {
    m_validationInfo = vi;
  }

  /**
   * Sets the maximum allowable CRL lifetime.  When set, any CRL retrieved that was issued before the maximum allowable
   * lifetime of the CRL is considered invalid. By default the maximum CRL lifetime is 2 weeks.
   * 
   * @param lifetime == The maximum CRL lifetime (in milliseconds).
   */
  public void setMaximumCRLLifetime(long lifetime) {

    // A value of zero or less turns the thisUpdate age check in validateCRL off. The default is 14
    // days: 14 * 24 * 60 * 60 * 1000 = 1209600000 ms.
    maximumCRLLifetime = lifetime;
  }

  /**
   * Determines whetheran AuthorityKeyIdentifier matches an X509Certificate.
   *
   * @param issuerCert X509Certificate to test for match against AuthorityKeyIdentifier.
   * @param authorityKeyId AuthorityKeyIdentifier to test for match against X509Certificate.
   * @return boolean True if successful match.
   */
  private boolean matchesAuthorityKeyIdentifier(X509Certificate issuerCert, AuthorityKeyIdentifier authorityKeyId) {
    boolean result = false;

    // A CRL without an AuthorityKeyIdentifier matches no candidate certificate, so validateCRL
    // rejects it as having no issuer certificate.
    if (authorityKeyId == null) {
      return(false);
    }

    try {

	// If the certificate has no SubjectKeyIdentifier, skid is null and skid.get() throws. The
	// outer catch then turns that into a false result.
	SubjectKeyIdentifier skid = (SubjectKeyIdentifier)issuerCert.getExtension(SubjectKeyIdentifier.oid);
	byte[] keyId = authorityKeyId.getKeyIdentifier();

	// An AuthorityKeyIdentifier without a key identifier leaves result false. Only a key
	// identifier match ever returns true.
	if (keyId == null) {
    
	  // If this extension doesn't have a KeyIdentifier, then don't attempt to check it.

	} else {

	  try {

	    // ISO-8859-1 maps each byte to exactly one char, so this string equality is a
	    // byte-for-byte comparison. The catches retry with another charset name, then with the
	    // platform default.
	    if (new String(keyId, "iso_8859-1").equals(new String(skid.get(), "iso_8859-1"))) {
	      return(true);
	    }
	  } catch (UnsupportedEncodingException e) {

	    try {

	      if (new String(keyId, "iso8859-1").equals(new String(skid.get(), "iso8859-1"))) {
	        return(true);
	      }
	    } catch (UnsupportedEncodingException e1) {

	      if (new String(keyId).equals(new String(skid.get()))) {
	        return(true);
	      }
	    }
	  }
	}
    } catch (Exception e) {

    }

    // result is never set to true. A match returns directly from inside the try.
    return(result);
  }

 /**
  * Validates the given CRL. Performs the following validations:
  * <br>- Checks to see if the next update field has expired. If it has, then a Certification Exception is thrown.
  * <br>- Ensures that the CRL Issuer's Certificate can be found.
  * <br>
  * If the CRL has no next update field, the CRL is checked to ensure that the thisUpdate field is within the
  * maximum CRL lifetime (by default two weeks). If the CRL is older than this, then a Certification Exception is thrown.
  *
  * @param crl CRL to validate.
  * @param c X509Certificate CRL is for.
  * @param possibleCRLIssuerCerts an array of possible CRLIssuer X509Certificates.
  * @exception CertificationException if a problem occurs during CRL validation.
  */
  protected void validateCRL(X509CRL crl, X509Certificate c, X509Certificate[] possibleCRLIssuerCerts) throws
         CertificationException {

    Date nextUpdate = null;

    try {
      // A nextUpdate that is missing or cannot be read is treated as absent, and the thisUpdate
      // age check runs instead.
      nextUpdate = crl.getNextUpdate();
    } catch (Exception e) {}

    if (nextUpdate != null) {

      // The grace period is 2 hours unless client settings give another value. For 2 hours, 2 * 60
      // * 60 * 1000 = 7200000 ms past nextUpdate is still accepted.
      long graceperiodinhours = 2;

      if (m_validationInfo.getClientSettings() != null) {
        graceperiodinhours = m_validationInfo.getClientSettings().getCRLGracePeriod();
      }

      // Calculate the number of milliseconds the CRL is past the nextUpdate
      long hours_in_millis = graceperiodinhours * 60 * 60 * 1000;

      // Strict comparison: a CRL checked exactly at nextUpdate plus the grace period is still
      // accepted.
      if (nextUpdate.getTime() + hours_in_millis < (new Date()).getTime()) {

        //CRL expired, throw exception
        throw new CertificationException("CRL has expired.");
      }
    } else {
      Date thisUpdate = crl.getThisUpdate();

      // A CRL with neither nextUpdate nor thisUpdate passes the time checks.
      if ((thisUpdate != null) && (maximumCRLLifetime > 0)) {

        long thisUpdateTime = thisUpdate.getTime();
        long currentTime = (new Date()).getTime();

        // If the maximum CRL lifetime is set to a positive value, then check to see if the CRL is too old...
        long crlLifetime = currentTime - thisUpdateTime;

        // With the default lifetime, a CRL whose thisUpdate is 15 days old is rejected.
        if (crlLifetime > maximumCRLLifetime) {

          // CRL age from issuing date is too old, throw exception...
          throw new CertificationException("CRL is older than the maximum allowed CRL lifetime.");
        }
      }
    }

    // Ensure the Issuer is correct.

    CRLDistributionPoints crldistPoints = null;
    // Holds the matched CRL issuer name. It later filters the candidate issuer certificates by
    // subject DN.
    Principal issuer = null;

    try {
      // An extension that fails to parse counts as absent, so the certificate's own issuer must
      // then match the CRL issuer.
      crldistPoints = (CRLDistributionPoints)c.getExtension(CRLDistributionPoints.oid);
    } catch (X509ExtensionInitException xe) {
      crldistPoints = null;
    }

    if (crldistPoints != null) {

      Enumeration distPoints = crldistPoints.getDistributionPoints();

      if (distPoints != null) {

        while (distPoints.hasMoreElements()) {

          if (issuer != null) {
            break; // Issuer Match Found.
          }

          // For each distribution point..., get the CRL Issuer if present.

          DistributionPoint dp = (DistributionPoint)distPoints.nextElement();

          // Only directoryName entries in cRLIssuer are compared. The first one equal to the CRL
          // issuer DN ends both loops.
          GeneralNames issuerNames = dp.getCrlIssuer();

          if (issuerNames != null) {

            Enumeration issuerNamesEnum = issuerNames.getNames();

            // For each Issuer Name, extract the Name Value. If it matches the CRL Issuer, then we are OK.

            if (issuerNamesEnum != null) {

              while (issuerNamesEnum.hasMoreElements()) {

                if (issuer != null) {
                  break; // Issuer Match Found.
                }

                GeneralName issuerName = (GeneralName)issuerNamesEnum.nextElement();

                if (issuerName.getType() == GeneralName.directoryName) {
                  Principal certIssuer = (Principal)issuerName.getName();

                  if (certIssuer.equals(crl.getIssuerDN())) {

                    // We found an Issuer Match, so we are OK.

                    issuer = certIssuer;
                  }
                }
              }
            }
          }
        }
      }
    }

    // Also reached when distribution points list cRLIssuer names but none equals the CRL issuer.
    if (issuer == null) { // If the CRL Issuer was not in a Distribution Point extension then

      // Attempt to match the CRL Issuer Name using what we know about the Certificate
      // (which was fetched from the CRL center location).

      if (c.getIssuerDN().equals(crl.getIssuerDN())) {

        //Correct Issuer found, use it
        issuer = c.getIssuerDN();
      } else {

        // We fetched this CRL from a CRL center but the issuer does not match the
        // Certificate, so we will give up.

        //Incorrect Issuer, throw exception
        throw new CertificationException("The CRL was not issued by a valid CRL distribution point.");
      }
    }

    // Now check the Key ID of the Authority Key Identifier Extension to see if it matches a possible CRL issuer
    // certificate.

    X509Certificate pubCert = null;
    AuthorityKeyIdentifier authKeyId = null;

    try {

      // A failure while reading the extension becomes a CertificationException. An absent
      // extension leaves authKeyId null, and no candidate can then match.
      V3Extension v3e = crl.getExtension(AuthorityKeyIdentifier.oid);

      if (v3e != null && v3e instanceof AuthorityKeyIdentifier) {
        authKeyId = (AuthorityKeyIdentifier)v3e;
      }
    } catch (Exception e) {

      // CRL Issuer Certificate could not be found, throw an exception

      throw new CertificationException("CRL Issuer Certificate could not be found." + e.toString());
    }

    // possibleCRLIssuerCerts must be non-null. The first candidate whose subject equals issuer and
    // whose key identifier matches wins.
    int icount = possibleCRLIssuerCerts.length;

    for (int i = 0; (i < icount) && (pubCert == null); i++) {

      if (possibleCRLIssuerCerts[i].getSubjectDN().equals(issuer)) {

        try {

          // Use the Authority Key Identifier on the CRL to determine whether this CRL was issued by this
          // possible CRL Issuer certificate.

          if (matchesAuthorityKeyIdentifier(possibleCRLIssuerCerts[i], authKeyId)) {
            pubCert = possibleCRLIssuerCerts[i];
          }
        } catch (Exception e) {

          // do nothing
        }
      }
    }

    try {

      // Fallback order is the client CA certificate, then the root CA certificate. These are
      // matched by key identifier only; their subject DN is not compared with issuer.
      if ((pubCert == null) && (m_validationInfo != null) && (m_validationInfo.getClientSettings() != null)) {

        // Try the CA certificate and then the root certificate as well.

        X509Certificate fallbackCert = m_validationInfo.getClientSettings().getCaCertificate();

        // A null CA certificate makes the match throw inside matchesAuthorityKeyIdentifier, which
        // yields false, so the root certificate is tried next.
        if (matchesAuthorityKeyIdentifier(fallbackCert, authKeyId)) {
          pubCert = fallbackCert;
        } else {
          fallbackCert = m_validationInfo.getClientSettings().getRootCaCertificate();

          if (fallbackCert != null) {

            if (matchesAuthorityKeyIdentifier(fallbackCert, authKeyId)) {
              pubCert = fallbackCert;
            }
          }
        }
      }
    } catch (CertificateException ce) {

      // this setting may not be set.
    }

    if (pubCert == null) {

      // CRL Issuer Certificate could not be found, throw an exception

      throw new CertificationException("CRL Issuer Certificate could not be found.");
    }

    // Now we need to check for all critical extensions and process them.

    try {
      // The signature is verified before the extensions are validated. A failure in either step,
      // including an unrecognized extension, surfaces as the same signature exception.
      crl.verify(pubCert.getPublicKey());

      // We need to make sure we handle any critical CRL extensions...

      validateExtensions(crl, pubCert);
    } catch (Exception e) {
      throw new CertificationSignatureException("CRL signature cannot be validated");
    }
  }

  /**
   * Fetches the CRL from the revocation store and stores it in the Vector passed in.
   *
   * @param crlname Name of the CRL to fetch.
   * @param crls Vector to place the CRL retrieved into.
   * @param flag boolean false == load full CRL, else true == load deltas.
   * @param c Certificate that we will be checking CRLs for, this is needed if we need to store the CRLs when retrieved.
   * @param certChain Array of X509Certificates representing the chain in question.  May be needed to validate CRLs,
   * 	  but not required.
   */
  protected abstract void loadCRLs(Principal crlname, Vector crls, boolean flag, X509Certificate c,
                                   X509Certificate[] certChain);

  /**
   * Fetches the CRLs for a certificate and checks the certificate against every applicable one.
   *
   * @param c X509Certificate to test for.
   * @param certChain Array of X509Certificates representing the chain in question.  May be needed to validate CRLs,
   * 	  but not required.
   * @return boolean True if at least one applicable CRL was checked.
   * @exception CertificationException Thrown (as a RevocationException) when the certificate is found on a CRL.
   */
  protected boolean check(X509Certificate c, X509Certificate[] certChain) throws
            CertificationException {

    // null means no CRL was loaded, so this returns false and reports that nothing was checked.
    Vector crls = findCRL(c, certChain);

    if (crls == null) {
      return(false);
    }

    boolean foundMatch = false;

    X509CRL crl = null;
    Enumeration enumeration = crls.elements();

    boolean isCA = false;
    boolean caTested = false;

    // This instance only supplies the extension OID.
    BasicConstraints basicConstraints = new BasicConstraints();

    try {

      // Without a BasicConstraints extension, bc is null and bc.ca() throws. caTested is then
      // reset to false and every CRL is checked regardless of its scope.
      BasicConstraints bc = (BasicConstraints)c.getExtension(basicConstraints.getObjectID());
      caTested = true;
      isCA = bc.ca();

    } catch (Exception e) {

      caTested = false;
    }

    while (enumeration.hasMoreElements()) {
      crl = (X509CRL)enumeration.nextElement();

      boolean checkIt = false;

      if (caTested) {
        if (isCA) {
          IssuingDistributionPoint issuingDistPointExt = new IssuingDistributionPoint();

          try {

            // A missing IssuingDistributionPoint makes the call below throw. The catch then treats
            // the CRL as covering all certificates.
            issuingDistPointExt = (IssuingDistributionPoint)crl.getExtension(issuingDistPointExt.getObjectID());

            // A CA certificate skips CRLs that only contain user certificates. The branch below
            // makes an end-entity certificate skip CRLs that only contain CA certificates.
            if (!issuingDistPointExt.getOnlyContainsUserCerts()) {
              checkIt = true;
            }

          } catch (Exception ex) {

            checkIt = true;
          }
        } else {

          IssuingDistributionPoint issuingDistPointExt = new IssuingDistributionPoint();

          try {

            issuingDistPointExt = (IssuingDistributionPoint)crl.getExtension(issuingDistPointExt.getObjectID());

            if (!issuingDistPointExt.getOnlyContainsCACerts()) {
              checkIt = true;
            }
          } catch (Exception ex) {

            checkIt = true;
          }
        }
      } else {
        checkIt = true;
      }
      // The issuer test overrides the scope test: a CRL from another issuer is never checked, even
      // if it is in scope, unless a distribution point of the certificate names that issuer as
      // its cRLIssuer (an indirect CRL).
      if (!crl.getIssuerDN().equals(c.getIssuerDN()) && !isNamedCRLIssuer(c, crl.getIssuerDN())) {
        checkIt = false;
      }

      // true once any CRL applied, even if none of them listed the certificate.
      foundMatch = checkIt || foundMatch;

      if (checkIt) {
        RevokedCertificate rc = crl.containsCertificate(c);

        if (rc != null) {
          // The first CRL that lists the certificate ends the check; the remaining CRLs are not
          // consulted.
          throw new RevocationException(c, rc);
        }
      }
    }

    return(foundMatch);
  }

  /**
   * Determines whether a distribution point of the certificate names the given issuer as a
   * directoryName in its cRLIssuer.
   *
   * @param c X509Certificate whose distribution points are read.
   * @param crlIssuer the issuer of a CRL.
   * @return boolean True if a distribution point names crlIssuer.
   */
  private boolean isNamedCRLIssuer(X509Certificate c, Principal crlIssuer) {
    try {
      Enumeration distPoints = ((CRLDistributionPoints)c.getExtension(CRLDistributionPoints.oid)).getDistributionPoints();

      while (distPoints.hasMoreElements()) {
        GeneralNames issuerNames = ((DistributionPoint)distPoints.nextElement()).getCrlIssuer();

        for (Enumeration e = (issuerNames == null) ? new Vector().elements() : issuerNames.getNames(); e.hasMoreElements(); ) {
          GeneralName issuerName = (GeneralName)e.nextElement();

          if (issuerName.getType() == GeneralName.directoryName && ((Principal)issuerName.getName()).equals(crlIssuer)) {
            return(true);
          }
        }
      }
    } catch (Exception e) {

      // A certificate without distribution points names no CRL issuer.
    }
    return(false);
  }

  /**
   * Finds the appropriate CRLs (base CRL and deltas) and returns them in a
   * Vector.
   *
   * @param c X509Certificate to test for.
   * @param certChain Array of X509Certificates representing the chain in question.  May be needed to validate CRLs,
   * 	  but not required.
   * @return Vector The CRL(s) found. If none were found then return
   *	   null.
   */
  protected synchronized Vector findCRL(X509Certificate c, X509Certificate[] certChain) {

    // Opt out of CRL Fetching Function...
    boolean skipRLcheck = false;

    if (m_validationInfo.getClientSettings() != null) {
      // Skipping only suppresses the delta loads (flag true). The full CRL is always requested.
      skipRLcheck = m_validationInfo.getClientSettings().getSkipRLcheck();
    }

    Vector crls = new Vector();
    CRLDistributionPoints crldistPoints = null;

    try {
      crldistPoints = (CRLDistributionPoints)c.getExtension(CRLDistributionPoints.oid);
    } catch (X509ExtensionInitException xe) {
      // A distribution points extension that fails to parse reaches callers as a
      // NullPointerException, which check does not catch.
      throw new NullPointerException();
    }

    if (crldistPoints != null) {

      Enumeration distPoints = crldistPoints.getDistributionPoints();

      // For each distribution point..., attempt to fetch the full CRL and then the
      // deltas unless skipped.

      while (distPoints.hasMoreElements()) {

        DistributionPoint dp = (DistributionPoint)distPoints.nextElement();
        // Defaults to the certificate's issuer when the distribution point names no directoryName
        // cRLIssuer.
        Name crlIssuer = (Name)c.getIssuerDN();
        GeneralNames issuerNames = dp.getCrlIssuer();

        if (issuerNames != null) {

          Enumeration issuerNamesEnum = issuerNames.getNames();

          // The last directory name listed as CRL Issuer is used.

          while (issuerNamesEnum.hasMoreElements()) {

            GeneralName issuerName = (GeneralName)issuerNamesEnum.nextElement();

            if (issuerName.getType() == GeneralName.directoryName) {
              crlIssuer = (Name)issuerName.getName();
            }
          }
        }

        // Retrieve the actual name from the DistributionPointNameChoice.

        ASN1Type distPt = dp.getDistributionPointName();

        // A distribution point without a name loads nothing, even when it names a cRLIssuer.
        if (distPt != null) {
          Name directoryName = new DistributionPointName(distPt).getDirectoryName(crlIssuer);

          // Attempt to fetch the full CRL into the CRL Vector parameter.

          loadCRLs(directoryName, crls, false, c, certChain);

          if (!skipRLcheck) {
            loadCRLs(directoryName, crls, true, c, certChain);
          }
        }
      }
    } else {

      // Try to get the CRL distribution points from the deprecated OldCRLDistributionPoints Extension.

      CRLDistributionPoints oldcrldistPoints = null;

      try {
        oldcrldistPoints = (CRLDistributionPoints)c.getExtension(OldCRLDistributionPoints.oid);
      } catch (X509ExtensionInitException xe) {
        throw new NullPointerException();
      }

      if (oldcrldistPoints != null) {

        // Retrieve the distribution points.

        Enumeration distPoints = oldcrldistPoints.getDistributionPoints();

        while (distPoints.hasMoreElements()) {

          Name distPt = ((OldDistributionPoint)distPoints.nextElement()).getOldDistributionPointName();

          // Attempt to fetch the full CRL.

          loadCRLs(distPt, crls, false, c, certChain);

          if (!skipRLcheck) {
            loadCRLs(distPt, crls, true, c, certChain);
          }
        }
      } else {

        // Attempt to fetch the full CRL using the Issuer Name from the Certificate.

        loadCRLs(c.getIssuerDN(), crls, false, c, certChain);
        
        if (!skipRLcheck) {
          loadCRLs(c.getIssuerDN(), crls, true, c, certChain);
        }
      }
    }

    // An empty result becomes null, which check reads as "no CRL checked".
    if (crls.size() == 0) {
      return(null);
    }
    return(crls);
  }
}
