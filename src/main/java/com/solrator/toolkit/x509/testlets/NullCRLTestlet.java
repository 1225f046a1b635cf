package com.solrator.toolkit.x509.testlets;

import iaik.x509.V3Extension;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

/**
 * Accepts the extension it is registered for: it keeps no state and never fails.
 */
public class NullCRLTestlet implements CRLTestlet {

    public void reset(TestletDataSet data) {
    }

    public void validate(X509CRL crl, TestletDataSet data) {
    }

    public void notify(V3Extension ext, TestletDataSet data) {
    }

    public void init(X509Certificate cert, TestletDataSet data) {
    }
}
