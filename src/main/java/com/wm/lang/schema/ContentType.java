package com.wm.lang.schema;

/**
 * The content constraint of a field.
 */
public interface ContentType {

	/** Checks the value of the named field against the constraint. */
	public void validate(String value, Object content);
}
