/*
 * Keeps three tables that map an extension OID string to a testlet: one for certificate
 * extensions, one for CRL extensions and one for CRL entry extensions, all filled by the
 * constructor through registerTestlets. The chain overload of validate hands the whole chain to
 * every certificate testlet, then passes each certificate's extensions to the matching testlets.
 * The CRL overload does the same for the CRL's own extensions and then for each revoked entry. An
 * extension with no registered testlet is skipped unless it is critical, in which case an
 * ExtensionException ends validation. Testlets in a run share state only through the
 * TestletDataSet created for that run.
 */
package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;
import com.solrator.toolkit.x509.ValidationInfo;
import com.solrator.toolkit.x509.extensions.EntrustVersInfo;
import com.solrator.toolkit.x509.extensions.KeyAttributes;
import com.solrator.toolkit.x509.extensions.OldAuthorityKeyIdentifier;
import com.solrator.toolkit.x509.extensions.OldBasicConstraints;
import com.solrator.toolkit.x509.extensions.OldCRLDistributionPoints;

import iaik.asn1.ObjectID;
import iaik.x509.RevokedCertificate;
import iaik.x509.V3Extension;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.CRLNumber;
import iaik.x509.extensions.CertificateIssuer;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.DeltaCRLIndicator;
import iaik.x509.extensions.HoldInstructionCode;
import iaik.x509.extensions.InvalidityDate;
import iaik.x509.extensions.IssuerAltName;
import iaik.x509.extensions.IssuingDistributionPoint;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.NameConstraints;
import iaik.x509.extensions.PolicyConstraints;
import iaik.x509.extensions.PolicyMappings;
import iaik.x509.extensions.PrivateKeyUsagePeriod;
import iaik.x509.extensions.ReasonCode;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Driver class for extension testlets.
 *
 * Validation of the extensions is done in three steps:
 *  <ul>
 *  <li>Init
 *  <li>Notify
 *  <li>Validate
 *  </ul>
 *
 *  Just after the <code>validate</code> method is invoked, however, the testlet
 *  is reset to some default state. This allows testlets to be used for successive
 *  validation invocations. Thus the fourth step:
 *  <ul>
 *  <li>Reset
 *  </ul>
 *
 *  Note that the object will be initialized when a call is made to the
 *  <code>init</code> method.
 *
 */
public class ExtensionTester {


