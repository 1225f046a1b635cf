package com.solrator.toolkit.x509.revocation;

import com.solrator.toolkit.exceptions.UserFatalException;
import com.solrator.toolkit.util.IniFile;
import com.solrator.toolkit.util.PEMString;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.extensions.IssuingDistributionPoint;

import iaik.asn1.structures.Name;
import iaik.utils.Base64Exception;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.security.cert.CRLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * <p>The <code>ArchiveCRLCache</code> Class provides an in-memory cache of CRLs.
 * It provides the ability to dynamically add and remove
 * single CRLs to the in-memory cache as well as exporting the contents of the
 * in-memory cache to a stream and reading it back.</p>
 *
 * <p>At the heart of the in-memory cache is a hashtable that uses
 * the CRL distribution point as key to the X509CRL object. The export of the cache
 * is done in an inifile format such as that of the com.solrator.toolkit.util.IniFile Class.
 * Each section header contains the base-64 encoding of the key
 * used in the CRL cache hashtable.  Each section contains two entry lines,
 * labelled CRL and CRL1, holding the PEM form of the first and the second half
 * of the DER encoding of the corresponding CRL.</p>
 */

public class ArchiveCRLCache extends X509CRLRS {

  /**
   * Values for the crlType argument of write. Any other value makes write emit every cached CRL
   * without filtering.
   */
  public static int CRL_ONLY = 1;
  public static int ARL_ONLY = 2;
  public static int CRL_AND_ARL = 3;
  
  /**
   * Keys are the Name.toString() of the distribution point and values are X509CRL objects. addCRL,
   * removeCRL and parse all build keys this way so that lookups match.
   */
  private Hashtable crlCache = new Hashtable();

  /**
   * Returns false for a null CRL and for a CRL whose issuing distribution point says
   * onlyContainsUserCerts. A missing or unreadable extension counts as true.
   */
  private boolean isForUserCerts(X509CRL crl) {
  if(crl == null) {
    return false;
  }
  try {
    IssuingDistributionPoint idp = 
        (IssuingDistributionPoint)(crl.getExtension(IssuingDistributionPoint.oid));
    if(idp == null) {
      return true;
    }
    if(idp.getOnlyContainsUserCerts()) {
      return false;
    } else {
      return true;
    }
  } catch (X509ExtensionInitException xeie) {
    return true;
  }
  }

  /**
   * Same rule as isForUserCerts but based on onlyContainsCACerts. It is false only for a null CRL
   * or for one whose issuing distribution point limits it to CA certificates.
   */
  private boolean isForCACerts(X509CRL crl) {
  if(crl == null) {
    return false;
  }
  try {
    IssuingDistributionPoint idp = 
        (IssuingDistributionPoint)(crl.getExtension(IssuingDistributionPoint.oid));
    if(idp == null) {
      return true;
    }
    if(idp.getOnlyContainsCACerts()) {
      return false;
    } else {
      return true;
    }
  } catch (X509ExtensionInitException xeie) {
    return true;
  }
  }

  /**
   * Remove the cached CRL for the given CRL distribution point from this cache.
   *
   * @param distributionPoint the given CRL distribution point.
   */
 public void removeCRL(Name distributionPoint) {
      // The key must be built exactly as addCRL builds it, or no entry matches and nothing is
      // removed.
      crlCache.remove(distributionPoint.toString());
 }

 /**
  * Copy the CRLs of this cache into the shared CachedCRLRS memory cache.
  */
 public void initMemoryCache() {
    Enumeration keys = crlCache.keys();
    while (keys.hasMoreElements()) {
      String distPointString = (String)keys.nextElement();
      X509CRL aCRL = (X509CRL)crlCache.get(distPointString);
      // The isForUserCerts result is passed as the shared cache's isCARoot flag. It decides
      // whether the CRL is stored under the DN plus "true" or the DN plus "false".
      CachedCRLRS.cacheCRL(aCRL,new Name(distPointString),isForUserCerts(aCRL));
    }
}

 /**
  * Add the entire CachedCRLRS cache to this cache.
  */
 public void addMemoryCache() {
   this.addCRLs(CachedCRLRS.getCRLs());
 }

 /**
  * Add the given CRLs to this cache.
  *
  * @param distPointCRLArray the given CRL distribution points and CRLs.
  */
 public void addCRLs(DistPointAndCRL [] distPointCRLArray ) {
    for (int i=0;i<distPointCRLArray.length;i++) {
      this.addCRL(distPointCRLArray[i]);
    }

 }

