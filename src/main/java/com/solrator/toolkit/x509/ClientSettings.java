package com.solrator.toolkit.x509;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;
import java.util.Vector;

/**
 * The client's validation settings. A new object skips no revocation checks, allows a CRL two
 * hours past its nextUpdate, requires no certificate policies and names no CA certificates.
 */
public class ClientSettings {

    private boolean skipRLcheck;
    private int crlGracePeriod = 2;
    private byte[] caCertificate;
    private byte[] rootCaCertificate;
    private boolean requirePolicyOIDs;
    private Vector acceptablePolicyOids = new Vector();
    private boolean inhibitPolicyMapping;

    /** true: CA certificates are not checked for revocation, and no delta CRLs are loaded. */
    public boolean getSkipRLcheck() {
        return skipRLcheck;
    }

    public void setSkipRLcheck(boolean skip) {
        skipRLcheck = skip;
    }

    /** Hours a CRL stays usable after its nextUpdate. */
    public int getCRLGracePeriod() {
        return crlGracePeriod;
    }

    public void setCRLGracePeriod(int hours) {
        crlGracePeriod = hours;
    }

    /** The client's CA certificate, or null. */
    public X509Certificate getCaCertificate() throws CertificateException {
        return caCertificate == null ? null : new X509Certificate(caCertificate);
    }

    /** Sets the client's CA certificate from its encoding. */
    public void setCaCertificate(byte[] encoded) {
        caCertificate = encoded;
    }

    /** The root CA certificate, or null. */
    public X509Certificate getRootCaCertificate() throws CertificateException {
        return rootCaCertificate == null ? null : new X509Certificate(rootCaCertificate);
    }

    /** Sets the root CA certificate from its encoding. */
    public void setRootCaCertificate(byte[] encoded) {
        rootCaCertificate = encoded;
    }

    /** true: certificates must carry one of the acceptable policies. */
    public boolean getRequirePolicyOIDs() {
        return requirePolicyOIDs;
    }

    public void setRequirePolicyOIDs(boolean require) {
        requirePolicyOIDs = require;
    }

    /** The acceptable policies, as iaik.asn1.ObjectID. */
    public Vector getAcceptablePolicyOids() {
        return acceptablePolicyOids;
    }

    public void setAcceptablePolicyOids(Vector oids) {
        acceptablePolicyOids = oids;
    }

    /** true: policy mappings are not followed. */
    public boolean getInhibitPolicyMapping() {
        return inhibitPolicyMapping;
    }

    public void setInhibitPolicyMapping(boolean inhibit) {
        inhibitPolicyMapping = inhibit;
    }
}