    /**
     * Called once from the constructor, after the tables exist. The static type of the testlet
     * argument picks the addTestlet overload, and so the table the entry lands in, at compile
     * time. The same OID can therefore sit in more than one table, as AuthorityKeyIdentifier and
     * IssuerAltName do. A second registration for an OID already in a table replaces the earlier
     * testlet, as Hashtable.put does.
     */
    private void registerTestlets(ValidationInfo vi) {
        // One shared instance serves every OID below that has no dedicated check, so it receives
        // init, notify and reset calls on behalf of all of them.
        NullCertTestlet testlet = new NullCertTestlet();

        // For X509 version 3 certificates -
        addTestlet(testlet, AuthorityKeyIdentifier.oid);
        addTestlet(new BasicConstraintsCertTestlet(), BasicConstraints.oid);
        addTestlet(testlet, CRLDistributionPoints.oid);
        addTestlet(testlet, EntrustVersInfo.oid);
        addTestlet(testlet, IssuerAltName.oid);
        addTestlet(testlet, KeyAttributes.oid);
        addTestlet(new KeyUsageCertTestlet(), KeyUsage.oid);
        addTestlet(new NameConstraintsCertTestlet(), NameConstraints.oid);
        addTestlet(testlet, OldAuthorityKeyIdentifier.oid);
        addTestlet(new OldBasicConstraintsCertTestlet(),
                   OldBasicConstraints.oid);
        addTestlet(testlet, OldCRLDistributionPoints.oid);
        addTestlet(new PolicyConstraintsCertTestlet(),
                   PolicyConstraints.oid);
        addTestlet(testlet, PolicyMappings.oid);
        addTestlet(testlet, PrivateKeyUsagePeriod.oid);
        addTestlet(testlet, SubjectAltName.oid);
        addTestlet(testlet, SubjectKeyIdentifier.oid);

        // The policies testlet is registered only when client settings exist and require policy
        // OIDs. Without it, CertificatePolicies has no certificate testlet, so a critical
        // CertificatePolicies extension makes chain validation fail.
        if(vi.getClientSettings() != null && vi.getClientSettings().getRequirePolicyOIDs()) {
            Vector policies = vi.getClientSettings().getAcceptablePolicyOids();
            boolean inhibit = vi.getClientSettings().getInhibitPolicyMapping();

            ObjectID[] oids = null;
            // Copies the acceptable policies from the Vector into an ObjectID array; each element
            // must be an ObjectID or the cast throws ClassCastException. A null or empty Vector
            // yields a zero-length array rather than null, while three stored OIDs give an array
            // of length 3.
            if(policies != null && policies.size() != 0) {
                oids = new ObjectID[policies.size()];
                for(int i = 0; i < oids.length; i ++) {
                    oids[i] = (ObjectID)policies.elementAt(i);
                }
            }
            else {
                oids = new ObjectID[0];
            }

            addTestlet(new CertificatePoliciesCertTestlet(oids, inhibit), CertificatePolicies.oid);
        }
        // For X509 CRLs -
        NullCRLTestlet crlTestlet = new NullCRLTestlet();
        // These go into crlTestlets because their types are CRL testlets, kept apart from the
        // certificate entries registered above for the same OIDs.
        addTestlet(new AuthorityKeyIdentifierCRLTestlet(), AuthorityKeyIdentifier.oid);
        addTestlet(new IssuingDistributionPointCRLTestlet(), IssuingDistributionPoint.oid);
        addTestlet(crlTestlet, CRLNumber.oid);
        addTestlet(crlTestlet, IssuerAltName.oid);
        addTestlet(crlTestlet, DeltaCRLIndicator.oid);

        // For entries in an X509 CRL.
        NullCRLEntryTestlet crlEntryTestlet = new NullCRLEntryTestlet();
        addTestlet(new CertificateIssuerCRLEntryTestlet(), CertificateIssuer.oid);
        addTestlet(crlEntryTestlet, HoldInstructionCode.oid);
        addTestlet(crlEntryTestlet, ReasonCode.oid);
        addTestlet(crlEntryTestlet, InvalidityDate.oid);

    } // registerTestlets()