 /**
  * Add the given CRL to this cache with the given CRL distribution point key.
  * @param distPointCRL the given CRL.
  */
 public void addCRL(DistPointAndCRL distPointCRL) {
   // A later CRL for the same distribution point replaces the earlier one.
   crlCache.put(distPointCRL.getDistPoint().toString(),distPointCRL.getCRL());
 }

 /**
  * Write this cache to an output stream in the format given in the class description.
  *
  * @param os the output stream.
  * @param crlType one of CRL_ONLY, ARL_ONLY, CRL_AND_ARL
  * @exception CRLException if an error occurs encoding a CRL.
  */
 public void write(OutputStream os, int crlType) throws CRLException {
   IniFile archiveCache = new IniFile();
   Enumeration cacheKeys = crlCache.keys();
   while(cacheKeys.hasMoreElements()) {
      String distPointString = (String) (cacheKeys.nextElement());
      String sectionName = null;
      try {
        // The key is Base64 encoded so that any distribution point name can stand as a section
        // header. parse reverses this with the same charset.
        sectionName = new String(Util.Base64Encode(
                               distPointString.getBytes("iso_8859-1")),
                               "iso_8859-1");
      } catch (UnsupportedEncodingException ue) {
          // Should never happen since it means JVM doesn't support the 
          // iso_8859-1 char encoding.
        try {
          sectionName = new String(Util.Base64Encode(
                               distPointString.getBytes("iso8859-1")),
                               "iso8859-1");
        } catch (UnsupportedEncodingException ure) {
          sectionName = new String(Util.Base64Encode(
                               distPointString.getBytes()));
        }
      }
      X509CRL aCRL = (X509CRL)(crlCache.get(distPointString));
      byte certBytes[] = aCRL.getEncoded();
      // CRL_ONLY drops CRLs limited to CA certificates and ARL_ONLY drops CRLs limited to user
      // certificates. CRL_AND_ARL keeps all of them.
      if ((crlType == CRL_ONLY) && (!isForCACerts(aCRL))) {
        continue;
      } else if ((crlType == ARL_ONLY) && (!isForUserCerts(aCRL))) {
        continue;
      }
      String crlString = null;
      try {
        // The DER encoding is split across CRL and CRL1. With 8 bytes each half holds 4. With 7
        // bytes CRL gets bytes 0-2 and CRL1 gets bytes 3-6, so the odd byte always goes to the
        // second half.
        if (certBytes.length % 2 == 0) {
          byte [] tempBuf = new byte[certBytes.length / 2];
          System.arraycopy(certBytes,0,tempBuf,0,tempBuf.length);
          crlString    = new String(Util.Base64Encode(tempBuf),"iso_8859-1");
          archiveCache.putString(sectionName,"CRL",(new PEMString(crlString)).getPemString());
          // tempBuf is reused for the second half. This works only because the first half was
          // already encoded into crlString above.
          System.arraycopy(certBytes,tempBuf.length,tempBuf,0,tempBuf.length);
          String crl2String    = new String(Util.Base64Encode(tempBuf),"iso_8859-1");
          archiveCache.putString(sectionName,"CRL1",(new PEMString(crl2String)).getPemString());
        } else {
          byte tempBuf [] = new byte[certBytes.length / 2];
          System.arraycopy(certBytes,0,tempBuf,0,tempBuf.length);
          crlString    = new String(Util.Base64Encode(tempBuf),"iso_8859-1");
          archiveCache.putString(sectionName,"CRL",(new PEMString(crlString)).getPemString());
          byte tempBuf2 [] = new byte[certBytes.length / 2 + 1];
          // The copy starts at length/2, which equals tempBuf2.length-1. For 7 bytes that is
          // offset 3 with length 4.
          System.arraycopy(certBytes,tempBuf2.length-1,tempBuf2,0,tempBuf2.length);
          String crl2String    = new String(Util.Base64Encode(tempBuf2),"iso_8859-1");
          archiveCache.putString(sectionName,"CRL1",(new PEMString(crl2String)).getPemString());
        }
      } catch (UnsupportedEncodingException ue) {
          // Should never happen since it means JVM doesn't support the 
          // iso_8859-1 char encoding.
        try {
          // Same split as above, using the alternate charset name.
          if (certBytes.length % 2 == 0) {
            byte [] tempBuf = new byte[certBytes.length / 2];
            System.arraycopy(certBytes,0,tempBuf,0,tempBuf.length);
            crlString    = new String(Util.Base64Encode(tempBuf),"iso8859-1");
            archiveCache.putString(sectionName,"CRL",(new PEMString(crlString)).getPemString());
            System.arraycopy(certBytes,tempBuf.length,tempBuf,0,tempBuf.length);
            String crl2String    = new String(Util.Base64Encode(tempBuf),"iso8859-1");
            archiveCache.putString(sectionName,"CRL1",(new PEMString(crl2String)).getPemString());
          } else {
            byte tempBuf [] = new byte[certBytes.length / 2];
            System.arraycopy(certBytes,0,tempBuf,0,tempBuf.length);
            crlString    = new String(Util.Base64Encode(tempBuf),"iso8859-1");
            archiveCache.putString(sectionName,"CRL",(new PEMString(crlString)).getPemString());
            byte tempBuf2 [] = new byte[certBytes.length / 2 + 1];
            System.arraycopy(certBytes,tempBuf2.length-1,tempBuf2,0,tempBuf2.length);
            String crl2String = new String(Util.Base64Encode(tempBuf2),"iso8859-1");
            archiveCache.putString(sectionName,"CRL1",(new PEMString(crl2String)).getPemString());
          }
        } catch (UnsupportedEncodingException ure) {
          if (certBytes.length % 2 == 0) {
            byte [] tempBuf = new byte[certBytes.length / 2];
            System.arraycopy(certBytes,0,tempBuf,0,tempBuf.length);
            crlString    = new String(Util.Base64Encode(tempBuf));
            archiveCache.putString(sectionName,"CRL",(new PEMString(crlString)).getPemString());
            System.arraycopy(certBytes,tempBuf.length,tempBuf,0,tempBuf.length);
            String crl2String = new String(Util.Base64Encode(tempBuf));
            archiveCache.putString(sectionName,"CRL1",(new PEMString(crl2String)).getPemString());
          } else {
            byte tempBuf [] = new byte[certBytes.length / 2];
            System.arraycopy(certBytes,0,tempBuf,0,tempBuf.length);
            crlString    = new String(Util.Base64Encode(tempBuf));
            archiveCache.putString(sectionName,"CRL",(new PEMString(crlString)).getPemString());
            byte tempBuf2 [] = new byte[certBytes.length / 2 + 1];
            System.arraycopy(certBytes,tempBuf2.length-1,tempBuf2,0,tempBuf2.length);
            String crl2String = new String(Util.Base64Encode(tempBuf2));
            archiveCache.putString(sectionName,"CRL1",(new PEMString(crl2String)).getPemString());
          }
        }
      }
    }
   // Nothing reaches os until every section is built, so a CRLException from getEncoded leaves the
   // stream untouched.
   archiveCache.writeStream(os);
 }

