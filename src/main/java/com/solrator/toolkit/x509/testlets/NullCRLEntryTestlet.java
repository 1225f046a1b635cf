package com.solrator.toolkit.x509.testlets;

import iaik.x509.RevokedCertificate;
import iaik.x509.V3Extension;
import iaik.x509.X509CRL;

/**
 * Accepts the extension it is registered for: it keeps no state and never fails.
 */
public class NullCRLEntryTestlet implements CRLEntryTestlet {

    public void reset(TestletDataSet data) {
    }

    public void validate(RevokedCertificate revoked, TestletDataSet data) {
    }

    public void notify(V3Extension ext, TestletDataSet data) {
    }

    public void init(X509CRL crl, TestletDataSet data) {
    }
}
