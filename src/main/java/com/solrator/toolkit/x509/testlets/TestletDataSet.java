package com.solrator.toolkit.x509.testlets;

import com.solrator.toolkit.Set;

import iaik.asn1.ObjectID;

import java.util.Enumeration;

/**
 * Contains a set of <code>TestletData</code> objects.
 *
 */
public class TestletDataSet extends Set {

  /**
   * Returns the <code>TestletData</code> object of this set associated with the specified <code>ObjectID</code>, if any.
   */
  public TestletData getTestletData(ObjectID objectID) {
    // Linear scan that returns the first element whose ObjectID matches. It returns null when
    // nothing matches or the set is empty.
    Enumeration enu = elements();
    while (enu.hasMoreElements()) {
      TestletData testletData = (TestletData) enu.nextElement();
      if (testletData.getObjectID().equals(objectID)) {
        return testletData;
      }
    }
    return null;
  }

  /**
   * Constructs an empty <code>TestletDataSet</code>.
   */
  public TestletDataSet() throws ClassNotFoundException {
    // Passes the element class to the base Set. A ClassNotFoundException from the lookup reaches
    // the caller.
    super(Class.forName("com.solrator.toolkit.x509.testlets.TestletData"));
  }

}
