package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;
import com.solrator.toolkit.x509.extensions.OldBasicConstraints;

import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;

/**
 * Testlet for the old basic constraints extension.
 *
 */
public class OldBasicConstraintsCertTestlet implements CertTestlet {


    /**
     * -1 means no path length limit. The constructor and reset both set it.
     */
    private int pathLenConstraint;
    private boolean isCA = false;
    private X509Certificate[] chain;

    public OldBasicConstraintsCertTestlet() {
        this.pathLenConstraint = -1;
    } // OldBasicConstraintsCertTestlet()

    public void reset(TestletDataSet ds) {
        this.isCA = false;
        this.pathLenConstraint = -1;
    } // reset(TestletDataSet)


    /**
     * Checks that the certificate is a CA unless it is the last one in the chain,
     * and that the rest of the chain does not exceed the path length constraint.
     */
    public void validate(X509Certificate cert, TestletDataSet ds)
        throws ExtensionException {
        // Only the last element of the chain may carry this extension without the CA flag.
        if(!isCA && !cert.equals(chain[chain.length - 1])) {
            throw new ExtensionException("BasicConstraints is invalid.");
        }
        if(pathLenConstraint > -1) {
            int j = 0;
            for(; (j < chain.length) && !chain[j].equals(cert); j ++) {
                ;
            }

            // The certificate is located by equals. One missing from the chain throws.
            if(j == chain.length) {
                throw new ExtensionException("Could not find certificate in chain.");
            }

            // The count is of certificates after this one. For a chain of 4 with the certificate
            // at index 1, that is 2: a limit of 1 fails and a limit of 2 passes.
            if(pathLenConstraint < (chain.length - j - 1)) {
                throw new ExtensionException("Path is too long - violates BasicConstraints.");
            }
        }
    } // validate()


    public void notify(V3Extension ext, TestletDataSet ds) {
        OldBasicConstraints bc = (OldBasicConstraints)ext;
        this.isCA = bc.ca();
        this.pathLenConstraint = bc.getPathLenConstraint();
    }


    public void init(X509Certificate[] chain, TestletDataSet ds) {
        this.chain = chain;
    }


} // class OldBasicConstraintsCertTestlet
