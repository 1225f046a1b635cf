package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A node of a namespace: its name, package and node type. Its values use the
 * keys "node_nsName", "node_pkg" and "node_type".
 */
public class NSNode implements Cloneable {
   public static final NSType NODE_UNKNOWN_TYPE = NSType.create("unknown");
   private static final String[] TYPES = { "unknown", "interface", "service", "record" };

   protected Namespace ns;
   private NSPackage pkg;
   private NSName nsName;
   private NSType nodeType;

   protected NSNode(Namespace ns, NSPackage pkg, NSName name, NSType type) {
      this.ns = ns;
      this.pkg = pkg;
      this.nsName = name;
      this.nodeType = type;
   }

   protected NSNode(Namespace ns, Values values) {
      this.ns = ns;
      setValues(values);
   }

   protected NSNode(Namespace ns, IData data) {
      this.ns = ns;
      setFromData(data);
   }

   /** 0 unknown, 1 interface, 2 service, 3 record; any other number is unknown. */
   public static NSType intToNSType(int type) {
      return NSType.create(TYPES[type > 0 && type < TYPES.length ? type : 0]);
   }

   public Namespace getNamespace() {
      return ns;
   }

   public NSPackage getPackage() {
      return pkg;
   }

   public NSName getNSName() {
      return nsName;
   }

   public NSType getNodeTypeObj() {
      return nodeType;
   }

   public Values getValues() {
      Values v = new Values();
      write(v);
      return v;
   }

   public void setValues(Values values) {
      read(values);
   }

   /** This node's own settings, without what a subclass adds in getValues. */
   public IData getAsData() {
      Values v = new Values();
      write(v);
      return v;
   }

   public void setFromData(IData data) {
      read(Values.use(data));
   }

   /** Writes this node's settings into v. */
   protected void write(Values v) {
      v.put("node_nsName", nsName == null ? null : nsName.getFullName());
      v.put("node_pkg", pkg == null ? null : pkg.getName());
      v.put("node_type", nodeType == null ? null : nodeType.toString());
   }

   /** Reads this node's settings from v; a missing type is left as it was. */
   protected void read(Values v) {
      nsName = NSName.create(v.getString("node_nsName"));
      String p = v.getString("node_pkg");
      pkg = p == null ? null : new NSPackage(p);
      if (v.get("node_type") != null)
         nodeType = NSType.create(v.getString("node_type"));
   }

   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new InternalError(e.toString());
      }
   }

   public String toString() {
      return String.valueOf(nsName);
   }
}
