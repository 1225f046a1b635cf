package com.solrator.toolkit.asn1.structures;

import iaik.asn1.ASN1Type;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;

import java.util.Enumeration;

/**
 * The name of a distribution point: a full name (GeneralNames) or a name relative to the CRL
 * issuer (a one-RDN Name).
 */
public class DistributionPointName {

    private ASN1Type name;

    public DistributionPointName(ASN1Type name) {
        this.name = name;
    }

    /**
     * The first directory name of a full name, or the CRL issuer's name followed by the relative
     * name; null when there is no directory name or, for a relative name, no CRL issuer.
     */
    public Name getDirectoryName(Name crlIssuer) {
        if (name instanceof GeneralNames) {
            for (Enumeration e = ((GeneralNames)name).getNames(); e.hasMoreElements(); ) {
                GeneralName gn = (GeneralName)e.nextElement();
                if (gn.getType() == GeneralName.directoryName) {
                    return (Name)gn.getName();
                }
            }
        } else if (name instanceof Name && crlIssuer != null) {
            return new Name(crlIssuer.toString() + "," + name.toString());
        }
        return null;
    }
}
