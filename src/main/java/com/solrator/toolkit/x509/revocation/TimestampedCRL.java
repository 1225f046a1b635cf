/*
 * Pairs an X509CRL with a Date; only the constructor sets them, and package-private getters read
 * them back.
 */
package com.solrator.toolkit.x509.revocation;

import iaik.x509.X509CRL;

import java.util.Date;

class TimestampedCRL {

  private Date date;
  private X509CRL crl;

  Date getDate() {
    return date;
  }

  X509CRL getCrl() {
    return crl;
  }

  /**
   * Neither argument is checked, so null is stored as given.
   */
  TimestampedCRL(X509CRL crl, Date date) {
    this.crl = crl;
    this.date = date;
  }
}
