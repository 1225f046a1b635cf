/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1;

/** The ASN.1 support class; the provider only loads it by name before registering extensions. */
public class ASN1 {
}
