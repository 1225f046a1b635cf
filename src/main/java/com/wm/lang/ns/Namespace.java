package com.wm.lang.ns;

import java.util.Hashtable;

/**
 * Holds nodes and finds them by name.
 */
public class Namespace {
   private Hashtable nodes = new Hashtable();

   /** The node of that name, or null (also for a null name). */
   public NSNode getNode(NSName name) {
      return name == null ? null : (NSNode) nodes.get(name);
   }

   /** Adds the node under its name, replacing any node of the same name. */
   public void putNode(NSNode node) {
      nodes.put(node.getNSName(), node);
   }
}
