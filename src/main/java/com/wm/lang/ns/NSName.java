package com.wm.lang.ns;

import java.io.Serializable;

/**
 * The name of a namespace node: folders joined by '.', and ':' before the
 * name of a node inside a folder, e.g. "folder.sub:node".
 */
public class NSName implements Serializable {
   private String fullName;

   private NSName(String fullName) {
      this.fullName = fullName;
   }

   /** A name for the text; null for null. */
   public static NSName create(String fullName) {
      return fullName == null ? null : new NSName(fullName);
   }

   public String getFullName() {
      return fullName;
   }

   /** The last part of the name, after the last ':' or else the last '.'. */
   public String getNodeName() {
      int i = fullName.lastIndexOf(':');
      return fullName.substring((i < 0 ? fullName.lastIndexOf('.') : i) + 1);
   }

   public boolean equals(Object o) {
      return o instanceof NSName && ((NSName) o).fullName.equals(fullName);
   }

   public int hashCode() {
      return fullName.hashCode();
   }

   public String toString() {
      return fullName;
   }
}
