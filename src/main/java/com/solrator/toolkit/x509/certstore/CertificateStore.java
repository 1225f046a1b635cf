package com.solrator.toolkit.x509.certstore;

import com.solrator.toolkit.CertificateSet;

import java.security.Principal;

/**
 * A place where certificates are found by the name of their holder.
 */
public abstract class CertificateStore {

    public abstract CertificateSet find(Principal name);
}
