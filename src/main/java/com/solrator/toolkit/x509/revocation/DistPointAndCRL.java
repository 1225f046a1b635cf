package com.solrator.toolkit.x509.revocation;

import iaik.asn1.structures.Name;
import iaik.x509.X509CRL;

/**
 * <p>The <code>DistPointAndCRL</code> class encapsulates
 * the name of a distribution point and the CRL obtained from the
 * distribution point.  Used in conjunction with the
 * <code>ArchiveCRLCache</code> and <code>CachedCRLRS</code> classes.</p>
 *
 */

public class DistPointAndCRL {

  /**
   * Neither field is checked for null. ArchiveCRLCache.addCRL calls toString on the distribution
   * point, so it needs a non-null one.
   */
  private X509CRL crl;
  private Name distPoint;

  /**
   * Obtain the crl.
   *
   * @return the crl.
   */
  public X509CRL getCRL() {
    return crl;
  }

  /**
   * Obtain the distribution point.
   *
   * @return the distribution point.
   */
  public Name getDistPoint() {
    return distPoint;
  }

  /**
   * Construct an instance of <code>DistPointAndCRL</code>.
   *
   * @param distPoint the distribution point name.
   * @param crl the X509CRL object retrieved from the distribution point.
   */
  public DistPointAndCRL(Name distPoint, X509CRL crl) {
    this.distPoint = distPoint;
    this.crl = crl;
  }
}
