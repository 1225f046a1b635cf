/*
 * Enforces a NameConstraints extension from one chain certificate on every certificate placed
 * after it in the chain array. init keeps the chain, notify copies out the permitted and excluded
 * subtrees, validate finds the certificate and tests each later one, and reset clears the
 * subtrees. isWithinSubtree decides membership per name type by reading the subject DN and the
 * subjectAltName extension. It leans on small helpers for e-mail, URI host and directory-name
 * matching.
 */
package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.exceptions.ExtensionException;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralSubtree;
import iaik.asn1.structures.Name;
import iaik.x509.V3Extension;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.NameConstraints;
import iaik.x509.extensions.SubjectAltName;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;

public class NameConstraintsCertTestlet implements CertTestlet {


    /**
     * Null after reset; validate treats null and empty arrays the same and then skips that check.
     */
    private GeneralSubtree[] excludedSubtrees;
    private GeneralSubtree[] permittedSubtrees;
    /**
     * The array given to init; validate searches it with equals for the certificate being checked.
     */
    private X509Certificate[] chain;

    /**
     * Returns true when the RFC 822 name test lies within the constraint. A constraint containing
     * '@' names a single mailbox and must equal test exactly. Any other constraint is a host or
     * domain, compared with the part of test after its first '@'.
     */
    private boolean matchesEmailConstraint(String constraint, String test)
        throws ExtensionException {

        if(constraint.indexOf('@') >= 0) {
            return constraint.equals(test);
        }

        int index = test.indexOf('@');
        if(index < 0) {
            // Reached only for host or domain constraints. A test string without '@' is rejected
            // as malformed rather than treated as a non-match.
            throw new ExtensionException("Invalid format for RFC822Name");
        }

        String domain = test.substring(index + 1);
        if(constraint.charAt(0) == '.') {
            int matchIndex = domain.indexOf(constraint);
            if(matchIndex < 0) {
                return false;
            }
            if(matchIndex != (domain.length() - constraint.length())) {
                return false;
            }

            return true;
        }
        else {
            return constraint.equals(domain);
        }
    }

    // extracts the host from a URI
    private String extractUriHost(String url)
        throws ExtensionException {
        int doubleSlashIndex = url.indexOf("//");
        if(doubleSlashIndex < 0) {
            throw new ExtensionException("Invalid URI format.");
        }

        // A '//' as the last two characters leaves no host, so it is rejected like a missing '//'.
        if(doubleSlashIndex >= (url.length() - 2)) {
            throw new ExtensionException("Invalid URI format.");
        }

        String all = url.substring(doubleSlashIndex + 2);
        int slashIndex = all.indexOf("/");
        if(slashIndex < 0) {
            // the URI has no path, so everything after the "//" is the host.
            return all;
        }
        return all.substring(0, slashIndex);
    }

    // a directory name lies within the base if the base is a leading
    // sequence of its RDNs.
    private boolean isWithinDirectoryName(String base, String name) {
        if(!name.startsWith(base)) {
            return false;
        }
        // The check on the character after the prefix keeps 'C=AT,O=XY' out of base 'C=AT,O=X',
        // while 'C=AT,O=X,CN=Y' and the base itself match. Both sides are compared as toString
        // output, so they only match when rendered with the same RDN order and spacing.
        return name.length() == base.length() || name.charAt(base.length()) == ',';
    }

