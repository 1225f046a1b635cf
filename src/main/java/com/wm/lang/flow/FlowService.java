package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A service whose work is a flow. Its values may hold the flow under "flow".
 */
public abstract class FlowService extends NSService {
	private FlowRoot root;

	protected FlowService(Namespace ns, NSPackage pkg, NSName name, FlowRoot root) {
		super(ns, pkg, name, NSServiceType.create("flow", "default"));
		this.root = root;
	}

	protected FlowService(Namespace ns, Values values) {
		super(ns, values);
		Values flow = values.getValues("flow");
		if (flow != null)
			root = new FlowRoot(flow);
	}

	public FlowRoot getFlowRoot() {
		return root;
	}

	public void setFlowRoot(FlowRoot root) {
		this.root = root;
	}

	/** Starts stepping through the flow with the pipeline. */
	public abstract FlowState invokeMonitor(IData pipeline);

	public abstract FlowState invokeMonitor(Values pipeline);

	/** Starts stepping through the flow inside the flow of the given state. */
	public abstract FlowState invokeMonitorInto(IData pipeline, FlowState parent);

	public abstract FlowState invokeMonitorInto(Values pipeline, FlowState parent);
}
