package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.x509.LdapDirectory;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.extensions.IssuingDistributionPoint;

import iaik.asn1.structures.Name;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.security.Principal;
import java.util.Vector;

/**
 * <p>The <code>DirectoryCRLRS</code> class extends <code>X509CRLRS</code>.
 * <code>DirectoryCRLRS</code> loads CRLs issued by the certification
 * authorities directly from the directory.  The <code>DirectoryCRLRS</code> is
 * encapsulated in the <code>CollectionRS</code> Class.</p>
 */

public class DirectoryCRLRS extends X509CRLRS {

    static final boolean DEBUG = false;

    protected void loadCRLs(Principal issuerDN, Vector crls, boolean isCARoot, X509Certificate cert, X509Certificate [] certPath){
        LdapDirectory ldap = m_validationInfo.getDirectory();
        // Without a configured directory this store adds nothing.
        if(ldap == null) return;
        X509CRL[] crlArray = null;
        // A retrieval failure or any other exception ends the loop. CRLs already added to crls
        // stay there.
        try
        {
            crlArray = ldap.getCRLs(issuerDN.getName(), isCARoot);
            for (int i=0; i <crlArray.length; i++) {
                IssuingDistributionPoint idp = (IssuingDistributionPoint)(crlArray[i].getExtension(
                                                        IssuingDistributionPoint.oid));
                // CRLs that an issuing distribution point scopes to another directory name are
                // skipped.
                if ( idp != null ) {
                  Name distPointName = idp.getDistributionPoint().getDirectoryName( null ); 
                  if ( (distPointName != null) && 
                        !(distPointName.equals(issuerDN)) ) {
                    continue;
                  }
                }
                try
                {
                    // A CRL that fails validation is skipped and the remaining CRLs are still
                    // tried.
                    validateCRL(crlArray[i],cert,certPath);
                    // Each validated CRL overwrites the shared cache entry for this issuer and
                    // isCARoot flag, so the last valid one stays cached.
                    CachedCRLRS.cacheCRL(crlArray[i], issuerDN, isCARoot);
                    crls.addElement(crlArray[i]);
                } catch (CertificationException certe) {
                    // Certificate could not be validated against this crl
                }
            }
        }
        catch (Exception ex)
        {
            // unable to retrieve CRLs from the directory
        }
    }

 /**
  * Default constructor specifying the <code>ValidationInfo</code> object.
  *
  * @param vi the ValidationInfo object associated with this revocation store.
  */
	public DirectoryCRLRS(ValidationInfo vi) {
        super(vi);
    }
}