    /**
     * Returns whether cert falls inside the subtree, branching on the type of the subtree's base
     * name. A subjectAltName that fails to initialise counts as no match. Malformed names or an
     * unhandled type raise ExtensionException.
     */
    private boolean isWithinSubtree(GeneralSubtree subtree, X509Certificate cert)
        throws ExtensionException {
        GeneralName generalName = subtree.getBase();
        if(generalName.getType() == GeneralName.directoryName) {
            String base = generalName.getName().toString();
            // Directory names are tried against the subject DN first, then against each
            // directoryName entry in subjectAltName.
            if(isWithinDirectoryName(base, cert.getSubjectDN().toString())) {
                return true;
            }
            SubjectAltName san = new SubjectAltName();
            try {
                SubjectAltName subjectAltName = (SubjectAltName)cert.getExtension(san.getObjectID());
                if(subjectAltName == null) {
                    return false;
                }

                for(Enumeration altNames = subjectAltName.getGeneralNames().getNames();
                    altNames.hasMoreElements(); ) {
                    GeneralName altName = (GeneralName)altNames.nextElement();
                    if(altName.getType() == GeneralName.directoryName) {
                        if(isWithinDirectoryName(base, altName.getName().toString())) {
                            return true;
                        }
                    }
                }

            }
            catch(X509ExtensionInitException eiee) {
                return false;
            }
            return false;
        }
        else if(generalName.getType() == GeneralName.dNSName) {
            String base = (String)subtree.getBase().getName();
            SubjectAltName san = new SubjectAltName();
            try {
                SubjectAltName subjectAltName = (SubjectAltName)cert.getExtension(san.getObjectID());
                if(subjectAltName == null) {
                    return false;
                }

                Enumeration altNames = subjectAltName.getGeneralNames().getNames();
                while(altNames.hasMoreElements()) {
                    GeneralName altName = (GeneralName)altNames.nextElement();
                    if(altName.getType() == GeneralName.dNSName) {
                        String altNameString = (String)altName.getName();
                        int matchIndex = altNameString.indexOf(base);
                        if(matchIndex >= 0 && matchIndex == (altNameString.length() - base.length())) {
                            if(matchIndex == 0) {
                                return true;
                            }
                            else {
                                if(altNameString.charAt(matchIndex - 1) == '.') {
                                    return true;
                                }
                            }
                        }
                    } // if


                } // while

            }
            catch(X509ExtensionInitException eiee) {
                return false;
            }
            return false;
        }
        else if(generalName.getType() == GeneralName.iPAddress) {
            // The constraint holds an address followed by a mask of the same length.
            byte[] base = null;
            try {
                // ISO-8859-1 turns each char of the name string into one byte. Two spellings of
                // the charset are tried before falling back to the platform default encoding.
                base = ((String)generalName.getName()).getBytes("iso_8859-1");
            }
            catch(UnsupportedEncodingException use) {
                try {
                    base = ((String)generalName.getName()).getBytes("iso8859-1");
                }
                catch(UnsupportedEncodingException use2) {
                    base = ((String)generalName.getName()).getBytes();
                }
            }
            SubjectAltName san = new SubjectAltName();
            try {
                SubjectAltName subjectAltName = (SubjectAltName)cert.getExtension(san.getObjectID());
                if(subjectAltName == null) {
                    return false;
                }

                Enumeration altNames = subjectAltName.getGeneralNames().getNames();
                while(altNames.hasMoreElements()) {
                    GeneralName altName = (GeneralName)altNames.nextElement();
                    if(altName.getType() == GeneralName.iPAddress) {
                        byte[] altNameBytes = null;
                        try {
                            altNameBytes = ((String)altName.getName()).getBytes("iso_8859-1");
                        }
                        catch(UnsupportedEncodingException use) {
                            try {
                                altNameBytes = ((String)altName.getName()).getBytes("iso8859-1");
                            }
                            catch(UnsupportedEncodingException use2) {
                                altNameBytes = ((String)altName.getName()).getBytes();
                            }
                        }

                        // The base holds the address and then the mask, so it must be exactly
                        // twice as long as the alt address; 4 address bytes need an 8-byte base.
                        // Any other pairing throws instead of being skipped.
                        if((altNameBytes.length * 2) != base.length) {
                            throw new ExtensionException("Invalid IP address format.");
                        }

                        boolean ret = true;
                        for(int i = 0; i < (altNameBytes.length); i ++) {
                            if((altNameBytes[i] & base[i + altNameBytes.length]) != base[i]) {
                                ret = false;
                            }
                        }

                        if(ret == true) {
                            return true;
                        }
                    } // if


                } // while

            }
            catch(X509ExtensionInitException eiee) {
                return false;
            }

            return false;
        }
        else if(generalName.getType() == GeneralName.rfc822Name) {
            // E-mail constraints are checked against the rfc822Name entries of subjectAltName when
            // that extension is present. The subject's emailAddress attribute is consulted only
            // when the extension is absent or fails to initialise.
            String base = (String)subtree.getBase().getName();
            SubjectAltName san = null;
            try {
                san = (SubjectAltName)cert.getExtension(SubjectAltName.oid);
            }
            catch(X509ExtensionInitException eiee) {
                san = null;
            }
            if(san != null) {
                Enumeration altNames = san.getGeneralNames().getNames();
                while(altNames.hasMoreElements()) {
                    GeneralName altName = (GeneralName)altNames.nextElement();
                    if(altName.getType() == GeneralName.rfc822Name) {
                        String altNameString = (String)altName.getName();
                        if(matchesEmailConstraint(base, altNameString)) {
                            return true;
                        }
                    } // if

                } // while
                return false;
            }
            else {
                Name name = (Name)cert.getSubjectDN();
                String subjectNameValue = (String)name.getRDNValue(ObjectID.emailAddress);
                // A subject without an emailAddress holds no e-mail name within the base.
                if(subjectNameValue != null && matchesEmailConstraint(base, subjectNameValue)) {
                    return true;
                }
                return false;
            }
        }
        else if(generalName.getType() == GeneralName.uniformResourceIdentifier) {
            SubjectAltName san = null;
            try {
                san = (SubjectAltName)cert.getExtension(SubjectAltName.oid);
            }
            catch(X509ExtensionInitException eiee) {
                san = null;
            }
            if(san != null) {
                Enumeration altNames = san.getGeneralNames().getNames();
                String base = (String)generalName.getName();
                while(altNames.hasMoreElements()) {
                    GeneralName altName = (GeneralName)altNames.nextElement();
                    if(altName.getType() == GeneralName.uniformResourceIdentifier) {
                        String altNameString = (String)altName.getName();
                        // The URI must hold the host specified in the base -
                        // the host is the value between the "://" and the next
                        // occurrence of '/'.
                        String host = extractUriHost(altNameString);
                        if(base.charAt(0) == '.') {
                            // a leading '.' matches any host ending in that domain,
                            // but not the domain itself.
                            int matchIndex = host.indexOf(base);
                            if(matchIndex > 0) {
                                if(matchIndex == (host.length() - base.length())) {
                                    return true;
                                }
                            }
                        }
                        else {
                            // Without a leading '.', only an identical host string matches.
                            if(host.equals(base)) {
                                return true;
                            }
                        }
                    } // if

                } // while
                return false;
            }
            else {
                // no subject alternative name to check.
                return false;
            }
        }
        else {
            // should never get here.
            throw new ExtensionException("Unrecognized GeneralName type in NameConstraints.");
        }
    } // isWithinSubtree


