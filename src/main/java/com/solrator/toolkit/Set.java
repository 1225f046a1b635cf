package com.solrator.toolkit;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A set of objects of one class, kept in the order they were added. An object equal to one
 * already held is not added again.
 */
public class Set {

    private Class elementClass;
    private Vector elements = new Vector();

    public Set(Class elementClass) {
        this.elementClass = elementClass;
    }

    /**
     * @exception IllegalArgumentException if the object is not of the set's class.
     */
    public void addElement(Object element) {
        if (!elementClass.isInstance(element)) {
            throw new IllegalArgumentException("Not a " + elementClass.getName() + ": " + element);
        }
        if (!elements.contains(element)) {
            elements.addElement(element);
        }
    }

    public Enumeration elements() {
        return elements.elements();
    }
}
