package com.wm.lang.flow;

import com.wm.util.Values;

/**
 * A step that invokes the service named in "service", with an "input" map
 * applied before and an "output" map after. Each map entry sets the pipeline
 * field named in "field"; its output nodes are found by that name.
 */
public class FlowMapInvoke extends FlowElement {
	private FlowElement[] outputs;

	public FlowMapInvoke(Values values) {
		super(values);
		outputs = build((Object[]) values.get("output"));
	}

	/** The output map entry that sets the field, or null. */
	public FlowElement getOutputNode(String field) {
		for (int i = 0; i < outputs.length; i++)
			if (field.equals(outputs[i].values.getString("field")))
				return outputs[i];
		return null;
	}
}
