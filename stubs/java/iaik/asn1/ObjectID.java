/* Stand-in for the iaik crypto library (iaik.*): holds only the members this project calls. */
package iaik.asn1;

/** An object identifier in dotted form, with an optional name. */
public class ObjectID {

    public static final ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1", "emailAddress");

    private String id;
    private String name;

    public ObjectID(String id) {
        this(id, id);
    }

    public ObjectID(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof ObjectID && id.equals(((ObjectID)o).id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
