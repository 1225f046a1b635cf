package com.wm.app.b2b.client.ns;

import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Lazy Client implementation of a FlowService.  Defers construction of
 * FlowRoot until needed.
 *
 */
class LazyClientFlowService
    extends ClientFlowService {

    // ===========================================================
    // Ivar

    private Values flowRootValues;

    // ===========================================================
    // Constructor

    LazyClientFlowService(Namespace aNamespace, Values aValues,  Values aFlowRootValues, ContextWrapper aContext) {
        super(aNamespace, aValues, aContext);
        flowRootValues = aFlowRootValues;
    }

    /**
     * Create a LazyClientFlowService from a set of values.  The "flow"
     * entry is removed from the values and kept to build the FlowRoot
     * when it is first needed.
     * @param aNamespace namespace that contains the service.
     * @param aValues Values from the Service object.
     * @param aContext Server context that can invoke flow
     * operations.
     */
    static public FlowService create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        // Keeps the raw flow definition aside. Without a "flow" entry this is null and no root is
        // ever built lazily.
        Values keyFlowRootValues = aValues.getValues("flow");
        // Modifies the caller's aValues. The "flow" entry is removed before the base constructor
        // receives the values.
        aValues.remove("flow");
        return new LazyClientFlowService(aNamespace, aValues, keyFlowRootValues, aContext);
    }


    public FlowRoot getFlowRoot() {
        FlowRoot existingFlowRoot = super.getFlowRoot();
        // Once built or set, the existing root is always returned, and the saved values are not
        // reread.
        if (existingFlowRoot != null) {
            return existingFlowRoot;
        } else {
            if (flowRootValues != null) {
                // Built at most once. Clearing flowRootValues afterwards releases them and stops
                // later rebuilds.
                setFlowRoot(FlowRoot.createRoot(flowRootValues));

                flowRootValues = null;
            }
            return super.getFlowRoot();
        }
    }
}
