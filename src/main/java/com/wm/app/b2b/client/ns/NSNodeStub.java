/*
 * Stands in for a namespace node by holding its package, name, node type and an optional service
 * type, and compares itself with any NSNode by those values.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;

public class NSNodeStub extends NSNode {

    NSServiceType gSvcType;

    public NSNodeStub(NSPackage pkg, NSName name, NSType type) {
	// This form leaves the service type null, so getServiceType returns null for such stubs.
	this(pkg, name, type, null);
    }

    public NSNodeStub(NSPackage pkg, NSName name, NSType type, NSServiceType svcType) {
	super(null, pkg, name, type);
	gSvcType = svcType;
    }

    // Equal when package, name and node type match; services must also match the service type.
    public boolean equals(Object obj) {

	// instanceof is false for null, so a null argument returns false here.
	if (!(obj instanceof NSNode)) {
	    return false;
	}

	NSNode nsNode = (NSNode)obj;

	if (!nsNode.getPackage().equals(getPackage())) {
	    return false;
	}
	if (!nsNode.getNSName().equals(getNSName())) {
	    return false;
	}
	if (!nsNode.getNodeTypeObj().equals(getNodeTypeObj())) {
	    return false;
	}
	// This check applies only when the other node is an NSService.
	if (nsNode instanceof NSService) {
	    NSService nsSvc = (NSService)nsNode;
	    if (!nsSvc.getServiceType().equals(getServiceType())) {
		return false;
	    }
	}
	return true;
    }

    public final NSServiceType getServiceType() {
	return gSvcType;
    }

    private int gServiceType;
    private int gServiceSubtype;
}