    /**
     * Clears both subtree arrays so that a later certificate without NameConstraints is not
     * checked against these. chain is kept until the next init.
     */
    public void reset(TestletDataSet ds) {
        this.permittedSubtrees = null;
        this.excludedSubtrees = null;
    }


    /**
     * Applies the constraints notified for cert to the certificates after it in chain, so cert
     * must be an element of the array given to init.
     */
    public void validate(X509Certificate cert, TestletDataSet ds)
        throws ExtensionException {
        int curr = 0;
        for(; !chain[curr].equals(cert) && curr < chain.length; curr ++) {
            ;
        }

        // Nothing to check when the cert is the last one in the chain.
        if(curr >= (chain.length - 1)) {
            return;
        }

        // Permitted subtrees are grouped by name type: every following certificate must lie
        // within at least one permitted subtree of each type listed.
        if(permittedSubtrees != null && permittedSubtrees.length > 0) {
            // The outer loop only picks a name type, and a type is rechecked once per subtree of
            // that type with the same result each time. With permitted dNSName '.a', dNSName '.b'
            // and rfc822Name 'x', each later certificate must match '.a' or '.b', and must also
            // match 'x'.
            for(int j = 0; j < permittedSubtrees.length; j ++) {
                GeneralSubtree subtree = permittedSubtrees[j];
                for(int i = curr + 1; i < chain.length; i ++) {
                    // every following certificate in the chain must lie
                    // within a permitted subtree of this subtree's type.
                    boolean ret = false;
                    for(int k = 0; k < permittedSubtrees.length; k ++) {
                        if(permittedSubtrees[k].getBase().getType() == subtree.getBase().getType()) {
                            // An ExtensionException from a malformed name propagates at once and
                            // aborts validation, even when another subtree of the same type would
                            // have matched.
                            ret |= isWithinSubtree(permittedSubtrees[k], chain[i]);
                        }
                    }
                    if(ret == false) {
                        throw new ExtensionException("Certificate in chain is not " +
                                                     "in permitted subtrees.");
                    }
                } // for
            } // for
        }

        // With no excluded subtrees, the permitted check alone decides.
        if(excludedSubtrees == null || excludedSubtrees.length <= 0) {
            return;
        }
        for(int j = 0; j < excludedSubtrees.length; j ++) {
            GeneralSubtree subtree = excludedSubtrees[j];
            for(int i = curr + 1; i < chain.length; i ++) {
                // Excluded subtrees are not grouped by type: a later certificate inside any single
                // one fails.
                if(isWithinSubtree(subtree, chain[i]) == true) {
                    throw new ExtensionException("Certificate is in excluded subtree.");
                }
            }
        }
    } // validate()


    /**
     * A second notify before reset replaces both arrays rather than merging them.
     */
    public void notify(V3Extension ext, TestletDataSet ds) {
        NameConstraints constraints = (NameConstraints)ext;
        this.permittedSubtrees = constraints.getPermittedSubtrees();
        this.excludedSubtrees = constraints.getExcludedSubtrees();
    } // notify()


    /**
     * Keeps a reference to the caller's array, so validate sees the array's contents as they stand
     * when it runs.
     */
    public void init(X509Certificate[] chain, TestletDataSet ds) {
        this.chain = chain;
    } // init()


} // class NameConstraintsCertTestlet
