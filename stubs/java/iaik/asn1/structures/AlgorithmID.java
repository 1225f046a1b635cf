/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1.structures;

/** An algorithm identifier; the project only names the type. */
public class AlgorithmID {
}
