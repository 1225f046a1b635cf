package com.wm.data;

/**
 * A document of ordered key/value pairs, read and changed through a cursor.
 */
public interface IData {

	public IDataCursor getCursor();
}
