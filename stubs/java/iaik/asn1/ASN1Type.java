/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1;

/** Marks a type that has an ASN.1 form. */
public interface ASN1Type {
}
