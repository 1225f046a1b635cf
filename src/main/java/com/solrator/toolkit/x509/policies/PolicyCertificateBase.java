package com.solrator.toolkit.x509.policies;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.Name;
import iaik.x509.V3Extension;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.X509Extensions;
import iaik.x509.extensions.AuthorityKeyIdentifier;

import java.util.Date;

/**
 * This is an abstract class representing a policy certificate held as an ASN.1 type.
 * Concrete extensions provide the data and attributes of the certificate.
 */

abstract class PolicyCertificateBase implements ASN1Type{

    /** returns an ASN.1 object representing this certificate */
    public abstract ASN1Object toASN1Object()throws CodingException;

    /** decodes an ASN.1 object and populates this certificate with its values */
    public abstract void decode(ASN1Object value)throws CodingException;

    /** returns an array of bytes representing the encoded value of this certificate */
    abstract byte[] getEncodedValue();

    /** returns AlgorithmID of the signature of this certificate */
    abstract AlgorithmID getSignatureAlgorithm();

    /** returns the key identifier bytes */
    abstract byte[] getKeyIdentifier();

    /** returns an AuthorityKeyIdentifier as of X509 standard */
    AuthorityKeyIdentifier getAuthorityKeyIdentifier(){

        // Returns null when there are no extensions, no such extension, one of another type, or
        // its initialisation fails.
        X509Extensions extensions = this.getExtensions();
        if (extensions == null){return null;}

        AuthorityKeyIdentifier authorityKeyIdentifier = null;

        try{
            V3Extension v3Extension = extensions.getExtension(AuthorityKeyIdentifier.oid);

            if (v3Extension == null){return null;}
            if (v3Extension instanceof AuthorityKeyIdentifier) authorityKeyIdentifier =
                (AuthorityKeyIdentifier)v3Extension;
        }
        catch (X509ExtensionInitException eie){}
        return authorityKeyIdentifier;
    }


    /** returns an X509Extensions Object */
    abstract X509Extensions getExtensions();

    /** returns the date of validity beginning as a Date Object */
    abstract Date getNotBefore();

    /** returns the date of expiration as a Date Object */
    abstract Date getNotAfter();

    /** returns the X509Name of the caIssuer of this certificate */
    abstract Name getIssuerName();

    /** returns the X509Name of the caSubject of this certificate */
    abstract Name getSubjectName();

    /** returns an Attribute given its OID */
    abstract Attribute getAttribute(String oid)throws CodingException;

    /** returns the values of the attribute with OID oidEntrust77Arc0 */
    ASN1Object[] getSequenceValues()throws CodingException{

        // Values come from the attribute with OID oidEntrust77Arc0.
        return getAttribute(oidEntrust77Arc0).getValue();
    }

    /** returns the attribute with OID oidEntrustArc20 */
    Attribute getOidArc20Attribute()throws CodingException{

        return(getAttribute(oidEntrustArc20));
    }

    /** returns the attribute with OID oidEntrust77Arc5 */
    Attribute getOid77Arc5Attribute()throws CodingException{

        return(getAttribute(oidEntrust77Arc5));
    }

    /** returns Attribute of policy map */
    Attribute getOidArc0Attribute()throws CodingException{

        return(getAttribute(oidEntrustArc0));
    }

    /** returns sequence which is the policy map */
    SEQUENCE getPolicyMapSequence() throws CodingException{

        // Takes component 1 of the first value; component 0 is the optional header read by
        // getHeaderLength.
        return (SEQUENCE)this.getOidArc0Attribute().getValue()[0].getComponentAt(1);
    }

    /** returns expected length of the header containing policy map lengths
     * if the first component of the policy cert is present or -1 */
    int getHeaderLength() throws CodingException{

        // -1 means the header component is absent.
        int length = -1;

        ASN1Object[] values = this.getOidArc0Attribute().getValue();
        byte[] spaceAllocationBits = null;
        // The header exists only when the first value has exactly two components and the first is
        // context-specific.
        if (values[0].countComponents() == 2){

            ASN1Object testObject = values[0].getComponentAt(0);

            if (testObject.isA(ASN.CON_SPEC)){

                spaceAllocationBits = (byte[])testObject.getValue();
            }
        }
        if (spaceAllocationBits != null){
            // The first byte is read unsigned and one is added; e.g. 0x05 gives 6 and 0xFF gives
            // 256, never a negative length.
            length = 1 + (spaceAllocationBits[0] & 0xFF);
        }
        return length;
    }

    /** returns sequence which is nth sequence within this certificate */
    abstract SEQUENCE getSequenceAt(int nth) throws CodingException;

    /** returns this certificate's display name */
    abstract String getDisplayName();

    /** returns the bytes of the encoded certificate */
    abstract byte[] getEncodedData();

    //constants for oids in the attribute certificates

    static final String oidEntrust = new String("1.2.840.113533.7.68");
    /**
     * new String makes distinct instances, so compare these OIDs with equals, never ==.
     */
    static final String oidEntrust77 = new String("1.2.840.113533.7.77");

