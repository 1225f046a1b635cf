package com.wm.lang.ns;

/**
 * The package that holds a node, equal by its name.
 */
public class NSPackage {
   private String name;

   public NSPackage(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public boolean equals(Object o) {
      return o instanceof NSPackage && ((NSPackage) o).name.equals(name);
   }

   public int hashCode() {
      return name.hashCode();
   }

   public String toString() {
      return name;
   }
}
