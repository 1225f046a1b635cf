package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;
import com.solrator.toolkit.x509.extensions.IssuingDistributionPoint;

import iaik.x509.V3Extension;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

/**
 * Rejects CRLs whose IssuingDistributionPoint marks them as indirect. notify sets the extension
 * and reset clears it.
 */
public class IssuingDistributionPointCRLTestlet implements CRLTestlet {


    private IssuingDistributionPoint issuingDist;
    private X509Certificate cert;

    public void reset(TestletDataSet ds) {
        this.issuingDist = null;
    }

    /**
     *
     * @exception ExtensionException if the indirect CRL bit in the IssuingDistributionPoint
     *            extension is set to TRUE. This is unimplemented.
     */
    public void validate(X509CRL crl, TestletDataSet ds)
        throws ExtensionException {
        // ExtensionTester calls validate only after notify has stored this CRL's extension.
        if(issuingDist.getIndirectCRL()) {
            throw new ExtensionException("Indirect CRLs are not supported " +
                                         "by the Entrust/Java toolkit.");
        }
    } // validate(X509CRL crl, TestletDataSet ds)


    public void notify(V3Extension ext, TestletDataSet ds) {
        this.issuingDist = (IssuingDistributionPoint)ext;
    }


    public void init(X509Certificate cert, TestletDataSet ds) {
        this.cert = cert;
    }


} // class IssuingDistributionPointCRLTestlet
