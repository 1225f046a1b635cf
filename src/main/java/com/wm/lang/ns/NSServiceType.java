package com.wm.lang.ns;

/**
 * The type and subtype of a service, equal when both match. The type "spec"
 * marks a specification, which describes a signature and cannot run.
 */
public class NSServiceType {
   private String type;
   private String subtype;

   private NSServiceType(String type, String subtype) {
      this.type = type;
      this.subtype = subtype;
   }

   public static NSServiceType create(String type, String subtype) {
      return new NSServiceType(type, subtype);
   }

   public boolean isSpecService() {
      return "spec".equals(type);
   }

   public boolean equals(Object o) {
      return o instanceof NSServiceType && String.valueOf(type).equals(String.valueOf(((NSServiceType) o).type))
            && String.valueOf(subtype).equals(String.valueOf(((NSServiceType) o).subtype));
   }

   public int hashCode() {
      return String.valueOf(type).hashCode();
   }
}