 /**
  * Cleanup this cache of any stale entries.
  */
 public void cleanup() {
   Enumeration keys = crlCache.keys();
   Date currentDate = new Date();
   // Iterate thru the keys of the cache and compare the
   // nextUpdate time of each CRL with the current time.
   while (keys.hasMoreElements()) {
     String key = (String)keys.nextElement();
     X509CRL aCRL = (X509CRL)(crlCache.get(key));
     // CRLs without a nextUpdate are never removed here.
     Date nextDate = aCRL.getNextUpdate();
     if(nextDate != null) {
       if(nextDate.before(currentDate)) {
         // The nextUpdate date has passed so remove this cache entry
         crlCache.remove(key);
       }
     }
   }
 }

  protected void loadCRLs(Principal issuerDN, Vector crls, boolean isCARoot, X509Certificate cert, X509Certificate [] certPath){
    // The lookup is by issuer DN string, so only an entry whose distribution point name string
    // equals the issuer name can match.
    Object cachedCRL = crlCache.get(issuerDN.toString());
    if (cachedCRL != null){
      if (crls == null){
        crls = new Vector();
      }
      try {
        X509CRL crl = (X509CRL)cachedCRL;
        IssuingDistributionPoint idp = (IssuingDistributionPoint)(crl.getExtension(
                                                IssuingDistributionPoint.oid));
        // A CRL whose issuing distribution point names a directory other than issuerDN is skipped,
        // not reported.
        if ( idp != null ) {
          Name distPointName = idp.getDistributionPoint().getDirectoryName( null ); 
          if ( distPointName != null && 
               !(distPointName.equals(issuerDN)) ) {
            return;
          }
        }
        validateCRL(crl,cert,certPath);
      }
      catch ( Exception ex ) {
        // Any failure reading the extension or validating the CRL leaves crls unchanged.
        return;
      }
      crls.addElement(cachedCRL);
    }
  }

