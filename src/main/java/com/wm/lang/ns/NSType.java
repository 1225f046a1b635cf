package com.wm.lang.ns;

import java.io.Serializable;

/**
 * The kind of a namespace node, equal by its name.
 */
public class NSType implements Serializable {
   private String name;

   private NSType(String name) {
      this.name = name;
   }

   /** A type for the name; null for null. */
   public static NSType create(String name) {
      return name == null ? null : new NSType(name);
   }

   public boolean equals(Object o) {
      return o instanceof NSType && ((NSType) o).name.equals(name);
   }

   public int hashCode() {
      return name.hashCode();
   }

   public String toString() {
      return name;
   }
}
