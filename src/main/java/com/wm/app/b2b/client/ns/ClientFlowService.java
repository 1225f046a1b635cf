package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.flow.FlowState;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 *  Client implementation of a FlowService.
 *
 */
class ClientFlowService
    extends FlowService {

    // ===========================================================
    // Ivar

    private ContextWrapper context;

    // ===========================================================
    // Constructor

    ClientFlowService(Namespace aNamespace, NSPackage anNSPackage, NSName anNSName, ContextWrapper aContext) {
        // A new service starts with an empty FlowRoot; the server side executes the flow.
        super(aNamespace, anNSPackage, anNSName, new FlowRoot(new Values()));
        setContext(aContext);
    }

    ClientFlowService(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        // Service fields, and possibly the flow definition, come from aValues as served.
        super(aNamespace, aValues);
        setContext(aContext);
    }


    // ===========================================================
    // Class methods

    /**
     * Create a ClientFlowService from scratch.  The server code on the
     * other side of context will execute the flow start and stop calls.
     * @param aNamespace namespace that contains the service.
     * @param anNSPackage package that contains the service.
     * @param anNSName Name of service.
     * @param aContext Server context that can invoke flow
     * operations.
     */
    static public FlowService create(Namespace aNamespace, NSPackage anNSPackage, NSName anNSName, ContextWrapper aContext) {
        return new ClientFlowService(aNamespace, anNSPackage, anNSName, aContext);
    }

    /**
     * Create a ClientFlowService from a set of values.
     * @param aNamespace namespace that contains the service.
     * @param aValues Values from the Service object.
     * @param aContext Server context that can invoke flow
     * calls.
     */
    static public FlowService create(Namespace aNamespace, Values aValues, ContextWrapper aContext) {
        return new ClientFlowService(aNamespace, aValues, aContext);
    }


    // ===========================================================
    // Instance methods


    /**
     * Invokes the service on the server through the context.
     * @param aPipeline pipline in.
     * @return pipeline out.
     * @exception Exception if the call fails.
     */

    public IData invoke(IData aPipeline)
        throws Exception {
        try {
            // The flow runs entirely on the server by its full name. No local flow steps are
            // executed.
            return context.invoke(getNSName().getFullName(), null, aPipeline);
        } catch (NSRuntimeException ex) {
            // Unwraps the runtime wrapper so callers get the underlying service exception, not
            // NSRuntimeException.
            throw ex.se;
        }

    }

    /**
     * Invokes the service on the server through the context.
     * @param aPipeline pipline in.
     * @return pipeline out.
     * @exception Exception if the call fails.
     */

    public Values invoke(Values aPipeline)
        throws Exception {
        try {
            // Wraps the returned IData so Values callers get the same result as the IData
            // overload.
            return Values.use(context.invoke(getNSName().getFullName(), null, aPipeline.getIData()));
        } catch (NSRuntimeException ex) {
            throw ex.se;
        }
    }


    /**
     * Not supported on the client; always throws.
     * @param aPipeline pipline in.
     * @param aUserName name of the user.
     * @exception Exception always.
     */

    public IData invokeAsUser(IData aPipeline, String aUserName) throws Exception {
        throw new Exception("invokeAsUser cannot be invoked");
    }

    /**
     * Not supported on the client; always throws.
     * @param aPipeline pipline in.
     * @param aUserName name of the user.
     * @exception Exception always.
     */

    public Values invokeAsUser(Values aPipeline, String aUserName) throws Exception {
        throw new Exception("invokeAsUser cannot be invoked");
    }

    public FlowState invokeMonitor(IData aPipeline) {
        // Creates a stepping state that has not contacted the server yet. The server flow starts
        // on the first step call.
        return new FState(getNSName(), getFlowRoot(), getNamespace(), Values.use(aPipeline), context);
    }

    public FlowState invokeMonitor(Values aPipeline) {
        return new FState(getNSName(), getFlowRoot(), getNamespace(), aPipeline, context);
    }

    public FlowState invokeMonitorInto(IData aPipeline, FlowState aFlowState) {
        // aFlowState must be an FState. FState.connectToServer casts the parent to read its oid.
        return new FState(getNSName(), getFlowRoot(), getNamespace(), Values.use(aPipeline), aFlowState, context);
    }

    public FlowState invokeMonitorInto(Values aPipeline, FlowState aFlowState) {
        return new FState(getNSName(), getFlowRoot(), getNamespace(), aPipeline, aFlowState, context);
    }

    private void setContext (ContextWrapper aContext) {
        // context is shared with every FState created by invokeMonitor*, so changing it affects
        // later monitors only.
        context = aContext;
    }
}