 /**
  * Parse and populate this cache from a stream conforming
  * to the format described in the overview for this class.    This method will throw
  * a com.solrator.toolkit.exceptions.UserFatalException if the stream
  * contains invalid base-64 data or an invalid CRL.
  *
  * @param is              an input stream.
  */
 public void parse(InputStream is) throws UserFatalException {
    try {
      IniFile archiveCache = new IniFile(is);
      Enumeration sectionNames = archiveCache.getSectionNames();
      while(sectionNames.hasMoreElements()) {
        String distPointString = (String)(sectionNames.nextElement());
        String distPointDecodedString = null;
        try {
          distPointDecodedString = new String(Util.Base64Decode(
                               distPointString.getBytes("iso_8859-1")),
                               "iso_8859-1");
        } catch (UnsupportedEncodingException ue) {
          // Should never happen since it means JVM doesn't support the 
          // iso_8859-1 char encoding.
          try {
            distPointDecodedString = new String(Util.Base64Decode(
                               distPointString.getBytes("iso8859-1")),
                               "iso8859-1");
          } catch (UnsupportedEncodingException ure) {
            distPointDecodedString = new String(Util.Base64Decode(
                               distPointString.getBytes()));
          }
        }
        // Building the key through Name makes it match the keys built by addCRL and removeCRL.
        Name distPointName = new Name(distPointDecodedString);
        Vector objectDataVector = archiveCache.getSection(distPointString);
        // There should be at most 2 records, crl and crl1. Grab them in order and 
        // concatenate them
        byte theCRL [] = null;
        // Lines are concatenated in the order getSection returns them, so CRL must come before
        // CRL1 for the DER to reassemble.
        for(int jj=0; jj<objectDataVector.size();jj++) {
          String line = (String)(objectDataVector.elementAt(jj));
          int index = line.indexOf('=');
          // Everything after the first '=' is the value. If there is no '=', indexOf gives -1 and
          // the whole line is used.
          String fieldData = line.substring(index+1);
          byte lineBytes [] = null;
          try {
             lineBytes = Util.Base64Decode(fieldData.getBytes("iso_8859-1"));
          } catch (UnsupportedEncodingException ue) {
              // Should never happen since it means JVM doesn't support the 
              // iso_8859-1 char encoding.
            try {
              lineBytes = Util.Base64Decode(fieldData.getBytes("iso8859-1"));
            } catch (UnsupportedEncodingException ure) {
              lineBytes = Util.Base64Decode(fieldData.getBytes());
            }
          }
          if(theCRL == null) {
            theCRL = lineBytes;
          } else {
            byte joined [] = new byte[theCRL.length + lineBytes.length];
            System.arraycopy(theCRL,0,joined,0,theCRL.length);
            System.arraycopy(lineBytes,0,joined,theCRL.length,lineBytes.length);
            theCRL = joined;
          }
        }
        // Bad Base64 or a bad CRL encoding aborts the whole parse with UserFatalException.
        // Sections read before the failure stay in the cache.
        X509CRL crl = new X509CRL(theCRL);
        crlCache.put(distPointName.toString(),crl);
      }
    } catch (Base64Exception b64e) {
      throw new UserFatalException(b64e.getMessage());
    } catch (CRLException crle) {
      throw new UserFatalException(crle.getMessage());
    }
 }

 /**
  * Default constructor specifying only the <code>ValidationInfo</code> object.
  *
  * @param vi the ValidationInfo object associated with this revocation store.
  */
 public ArchiveCRLCache(ValidationInfo vi) {
    super(vi);
 }

 /**
  * Constructor specifying both the <code>ValidationInfo</code> object and an input stream
  * holding an exported cache.
  * This method will throw a <code>com.solrator.toolkit.exceptions.UserFatalException</code> if
  * the stream cannot be parsed.
  *
  * @param iStream an input stream.
  * @param vi the ValidationInfo object associated with this revocation store.
  */
 public ArchiveCRLCache(InputStream iStream,ValidationInfo vi) throws UserFatalException {
    super(vi);
    // Parse the CRLs in iStream and load them into the
    // CRL cache
    this.parse(iStream);
 }

}
