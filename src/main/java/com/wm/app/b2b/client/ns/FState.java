/*
 * Mirrors one flow run held on the server: each step method sends the run's id ($oid) to a
 * wm.server.flow service through the context, checks the reply's $flowerror, copies the returned
 * pipeline into this state and resolves the returned $current path against the local FlowRoot. The
 * run is started lazily, because the first stepping call that finds oid null calls connectToServer
 * and then calls itself again. Errors are not thrown to callers; they are stored with setError and
 * the method returns null or nothing. invokeCurrentOutputMap, invokeOutputMap, setServerPipeline
 * and updateServerPipeline do not connect first, so they rely on an earlier call having set oid.
 */
package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowState;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Package private implementation of FlowState which relays calls to the
 * server.
 *
 */
class FState
    extends FlowState {

    // ===========================================================
    // Const

    static final NSName svcStartFlow = NSName.create("wm.server.flow:startFlow");
    /**
     * Server-side flow services; each step method names one of them and passes the run's $oid.
     */
    static final NSName svcStepFlow = NSName.create("wm.server.flow:stepFlow");
    static final NSName svcEndFlow = NSName.create("wm.server.flow:endFlow");

    static final NSName svcStartFlowInto = NSName.create("wm.server.flow:startFlowInto");
    static final NSName svcStepInputMap = NSName.create("wm.server.flow:stepInputMap");
    static final NSName svcStepOutputMap = NSName.create("wm.server.flow:stepOutputMap");

    static final NSName svcSetPipeline = NSName.create("wm.server.flow:setPipeline");

    static final NSName svcSingleStepMap = NSName.create("wm.server.flow:singleStepMap");

    static final NSName svcSingleStepInput = NSName.create("wm.server.flow:singleStepInput");
    static final NSName svcSingleStepOutput = NSName.create("wm.server.flow:singleStepOutput");

    static final NSName svcGetMapErrors = NSName.create("wm.server.flow:getMapErrors");
    static final NSName svcUpdatePipeline = NSName.create("wm.server.flow:updatePipeline");

    // ===========================================================
    // Ivar

    NSName svc;
    /**
     * Server-side id of this run, null until connectToServer gets one back; isConnected only tests
     * this field.
     */
    String oid;
    /**
     * Kept so that node paths returned by the server can be turned into local FlowElement objects.
     */
    FlowRoot root;
    ContextWrapper context;

    // ===========================================================
    // Constructor

    FState(NSName svc, FlowRoot root, Namespace ns, Values pipe, ContextWrapper context) {
        this(svc, root, ns, pipe, null, context);
    }

    FState(NSName svc, FlowRoot root, Namespace ns, Values pipe, FlowState parentFlowState, ContextWrapper context) {
        super(root, ns, pipe);
        setIncremental(true);
        this.svc = svc;
        this.root = root;
        // A null parent makes connectToServer start a top-level run; a non-null parent starts this
        // run inside the parent's.
        setParent(parentFlowState);
        this.context = context;
    }

    private void connectToServer() throws ServiceException {
        FlowState parentFlow = getParent();

        if (parentFlow == null) {
            // A top-level run sends the service name and the current local pipeline, and the
            // reply's $oid becomes this run's id.
            Object o[][] = {{"$service", svc}, {"$pipeline", getPipeline()}};
            oid = Values.use(context.invoke(svcStartFlow.getFullName(), null, new Values(o))).getString("$oid");
        } else {
            // A nested run also passes the parent's oid, so the parent must be an FState, or the
            // cast fails, and should already be connected.
            Object o[][] = {{"$service", svc}, {"$pipeline", getPipeline()}, {"$oid", ((FState) parentFlow).getOID()}};

            oid = Values.use(context.invoke(svcStartFlowInto.getFullName(), null, new Values(o))).getString("$oid");
        }

    }

    public String[] getFlowMapErrors() {
        try {
            if (oid == null) {
                connectToServer();
                // After a successful connect the method calls itself to take the oid branch; if
                // the server returned no id, an empty array is returned, while null is returned
                // only on an exception.
                if (oid != null)
                    return getFlowMapErrors();
                else
                    return new String[0];
            } else {
                Values out = invoke1(svcGetMapErrors, "$oid", oid);
                // $maperrors is cast straight to String[], so a reply without that key gives null.
                String errors[] = (String[]) out.get("$maperrors");
                return errors;
            }
        } catch (Exception e) {
            setError(e);
            return null;
        }
    }

    public String getOID() {
        return oid;
    }

    public FlowElement invoke() {
        return invokeNext();
    }

    /**
     * Uses the context.invoke form that takes an NSName and one named parameter, unlike the
     * full-name string form used by connectToServer.
     */
    private final Values invoke1(NSName svc, String name, Object val) {
        return context.invoke(svc, name, val);
    }

    public IData invokeCurrentInputMap() {
        try {
            if (oid == null) {
                connectToServer();
                if (oid != null)
                    return invokeCurrentInputMap();
            }

            Values out = invoke1(svcSingleStepInput, "$oid", oid);

            // check for error
            Values error = out.getValues("$flowerror");
            // A ServiceException raised here is caught below and stored with setError, so the
            // caller only sees null.
            if (error != null)
                throwIfError(error);

            // The mapped input comes back as $pipelet and is returned without replacing the local
            // pipeline.
            Values pipelet = (Values) out.get("$pipelet");

            return pipelet.getIData();

        } catch (Exception e) {
            setError(e);
            return null;
        }
    }

    public FlowElement invokeCurrentOutputMap() {
        try {
            // No connect step here, so oid must already have been set by an earlier step.
            Values out = invoke1(svcSingleStepOutput, "$oid", oid);

            // check for error
            Values error = out.getValues("$flowerror");
            if (error != null)
                throwIfError(error);

            Object currentPath = out.get("$current");
            FlowElement fe = null;

            // $current is either one node path, or an array whose first entry names a node and
            // whose second entry, if present, names an output node of that FlowMapInvoke; for
            // example {"x", "y"} resolves root.getNode("x") and then its output node "y".
            if (currentPath instanceof String) {
                fe = root.getNode((String) currentPath);
            } else {
                String node[] = (String[]) currentPath;
                fe = root.getNode(node[0]);
                if (node.length > 1) {
                    fe = ((FlowMapInvoke) fe).getOutputNode(node[1]);
                }
            }

            return fe;
        } catch (Exception e) {
            setError(e);
            return null;
        }
    }

    public void invokeInputMap() {
        try {
            if (oid == null) {
                connectToServer();
                if (oid != null) {
                    invokeInputMap();
                    return;
                }
            }

            Values out = invoke1(svcStepInputMap, "$oid", oid);

            // check for error
            Values error = out.getValues("$flowerror");
            if (error != null)
                throwIfError(error);

            // After the input map the server's pipeline replaces the local one.
            setPipeline(out.getValues("$pipeline").getIData());
            return;

        } catch (Exception e) {
            setError(e);
            return;
        }
    }

    /**
     * Backs invoke(); returns null when no run id could be obtained or when the step fails.
     */
    private FlowElement invokeNext() {
        try {
            if (oid == null) {
                connectToServer();
                if (oid != null)
                    return invokeNext();
                else
                    return null;
            }

            Values out = invoke1(svcStepFlow, "$oid", oid);

            // check for error
            Values error = out.getValues("$flowerror");
            if (error != null)
                throwIfError(error);

            // For a full step $current is always read as a single path string.
            String node = out.getString("$current");

            Values pipeline = out.getValues("$pipeline");

            setPipeline(pipeline.getIData());
            FlowElement fe = root.getNode(node);

            return fe;
        } catch (Exception e) {
            setError(e);
            return null;
        }
    }

    public FlowElement invokeNextMap() {
        try {
            if (oid == null) {
                connectToServer();
                if (oid != null)
                    return invokeNextMap();
                else
                    return null;
            }

            Values out = invoke1(svcSingleStepMap, "$oid", oid);

            // check for error
            Values error = out.getValues("$flowerror");
            if (error != null)
                throwIfError(error);

            Object currentPath = out.get("$current");

            Values pipeline = out.getValues("$pipeline");
            setPipeline(pipeline.getIData());

            // Boolean.valueOf gives true only for "true" in any letter case, so a missing
            // $isLastNode counts as false.
            setLastMapStep(Boolean.valueOf(out.getString("$isLastNode")));

            FlowElement fe = null;

            // Same path resolution as invokeCurrentOutputMap.
            if (currentPath instanceof String) {
                fe = root.getNode((String) currentPath);
            } else {
                String node[] = (String[]) currentPath;
                fe = root.getNode(node[0]);
                if (node.length > 1) {
                    fe = ((FlowMapInvoke) fe).getOutputNode(node[1]);
                }
            }

            return fe;

        } catch (Exception e) {
            setError(e);
            return null;
        }
    }

    public FlowElement invokeOutputMap() {
        try {
            // Like invokeCurrentOutputMap this does not connect, so oid must already be set.
            Values out = invoke1(svcStepOutputMap, "$oid", oid);

            // check for error
            Values error = out.getValues("$flowerror");
            if (error != null)
                throwIfError(error);

            String node = out.getString("$current");

            setPipeline(out.getValues("$pipeline").getIData());

            FlowElement fe = root.getNode(node);
            return fe;
        } catch (Exception e) {
            setError(e);
            return null;
        }
    }


    public boolean isConnected() {
        return oid != null;
    }

    public void setServerPipeline(IData in) {
        try {
            Values parms = new Values();
            parms.put("$pipeline", Values.use(in));
            // The server is told which run to update by oid; the reply is ignored and the local
            // pipeline is left as it is.
            parms.put("$oid", oid);
            Values.use(context.invoke(svcSetPipeline.getFullName(), null, parms.getIData()));
        } catch (Exception ex) {
            // Failures are recorded with setError. The local pipeline is not changed by this call
            // either way.
            setError(ex);
        }
    }

    /**
     * Returns normally when data is null or holds neither $errorInfo nor $errorType.
     */
    public void throwIfError(IData data) throws ServiceException {
        if (data == null) return;
        IDataCursor dc = data.getCursor();
        if (dc.first("$errorInfo")) {
            // With $errorInfo the whole record is wrapped as the exception's values.
            throw new ServiceException(Values.use(data));
        } else if (dc.first("$errorType")) {
            String errorType = (String) dc.getValue();
            // Each field is deleted from data after being read, so the caller's error record loses
            // these keys.
            dc.delete();
            dc.first("$error");
            String error = (String) dc.getValue();
            dc.delete();
            dc.first("$localizedError");
            String locError = (String) dc.getValue();
            dc.delete();
            dc.first("$errorDump");
            String dump = (String) dc.getValue();
            dc.delete();
            dc.first("$redirected");
            String redir = (String) dc.getValue();
            dc.delete();

            throw new ServiceException(error, locError, errorType, dump, redir);
        }
    }

    public void throwIfError(Values data) throws ServiceException {
        // Unwraps the Values and applies the IData rules above.
        throwIfError(data.getIData());
    }

    public void updateServerPipeline(String operation, String path, Object updateObj) {
        try {
            Values parms = new Values();
            // operation and path are passed through unchanged as $pipelineUpdate and $pipelinePath
            // for the server to apply.
            parms.put("$pipelinePath", path);
            parms.put("$oid", oid);
            parms.put("$pipelineUpdateObject", updateObj);
            parms.put("$pipelineUpdate", operation);
            Values out = Values.use(context.invoke(svcUpdatePipeline.getFullName(), null, parms.getIData()));
            Values pipeline = out.getValues("$pipeline");
            // The server returns the whole updated pipeline, which replaces the local one.
            setPipeline(pipeline.getIData());
        } catch (Exception ex) {
            // Errors are recorded with setError, as in the step methods.
            setError(ex);
        }
    }
}