    /**
     * Checks a CRL's own extensions and then the extensions of its revoked entries. cert is passed
     * to init of each CRL testlet whose extension appears on the CRL. Each phase re-enumerates the
     * extensions, so every matched testlet gets init for all extensions before any notify, then
     * validate, then reset. Fails when a testlet throws or an unknown critical extension is met.
     */
    public void validate(X509CRL crl, X509Certificate cert)
        throws ExtensionException {
        TestletDataSet ds = null;
        try {
            // The TestletDataSet constructor declares ClassNotFoundException, which is rewrapped
            // so callers only handle ExtensionException.
            ds = new TestletDataSet();
        }
        catch(ClassNotFoundException e) {
            // shouldn't ever get here.
            throw new ExtensionException("Could not initialize the Testlet Data Set.");
        }

        // do all init's first
        // then all notify
        // then all validate
        Enumeration listExtensions = crl.listExtensions();
        // A CRL without extensions gives a null enumeration and goes straight to the entry checks.
        if(listExtensions != null) {
            while(listExtensions.hasMoreElements()) {
                V3Extension ext = (V3Extension)listExtensions.nextElement();
                CRLTestlet testlet =
                    (CRLTestlet)crlTestlets.get(ext.getObjectID().getID());
                // The critical check sits in this first pass, so an unknown critical extension
                // aborts before any testlet has been notified or has validated.
                if(testlet != null) {
                    testlet.init(cert, ds);
                }
                else if(ext.isCritical()) {
                    throw new ExtensionException("Unable to find testlet for critical extension " +
                                                 ext.getObjectID().getID());
                }
            }

            Enumeration listExtensions2 = crl.listExtensions();
            while(listExtensions2.hasMoreElements()) {
                V3Extension ext = (V3Extension)listExtensions2.nextElement();
                CRLTestlet testlet =
                    (CRLTestlet)crlTestlets.get(ext.getObjectID().getID());
                if(testlet != null) {
                    testlet.notify(ext, ds);
                }
            }

            Enumeration listExtensions3 = crl.listExtensions();
            while(listExtensions3.hasMoreElements()) {
                V3Extension ext = (V3Extension)listExtensions3.nextElement();
                CRLTestlet testlet =
                    (CRLTestlet)crlTestlets.get(ext.getObjectID().getID());
                if(testlet != null) {
                    // validate receives the whole CRL rather than the extension, so a testlet must
                    // keep what it needs from notify.
                    testlet.validate(crl, ds);
                }
            }

            // necessary for the 'successive validation invocation' property
            // of extension testlets.
            Enumeration listExtensions4 = crl.listExtensions();
            while(listExtensions4.hasMoreElements()) {
                V3Extension ext = (V3Extension)listExtensions4.nextElement();
                CRLTestlet testlet =
                    (CRLTestlet)crlTestlets.get(ext.getObjectID().getID());
                if(testlet != null) {
                    testlet.reset(ds);
                }
            }
        }

        // And now for the entry testlets.
        try {
            // A new data set keeps values stored by the CRL-level testlets out of the entry
            // testlets' view.
            ds = new TestletDataSet();
        }
        catch(ClassNotFoundException e) {
            throw new ExtensionException("Could not create testlet data set.");
        }
        // Every registered entry testlet gets init with the CRL once per OID it is registered
        // under, whether or not any entry carries that extension. The shared null entry testlet
        // therefore gets init three times.
        Enumeration keys = crlEntryTestlets.keys();
        while(keys.hasMoreElements()) {
            CRLEntryTestlet testlet =
                (CRLEntryTestlet)crlEntryTestlets.get(keys.nextElement());
            testlet.init(crl, ds);
        }

        // Each revoked entry gets its own notify, validate and reset passes, and all entries share
        // the single data set created above.
        Enumeration revoked = crl.listCertificates();
        while(revoked.hasMoreElements()) {
            RevokedCertificate entry = (RevokedCertificate)revoked.nextElement();

            Enumeration listExtensions1 = entry.listExtensions();
            // An entry without extensions returns null here and is skipped.
            if(listExtensions1 != null) {
                while(listExtensions1.hasMoreElements()) {
                    V3Extension ext = (V3Extension)listExtensions1.nextElement();
                    CRLEntryTestlet testlet =
                        (CRLEntryTestlet)crlEntryTestlets.get(ext.getObjectID().getID());
                    if(testlet != null) {
                        testlet.notify(ext, ds);
                    }
                    else if(ext.isCritical()) {
                        // As for the CRL's own extensions: an unknown critical entry extension
                        // rejects the CRL, an unknown non-critical one is ignored.
                        throw new ExtensionException("Unable to find testlet for critical extension " +
                                                     ext.getObjectID().getID());
                    }
                }

                Enumeration listExtensions2 = entry.listExtensions();
                while(listExtensions2.hasMoreElements()) {
                    V3Extension ext = (V3Extension)listExtensions2.nextElement();
                    CRLEntryTestlet testlet =
                        (CRLEntryTestlet)crlEntryTestlets.get(ext.getObjectID().getID());
                    if(testlet != null) {
                        // validate runs once per matching extension occurrence, so a testlet
                        // registered for two OIDs that both appear on one entry validates that
                        // entry twice.
                        testlet.validate(entry, ds);
                    }
                }

                // necessary for the 'successive validation invocation' property
                // of extension testlets.
                Enumeration listExtensions3 = entry.listExtensions();
                while(listExtensions3.hasMoreElements()) {
                    V3Extension ext = (V3Extension)listExtensions3.nextElement();
                    CRLEntryTestlet testlet =
                        (CRLEntryTestlet)crlEntryTestlets.get(ext.getObjectID().getID());
                    if(testlet != null) {
                        testlet.reset(ds);
                    }
                }

            } // if listExtensions1

        } // while revoked.hasMoreElements()

    } // public void validate(X509CRL crl, X509Certificate cert)


