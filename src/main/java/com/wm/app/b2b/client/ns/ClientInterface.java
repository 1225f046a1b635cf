package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;

import java.util.Vector;

/**
 * Client side interface whose children are fetched from the server.
 *
 */
class ClientInterface extends NSInterface {
    /**
     * Local cache maintained by insertNode and deleteNode; getNodesByType fills it from the server
     * when it is empty.
     */
    Vector nodes = new Vector(1);

    // private as there is no direct creation
    private ClientInterface(Namespace ns, NSPackage pkg, NSName name) {
        super(ns, pkg, name);
    }
    
    private ClientInterface(Namespace ns, Values vals) {
        super(ns, vals);
    }
    
    static public NSInterface create(Namespace aNamespace, NSPackage anNSPackage, NSName anNSName) {
        return new ClientInterface(aNamespace, anNSPackage, anNSName);
    }

    static public NSInterface create(Namespace aNamespace, Values aValues) {
        return new ClientInterface(aNamespace, aValues);
    }

    static public NSInterface create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        // aContext is accepted for a signature matching the other client factories, but it is not
        // stored.
        return new ClientInterface(aNamespace, aValues);
    }
    
    public void deleteNode(NSNode node) {
        int i;
        // Null nodes and an empty cache are ignored without error.
        if (node == null || nodes.size() == 0) return;
        
        for (i = 0; i < nodes.size(); i++) {
            NSNode n = (NSNode)nodes.elementAt(i);
            // Matches on the identical NSName object (==), not on equals. A different NSName
            // instance with the same text does not match.
            if (n.getNSName() == node.getNSName())
                break;
        }
        // The loop exits with i == size when nothing matched, so only a found entry is removed.
        if (i < nodes.size())
            nodes.removeElementAt(i);
    }
    
    /**
     * Not supported; always returns null.
     */

    public IData[] getNodeList(NSPackage aPackage) {
        return null;
    }

    /**
     * Get the list of children.
     */
    public NSNode[] getNodes() {
        // Always queries the server. The result is sorted before returning.
        NSNode nodes[] = serverGetNodes(getNSName(), null, null);
        return (NSNode[]) QuickSort.sort(nodes);
    }

    /**
     * Get all children that are in the package listed and belong to
     * the same package as the parent.
     * @param aPackage Optional name of package.  If not null, then only those elements that belong to this package should be retrieved from the repository.
     */

    public NSNode[] getNodes(NSPackage aPackage, NSType[] aType) {
        NSNode nodes[] = serverGetNodes(getNSName(), aPackage, aType);
        return (NSNode[]) QuickSort.sort(nodes);
    }
    

    public NSNode[] getNodesByType(int type) {
        NSType type2[] = new NSType[1];
        // A single int type is wrapped into a one-element array so both overloads share one
        // filter.
        type2[0] = NSNode.intToNSType(type);
        return getNodesByType(type2);
    }
    
    public NSNode[] getNodesByType(NSType[] nodeType) {
        int i, j;
        
        if (nodes.size() == 0)
            nodes.addAll(java.util.Arrays.asList(getNodes()));
            
        Vector collect = new Vector(1);
        for (i = 0; i < nodes.size(); i++) {
            boolean include = false;
            // A null or empty type list selects every cached node.
            if (nodeType == null || nodeType.length == 0) include = true;
            for (j = 0; nodeType != null && j < nodeType.length; j++) {
                if (((NSNode)nodes.elementAt(i)).getNodeTypeObj().equals(nodeType[j])) {
                    include = true;
                    break;
                }
            }
            if (include)
                collect.addElement(nodes.elementAt(i));
        }
        
        NSNode ret[] = new NSNode[collect.size()];
        collect.copyInto(ret);
        return (NSNode[]) QuickSort.sort(ret);
    }        
    
    public void insertNode(NSNode node) {
        int i;
        if (node == null) return;
        
        // An empty cache skips the search and appends.
        if (nodes.size() == 0) {
            nodes.addElement(node);
            return;
        }
                
        for (i = 0; i < nodes.size(); i++) {
            NSNode n = (NSNode)nodes.elementAt(i);
            // Same identity match as deleteNode. A hit replaces the entry in place, so there is at
            // most one entry per NSName object.
            if (n.getNSName() == node.getNSName())
                break;
        }
        if (i < nodes.size())
            nodes.setElementAt(node, i);
        else
            nodes.addElement(node);
    }

    public NSNode[] serverGetNodes(NSName parent, NSPackage aPackage, NSType[] aType) {
        // The namespace must be an NSQuery, or this cast throws.
        NSQuery nsQuery = (NSQuery) getNamespace();
        return nsQuery.serverGetNodes(parent, aPackage, aType);
    }


}
