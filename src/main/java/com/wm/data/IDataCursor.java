package com.wm.data;

/**
 * A position in an IData. A new cursor stands before the first entry.
 */
public interface IDataCursor {

	/** Moves to the first entry with the key; false, and no move, when there is none. */
	public boolean first(String key);

	/** Moves to the next entry; false past the last. */
	public boolean next();

	public String getKey();

	/** The value at the position, or null where the cursor stands on no entry. */
	public Object getValue();

	/** Removes the entry at the position; the next call to next reaches the entry after it. */
	public boolean delete();

	/** Inserts an entry after the position and moves to it. */
	public void insertAfter(String key, Object value);

	public void destroy();
}