    static final String oidEntrust77Arc24 = new String(oidEntrust77 + ".24");
    static final String oidEntrust77Arc23 = new String(oidEntrust77 + ".23");
    static final String oidEntrust77Arc22 = new String(oidEntrust77 + ".22");
    static final String oidEntrust77Arc21 = new String(oidEntrust77 + ".21");
    static final String oidEntrust77Arc20 = new String(oidEntrust77 + ".20");
    static final String oidEntrust77Arc19 = new String(oidEntrust77 + ".19");
    static final String oidEntrust77Arc18 = new String(oidEntrust77 + ".18");
    static final String oidEntrust77Arc17 = new String(oidEntrust77 + ".17");
    static final String oidEntrust77Arc16 = new String(oidEntrust77 + ".16");
    static final String oidEntrust77Arc15 = new String(oidEntrust77 + ".15");
    static final String oidEntrust77Arc14 = new String(oidEntrust77 + ".14");
    static final String oidEntrust77Arc13 = new String(oidEntrust77 + ".13");
    static final String oidEntrust77Arc12 = new String(oidEntrust77 + ".12");
    static final String oidEntrust77Arc11 = new String(oidEntrust77 + ".11");
    static final String oidEntrust77Arc10 = new String(oidEntrust77 + ".10");
    static final String oidEntrust77Arc9 = new String(oidEntrust77 + ".9");
    static final String oidEntrust77Arc8 = new String(oidEntrust77 + ".8");
    static final String oidEntrust77Arc7 = new String(oidEntrust77 + ".7");
    static final String oidEntrust77Arc6 = new String(oidEntrust77 + ".6");
    static final String oidEntrust77Arc5 = new String(oidEntrust77 + ".5");
    static final String oidEntrust77Arc4 = new String(oidEntrust77 + ".4");
    static final String oidEntrust77Arc3 = new String(oidEntrust77 + ".3");
    /**
     * There is no dot before the 2, so the value ends in 7.772 and is not a child arc of
     * oidEntrust77.
     */
    static final String oidEntrust77Alt2 = new String(oidEntrust77 + "2");
    static final String oidEntrust77Arc1 = new String(oidEntrust77 + ".1");
    /**
     * Each arc constant appends ".n" to its base; e.g. oidEntrust77 plus ".0".
     */
    static final String oidEntrust77Arc0 = new String(oidEntrust77 + ".0");

    static final String oidEntrustArc30 = new String(oidEntrust + ".30");
    static final String oidEntrustArc29 = new String(oidEntrust + ".29");
    static final String oidEntrustArc28 = new String(oidEntrust + ".28");
    static final String oidEntrustArc27 = new String(oidEntrust + ".27");
    static final String oidEntrustArc26 = new String(oidEntrust + ".26");
    static final String oidEntrustArc25 = new String(oidEntrust + ".25");
    static final String oidEntrustArc24 = new String(oidEntrust + ".24");
    static final String oidEntrustArc23 = new String(oidEntrust + ".23");
    static final String oidEntrustArc22 = new String(oidEntrust + ".22");
    static final String oidEntrustArc21 = new String(oidEntrust + ".21");
    static final String oidEntrustArc20 = new String(oidEntrust + ".20");
    static final String oidEntrustArc19 = new String(oidEntrust + ".19");
    static final String oidEntrustArc18 = new String(oidEntrust + ".18");
    static final String oidEntrustArc17 = new String(oidEntrust + ".17");
    static final String oidEntrustArc16 = new String(oidEntrust + ".16");
    static final String oidEntrustArc15 = new String(oidEntrust + ".15");
    static final String oidEntrustArc14 = new String(oidEntrust + ".14");
    static final String oidEntrustArc13 = new String(oidEntrust + ".13");
    static final String oidEntrustArc12 = new String(oidEntrust + ".12");
    static final String oidEntrustArc11 = new String(oidEntrust + ".11");
    static final String oidEntrustArc10 = new String(oidEntrust + ".10");
    static final String oidEntrustArc9 = new String(oidEntrust + ".9");
    static final String oidEntrustArc8 = new String(oidEntrust + ".8");
    static final String oidEntrustArc7 = new String(oidEntrust + ".7");
    static final String oidEntrustArc6 = new String(oidEntrust + ".6");
    static final String oidEntrustArc5 = new String(oidEntrust + ".5");
    static final String oidEntrustArc4 = new String(oidEntrust + ".4");
    static final String oidEntrustArc3 = new String(oidEntrust + ".3");
    static final String oidEntrustArc2 = new String(oidEntrust + ".2");
    static final String oidEntrustArc1 = new String(oidEntrust + ".1");
    static final String oidEntrustArc0 = new String(oidEntrust + ".0");

    /**
     * Also distinct instances; compare with equals.
     */
    static final String entrustPolicyCertificateName = new String("entrustPolicyCertificate");
    static final String attributeCertificateName = new String("attributeCertificate");
}
