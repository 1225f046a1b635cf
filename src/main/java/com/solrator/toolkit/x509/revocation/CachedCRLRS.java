package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.exceptions.CertificationException;
import com.solrator.toolkit.x509.ValidationInfo;

import iaik.asn1.structures.Name;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>The <code>CachedCRLRS</code> class extends <code>X509CRLRS</code>.
 * <code>CachedCRLRS</code> maintains a shared cache of CRLs loaded
 * from another revocation store.  The <code>CachedCRLRS</code> is
 * used in conjunction with the <code>DirectoryCRLRS</code> through
 * the <code>CollectionRS</code> Class.</p>
 *
 * <p>Cached CRLs are referenced by the designated authority distinguished name and an
 * indicator of whether the cache applies to certificates or CAs.</p>
 */

public class CachedCRLRS  extends X509CRLRS {

    /**
     * Static, so every CachedCRLRS instance shares one cache. Keys are the issuer DN string
     * followed by "true" or "false" for isCARoot, and values are TimestampedCRL.
     */
    private static Hashtable cachedCRLs = new Hashtable();

    static final boolean TRACE = false;
    /**
     * 4 hours is 14,400,000 ms. It applies only to CRLs without a usable nextUpdate.
     */
    final static int MAX_AGE_MILLIS = (4 /* hours */ * 60 /* mins */ * 60 /* secs */
                                       * 1000 /* millis */);

    /**
     * Returns an array sized from a copy of the cache, taken under the cache's lock, so entries
     * that other threads add or remove meanwhile don't change it. Each Name is built from the cache
     * key without its boolean suffix.
     */
    protected static DistPointAndCRL[] getCRLs() {
        Name aName = null;
        TimestampedCRL aCRL = null;
        Hashtable cache = (Hashtable)cachedCRLs.clone();
        DistPointAndCRL [] distPointCRLArray = new DistPointAndCRL[cache.size()];
        Enumeration keys = cache.keys();
        int counter = 0;
        while (keys.hasMoreElements()) {
          String key = (String)keys.nextElement();
          aName = new Name(key.substring(0, key.length() - (key.endsWith("true") ? 4 : 5)));
          aCRL = (TimestampedCRL)cache.get(key);
          distPointCRLArray[counter++]=new DistPointAndCRL(aName,aCRL.getCrl());
        }
        return distPointCRLArray;
    }

    /**
     * A CRL stays fresh until its nextUpdate passes. With no nextUpdate, or if reading it fails,
     * it stays fresh for MAX_AGE_MILLIS after it was cached.
     */
    private boolean isFresh(TimestampedCRL tcrl) {
        try
        {
            Date nextUpdate = tcrl.getCrl().getNextUpdate();
            if   (nextUpdate == null)
            {
                // Sends the no-nextUpdate case into the age-based fallback below.
                throw new NullPointerException("This will be caught by the catch.");
            }
            
            if (nextUpdate.before(new Date())) return false;
            return true;
        }
        catch (Exception ex)
        {
            // If there is no nextUpdate, then use 4 hours as a cache period
            Date d = tcrl.getDate();
            long cacheTime = (new Date().getTime() - d.getTime());
            if (cacheTime < MAX_AGE_MILLIS)
            {
                return true;
            }
            return false;
        }
    }
    
    protected synchronized void loadCRLs(Principal issuerDN, Vector crls, boolean isCARoot, X509Certificate cert, X509Certificate [] certPath){
        if(issuerDN == null) { return;}

        String cacheKey = issuerDN.toString() + new Boolean(isCARoot).toString();
        Object cachedEntry = cachedCRLs.get(cacheKey);
        if (cachedEntry != null){
            TimestampedCRL tcrl = (TimestampedCRL)cachedEntry;
            // A hit is used only if it is fresh and still validates for this certificate.
            // Otherwise the entry is dropped and crls is left unchanged.
            if (isFresh(tcrl))
            {
                // Validate hit
                try
                {
                    validateCRL(tcrl.getCrl(),cert,certPath);
                    crls.addElement(tcrl.getCrl());
                    return;
                } catch (CertificationException ce) {
                    
                    // remove invalid crl from Cache - it might be corrupt.
                    cachedCRLs.remove(cacheKey); 
                    return;
                }
            }
            // Cache is stale, remove it.
            cachedCRLs.remove(cacheKey);
        }
    }

    
    // user/plugin wants to cache the supplied crl
    static synchronized void cacheCRL(X509CRL crl,Principal issuerDN, boolean isCARoot){
        // The timestamp is the time of caching, not the CRL's own issue date. An existing entry
        // for the same key is replaced.
        TimestampedCRL tcrl = new TimestampedCRL(crl, new Date());
        cachedCRLs.put(issuerDN.toString() + new Boolean(isCARoot).toString(),tcrl);
    }
    

    CachedCRLRS(ValidationInfo vi) {
        super(vi);
    }
}
