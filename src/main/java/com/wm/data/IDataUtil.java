package com.wm.data;

/**
 * Reads values by key through a cursor.
 */
public class IDataUtil {

	/** The value of the first entry with the key, or null. */
	public static Object get(IDataCursor cursor, String key) {
		return cursor.first(key) ? cursor.getValue() : null;
	}

	/** The value of the first entry with the key as a string, or null. */
	public static String getString(IDataCursor cursor, String key) {
		Object o = get(cursor, key);
		return o == null ? null : o.toString();
	}
}
