package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A folder node: it holds other nodes.
 */
public abstract class NSInterface extends NSNode {
   public static final NSType TYPE = NSType.create("interface");

   protected NSInterface(Namespace ns, NSPackage pkg, NSName name) {
      super(ns, pkg, name, TYPE);
   }

   protected NSInterface(Namespace ns, Values values) {
      super(ns, values);
   }

   /** The children, sorted. */
   public abstract NSNode[] getNodes();

   /** The children of the package (any where null) and of the types (any where null), sorted. */
   public abstract NSNode[] getNodes(NSPackage aPackage, NSType[] aType);

   public abstract NSNode[] getNodesByType(int type);

   public abstract NSNode[] getNodesByType(NSType[] nodeType);

   public abstract IData[] getNodeList(NSPackage aPackage);

   public abstract void insertNode(NSNode node);

   public abstract void deleteNode(NSNode node);
}
