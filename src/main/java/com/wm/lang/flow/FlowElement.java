package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A step of a flow, built from its values. The steps it holds are in "nodes";
 * a step with a "service" is a FlowMapInvoke.
 */
public class FlowElement {
	protected Values values;
	protected FlowElement[] nodes;

	public FlowElement(Values values) {
		this.values = values;
		nodes = build((Object[]) values.get("nodes"));
	}

	static FlowElement[] build(Object[] v) {
		FlowElement[] f = new FlowElement[v == null ? 0 : v.length];
		for (int i = 0; i < f.length; i++) {
			Values c = Values.use((IData) v[i]);
			f[i] = c.get("service") != null ? new FlowMapInvoke(c) : new FlowElement(c);
		}
		return f;
	}
}
