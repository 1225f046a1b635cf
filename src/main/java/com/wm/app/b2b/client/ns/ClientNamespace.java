/*
 * Looks up server nodes by invoking the getNode and getNodes services through a ContextWrapper, so
 * each lookup is a round trip with no caching, and a service failure surfaces as
 * NSRuntimeException. getNode picks the client node class from the returned values; serverGetNodes
 * filters the returned list locally and returns lightweight stubs.
 */
package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.Context;
import com.wm.data.IData;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

import java.util.Vector;

/**
 * The server's namespace seen through a connected Context. Nodes are fetched
 * from the server each time they are asked for.
 */
public class ClientNamespace extends Namespace implements NSQuery {
    static final NSName svcGetNode = NSName.create("wm.server.ns:getNode");
    static final NSName svcGetNodes = NSName.create("wm.server.ns:getNodes");

    private ContextWrapper context;

    public ClientNamespace(Context context) {
        this.context = new ContextWrapper(context);
    }

    /**
     * The node as a ClientInterface, ClientService, LazyClientFlowService (a flow
     * served with its steps) or ClientFlowService; null when the server has none.
     */
    public NSNode getNode(NSName name) {
        if (name == null)
            return null;
        // The server answers in a "$node" block; a missing block means no such node.
        Values v = context.invoke(svcGetNode, "$name", name.getFullName()).getValues("$node");
        if (v == null)
            return null;
        if (NSInterface.TYPE.equals(NSType.create(v.getString("node_type"))))
            return ClientInterface.create(this, v, context);
        // Any non-interface node whose svc_type is not "flow", including a missing svc_type,
        // becomes a ClientService.
        if (!"flow".equals(v.getString("svc_type")))
            return ClientService.create(this, v, context);
        // A flow whose values already include "flow" gets its steps built from them.
        if (v.get("flow") != null)
            return LazyClientFlowService.create(this, v, context);
        return ClientFlowService.create(this, v, context);
    }

    public NSNode[] serverGetNodes(NSName parent, NSPackage aPackage, NSType[] aType) {
        Object[] list = (Object[]) context.invoke(svcGetNodes, "$parent", parent.getFullName()).get("$nodes");
        Vector found = new Vector();
        for (int i = 0; i < list.length; i++) {
            Values v = Values.use((IData) list[i]);
            NSPackage pkg = new NSPackage(v.getString("node_pkg"));
            NSType type = NSType.create(v.getString("node_type"));
            // A null package, or a null or empty type array, matches everything; e.g. aType
            // {record} with a service entry skips that entry.
            if ((aPackage == null || aPackage.equals(pkg)) && (aType == null || aType.length == 0 || contains(aType, type)))
                found.addElement(new NSNodeStub(pkg, NSName.create(v.getString("node_nsName")), type,
                        v.get("svc_type") == null ? null : NSServiceType.create(v.getString("svc_type"), v.getString("svc_subtype"))));
        }
        NSNode[] nodes = new NSNode[found.size()];
        found.copyInto(nodes);
        return nodes;
    }

    /**
     * Linear search using NSType.equals.
     */
    private static boolean contains(NSType[] types, NSType type) {
        for (int i = 0; i < types.length; i++)
            if (types[i].equals(type))
                return true;
        return false;
    }
}
