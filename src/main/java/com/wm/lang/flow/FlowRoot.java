package com.wm.lang.flow;

import com.wm.util.Values;

import java.util.StringTokenizer;

/**
 * The top of a flow. Its steps are found by path: step indexes joined by '/'.
 */
public class FlowRoot extends FlowElement {

	public FlowRoot(Values values) {
		super(values);
	}

	public static FlowRoot createRoot(Values values) {
		return new FlowRoot(values);
	}

	/** The step at the path, or null for a null path. */
	public FlowElement getNode(String path) {
		if (path == null)
			return null;
		FlowElement f = this;
		for (StringTokenizer st = new StringTokenizer(path, "/"); st.hasMoreTokens();)
			f = f.nodes[Integer.parseInt(st.nextToken())];
		return f;
	}
}
