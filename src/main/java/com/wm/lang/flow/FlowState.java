package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * The state of a flow being stepped through: its pipeline, the flow it runs
 * inside, whether the last map step is done, and the error of the last step.
 */
public abstract class FlowState {
	private FlowRoot root;
	private Namespace ns;
	private Values pipeline;
	private FlowState parent;
	private Exception error;
	private boolean incremental;
	private boolean lastMapStep;

	protected FlowState(FlowRoot root, Namespace ns, Values pipeline) {
		this.root = root;
		this.ns = ns;
		this.pipeline = pipeline;
	}

	public Values getPipeline() {
		return pipeline;
	}

	public void setPipeline(IData pipeline) {
		this.pipeline = Values.use(pipeline);
	}

	public FlowState getParent() {
		return parent;
	}

	public void setParent(FlowState parent) {
		this.parent = parent;
	}

	/** The failure of the last step, or null. */
	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	/** Steps run one at a time, on request. */
	public void setIncremental(boolean incremental) {
		this.incremental = incremental;
	}

	public boolean isLastMapStep() {
		return lastMapStep;
	}

	public void setLastMapStep(boolean lastMapStep) {
		this.lastMapStep = lastMapStep;
	}

	/** Runs the next step; returns it, or null at the end. */
	public abstract FlowElement invoke();

	/** Runs the next map entry; returns it. */
	public abstract FlowElement invokeNextMap();

	public abstract void invokeInputMap();

	public abstract FlowElement invokeOutputMap();

	/** The pipeline the current step's service would get, without changing the state. */
	public abstract IData invokeCurrentInputMap();

	/** The output map entry that runs next. */
	public abstract FlowElement invokeCurrentOutputMap();

	public abstract String[] getFlowMapErrors();

	public abstract void setServerPipeline(IData pipeline);

	/** Adds, modifies or deletes ("delete") a pipeline field. */
	public abstract void updateServerPipeline(String operation, String path, Object value);

	public abstract boolean isConnected();
}
