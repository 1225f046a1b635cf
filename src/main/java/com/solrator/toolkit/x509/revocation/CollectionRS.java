package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.ObjectID;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.BasicConstraints;

import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>The <code>CollectionRS</code> class extends <code>RevocationStore</code> to
 * contain a collection of <code>RevocationStore</code> elements and specify whether
 * a valid CRL is required to validate a certificate.</p>
 *
 * <p>The constructor attaches a <code>CachedCRLRS</code>, followed by
 * a <code>DirectoryCRLRS</code>.  Further stores are added with the
 * <code>attach()</code> method.  The <code>CachedCRLRS</code> will always
 * be searched first so the revocation information does not have to be reloaded until it
 * expires.</p>
 */

public class CollectionRS extends RevocationStore {
	private Vector stores = new Vector();
    private ValidationInfo validationInfo;
    private boolean crlRequired = false;

    static final boolean DEBUG = false;

    /**
    * <p>The <code>setMaximumCRLLifetime()</code> method overwrites the maximum CRL lifetime value for all attached X509CRLRS
    * instances.</p>
    *
    * @param hours the new value in hours.
    */
  public void setMaximumCRLLifetime(int hours) {
    // The cast to long comes before the multiply so the product does not overflow int. For
    // example, 24 hours gives 86,400,000 ms, while an int product would overflow past 596 hours.
    long millis = (long)hours*60*60*1000;
    Enumeration e = stores.elements();
    Object rs=null;
    while(e.hasMoreElements()) {
      // Only X509CRLRS stores take a lifetime; other attached stores are left as they are.
      if((rs=e.nextElement()) instanceof X509CRLRS) {
          ((X509CRLRS)rs).setMaximumCRLLifetime(millis);
      }
    }
  }


	protected boolean check(X509Certificate cert, X509Certificate [] certPath) throws CertificationException{
        boolean isCA = false;
        try
        {
            // A certificate without BasicConstraints makes bc null. The resulting exception is
            // swallowed and the certificate is treated as an end entity.
            ObjectID oid = new BasicConstraints().getObjectID();
            BasicConstraints bc = (BasicConstraints)cert.getExtension(oid);
            isCA = bc.ca();
        }
        catch (Exception e){/*cert may have no BasicConstraints */}
        if ((isCA) && (validationInfo.getClientSettings() != null) && (validationInfo.getClientSettings().getSkipRLcheck()))
        {
            // in this case, the client is not policed for CRLs.
            return(true); 
        }
        // Stores are asked in attach order, and the first one that returns true ends the search.
        // This is why the cached store is attached first.
        Enumeration e = stores.elements();
		while(e.hasMoreElements()){
			RevocationStore rs = (RevocationStore) e.nextElement();
			if (rs.check(cert, certPath)){ return true;}
		}
        if (crlRequired) {
            throw new CertificationException("No CRLs were available.");
        } 
        return false; 
	}

    /** Forces this object to require that a CRL is found for a certificate in order for it
    * to be considered non-revoked.
    * @param required if set to true then a CertificationException will be thrown by the check if no CRL is found.
    */
    public void requireCRL(boolean required)
    {
        crlRequired = required;
    }

	public void attach(RevocationStore store){
		stores.addElement(store);
	}

	public void check(X509Certificate [] certPath) throws CertificationException{
		Certificate rootCert = validationInfo.getRootOfTrust();
		// Walks the path from the last element down to index 0. A false result from check is not
		// acted on, so only a CertificationException stops the walk.
		for (int i = certPath.length; i > 0; i--){
            // Don't check the status of the root cert
            if ((rootCert != null) && (rootCert.hashCode() == certPath[i-1].hashCode())) {
                continue;
            }
            check(certPath[i-1], certPath);
        }
	}
 /**
  * Default constructor specifying only the <code>ValidationInfo</code> object.
  * The constructor will throw a NullPointerException if vi is null.
  *
  * @param vi the ValidationInfo object associated with this revocation store.
  */
	public CollectionRS(ValidationInfo vi){
        if(vi == null) {
            throw new NullPointerException();
        }
        validationInfo = vi;
        // Order matters here: the cached store must come before the directory store so cached CRLs
        // are used before the directory is queried.
        attach(new CachedCRLRS(vi));
 		attach(new DirectoryCRLRS(vi));
	}
}
