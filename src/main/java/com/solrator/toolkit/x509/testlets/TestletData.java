package com.solrator.toolkit.x509.testlets;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

/**
* Contains a <code>V3Extension</code> object and its <code>ObjectID</code>.
*
*/
public class TestletData {

  V3Extension extension;
  ObjectID objectID;

  /**
  * Compares two objects for equality.
  * @param object object to be compared with this object.
  * @return true when the specified object is an object of type
  *         <code>TestletData</code> and contains the same
  *         <code>ObjectID</code> as this object, false otherwise.
  */
  final public boolean equals(Object object) {
    // Equality depends only on the ObjectID. Two objects holding different extensions are still
    // equal if their ObjectIDs match.
    if (object instanceof TestletData) {
      // objectID must be non-null, or this throws.
      return objectID.equals(((TestletData) object).objectID);
    }
    return false;
  }

  /**
  * Returns the extension object.
  * @return the extension object as set.  If no extension has been set, the
  *         <code>null</code> reference is returned.
  */
  final public V3Extension getExtension() {
    return extension;
  }

  /**
  * Sets the extension object.  If the set <code>V3Extension</code> does not
  * contain the same <code>ObjectID</code> as this object, then an
  * <code>IllegalArgumentException</code> is thrown.
  * @param v3e the extension object to be set.  The object to be set can be
  *            specified as the <code>null</code> reference.
  * @return the previous extension object.  If no extension was previously
  *         set, the <code>null</code> reference is returned.
  * @see #getExtension
  */
  final public V3Extension setExtension(V3Extension v3e) throws IllegalArgumentException {
    // Null is always accepted and clears the extension. A non-null extension must carry this
    // object's ObjectID.
    if (v3e != null && !objectID.equals(v3e.getObjectID())) {
      throw new IllegalArgumentException("object id mismatch");
    }
    // The old value is kept before overwriting, so callers can tell whether something was
    // replaced.
    V3Extension oldV3e = extension;
    extension = v3e;
    return oldV3e;
  }

  /**
  * Returns the <code>ObjectID</code> of the extension object.
  * @return the <code>ObjectID</code> of the extension object.
  */
  final public ObjectID getObjectID() {
    return objectID;
  }

  /**
  * Constructs an empty <code>TestletData</code> object with the specified
  * <code>ObjectID</code>.
  */
  public TestletData(ObjectID objectID) {
    // The ObjectID is fixed after construction. There is no setter, so the ID that setExtension
    // checks against never changes.
    this.objectID = objectID;
  }

}
