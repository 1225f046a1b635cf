/*
 * An abstract namespace service node that carries a service type and leaves running it to
 * subclasses. Subclasses run it with IData or Values input, optionally as a named user. The first
 * constructor sets the type directly, and read fills it from the "svc_type" and "svc_subtype"
 * values.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A service node. Its values add the keys "svc_type" and "svc_subtype".
 */
public abstract class NSService extends NSNode {
   public static final NSType TYPE = NSType.create("service");

   private NSServiceType svcType;

   protected NSService(Namespace ns, NSPackage pkg, NSName name, NSServiceType svcType) {
      super(ns, pkg, name, TYPE);
      this.svcType = svcType;
   }

   protected NSService(Namespace ns, Values values) {
      super(ns, values);
   }

   public NSServiceType getServiceType() {
      return svcType;
   }

   protected void read(Values v) {
      super.read(v);
      // When either key is absent, its string is null. NSServiceType compares both parts through
      // String.valueOf, so two types with the same missing part still count as equal.
      svcType = NSServiceType.create(v.getString("svc_type"), v.getString("svc_subtype"));
   }

   public abstract IData invoke(IData input) throws Exception;

   public abstract Values invoke(Values input) throws Exception;

   public abstract IData invokeAsUser(IData input, String user) throws Exception;

   public abstract Values invokeAsUser(Values input, String user) throws Exception;
}