    /**
     * Checks each certificate's extensions in the context of the whole chain. Chain testlets such
     * as NameConstraintsCertTestlet and OldBasicConstraintsCertTestlet find each certificate by
     * equals inside the array given to init. The same array is therefore used for init and for the
     * per-certificate passes.
     */
    public void validate(X509Certificate[] certs)
        throws ExtensionException {
        TestletDataSet ds = null;
        try {
            ds = new TestletDataSet();
        }
        catch(ClassNotFoundException e) {
            // shouldn't ever get here
            throw new ExtensionException("Could not initialize TestletDataSet.");
        }

        // Every certificate testlet gets init with the full chain before any extension is read,
        // including testlets whose extension appears on no certificate. For example,
        // KeyUsageCertTestlet records the last array element here as its trust anchor.
        for(Enumeration keys = certTestlets.keys();
            keys.hasMoreElements(); ) {
            CertTestlet testlet = (CertTestlet)certTestlets.get(keys.nextElement());
            testlet.init(certs, ds);
        }
        // Certificates are handled in array order. For each one, all matching testlets are
        // notified before any of them validates, and they are reset before the next certificate is
        // handled.
        for(int i = 0; i < certs.length; i ++) {
            for(Enumeration listExtensions = certs[i].listExtensions();
                listExtensions != null && listExtensions.hasMoreElements(); ) {
                V3Extension ext = (V3Extension)listExtensions.nextElement();
                CertTestlet testlet =
                    (CertTestlet)certTestlets.get(ext.getObjectID().getID());
                if(testlet != null) {
                    testlet.notify(ext, ds);
                }
                else if(ext.isCritical()) {
                    // This message reports the OID's name, whereas the CRL checks report getID().
                    throw new ExtensionException("Unable to find testlet for critical extension " +
                                                 ext.getObjectID().getName());
                }
            }
            for(Enumeration listExtensions = certs[i].listExtensions();
                listExtensions != null && listExtensions.hasMoreElements(); ) {
                V3Extension ext = (V3Extension)listExtensions.nextElement();
                CertTestlet testlet =
                    (CertTestlet)certTestlets.get(ext.getObjectID().getID());
                if(testlet != null) {
                    // A testlet matched twice on one certificate validates it twice, both times
                    // with the state left by its last notify.
                    testlet.validate(certs[i], ds);
                }
                else if(ext.isCritical()) {
                    throw new ExtensionException("Unable to find testlet for critical extension " +
                                                 ext.getObjectID().getName());
                }
            }

            // necessary for the 'successive validation invocation' property
            // of extension testlets.
            for(Enumeration listExtensions = certs[i].listExtensions();
                    listExtensions != null && listExtensions.hasMoreElements(); ) {
                V3Extension ext = (V3Extension)listExtensions.nextElement();
                CertTestlet testlet =
                    (CertTestlet)certTestlets.get(ext.getObjectID().getID());
                if(testlet != null) {
                    testlet.reset(ds);
                }
                else if(ext.isCritical()) {
                    throw new ExtensionException("Unable to find testlet for critical extension " +
                                                 ext.getObjectID().getName());
                }
            }

        } // for(int i = 0; i < certs.length; i ++)

    } // validate(X509Certificate[] certs)


    /**
     * Each overload keys its table by oid.getID(), the same key the validate methods look up from
     * getObjectID().getID().
     */
    public void addTestlet(CRLEntryTestlet testlet, ObjectID oid) {
        crlEntryTestlets.put(oid.getID(), testlet);
    }

    public void addTestlet(CRLTestlet testlet, ObjectID oid) {
        crlTestlets.put(oid.getID(), testlet);
    }

    public void addTestlet(CertTestlet testlet, ObjectID oid) {
        certTestlets.put(oid.getID(), testlet);
    }

    /**
     * OID string to CRLEntryTestlet; written by addTestlet and read only by the CRL overload of
     * validate.
     */
    private Hashtable crlEntryTestlets;
    private Hashtable crlTestlets;
    private Hashtable certTestlets;
    private ValidationInfo validationInfo;

    /**
     * vi must not be null and is checked before anything is built. The tables must be created
     * before registerTestlets runs, because every addTestlet call writes into them.
     */
    public ExtensionTester(ValidationInfo vi) {
        if(vi == null) {
            throw new NullPointerException();
        }
        this.validationInfo = vi;
        certTestlets = new Hashtable();
        crlTestlets = new Hashtable();
        crlEntryTestlets = new Hashtable();

        registerTestlets(vi);
    } // ExtensionTester()

} // class ExtensionTester
