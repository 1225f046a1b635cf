package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;

/**
 * Lists the children of a folder on the server.
 */
public interface NSQuery {

    /** The children of parent, of the package and the types where those are not null. */
    public NSNode[] serverGetNodes(NSName parent, NSPackage aPackage, NSType[] aType);
}
