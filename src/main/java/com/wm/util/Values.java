package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The ordered pipeline of named values that the client passes around.
 * Null values are kept.
 */
public class Values implements IData, Serializable {
	private Vector keys = new Vector();
	private Vector vals = new Vector();

	public Values() {
	}

	/** Takes {key, value} pairs in order. */
	public Values(Object[][] pairs) {
		for (int i = 0; i < pairs.length; i++)
			put((String) pairs[i][0], pairs[i][1]);
	}

	/** The IData itself when it is a Values, else a Values copy of it; null for null. */
	public static Values use(IData data) {
		if (data == null || data instanceof Values)
			return (Values) data;
		Values v = new Values();
		IDataCursor c = data.getCursor();
		while (c.next()) {
			v.keys.addElement(c.getKey());
			v.vals.addElement(c.getValue());
		}
		return v;
	}

	public IData getIData() {
		return this;
	}

	public Object get(String key) {
		int i = keys.indexOf(key);
		return i < 0 ? null : vals.elementAt(i);
	}

	/** Replaces the value of the key, or appends the pair. */
	public Object put(String key, Object value) {
		int i = keys.indexOf(key);
		if (i < 0) {
			keys.addElement(key);
			vals.addElement(value);
			return null;
		}
		Object old = vals.elementAt(i);
		vals.setElementAt(value, i);
		return old;
	}

	public Object remove(String key) {
		int i = keys.indexOf(key);
		if (i < 0)
			return null;
		Object old = vals.elementAt(i);
		keys.removeElementAt(i);
		vals.removeElementAt(i);
		return old;
	}

	public Enumeration keys() {
		return ((Vector) keys.clone()).elements();
	}

	/** The value as a string (its toString), or null. */
	public String getString(String key) {
		Object o = get(key);
		return o == null ? null : o.toString();
	}

	/** The value as Values when it is an IData, else null. */
	public Values getValues(String key) {
		Object o = get(key);
		return o instanceof IData ? use((IData) o) : null;
	}

	/** Puts every entry of the table and returns this. */
	public Values copyFrom(Hashtable table) {
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			Object k = e.nextElement();
			put((String) k, table.get(k));
		}
		return this;
	}

	/** Puts every entry of the other Values and returns this. */
	public Values copyFrom(Values other) {
		for (int i = 0; i < other.keys.size(); i++)
			put((String) other.keys.elementAt(i), other.vals.elementAt(i));
		return this;
	}

	public IDataCursor getCursor() {
		return new IDataCursor() {
			int pos = -1;

			public boolean first(String key) {
				int i = keys.indexOf(key);
				if (i >= 0)
					pos = i;
				return i >= 0;
			}

			public boolean next() {
				return ++pos < keys.size();
			}

			public String getKey() {
				return pos >= 0 && pos < keys.size() ? (String) keys.elementAt(pos) : null;
			}

			public Object getValue() {
				return pos >= 0 && pos < vals.size() ? vals.elementAt(pos) : null;
			}

			public boolean delete() {
				if (pos < 0 || pos >= keys.size())
					return false;
				keys.removeElementAt(pos);
				vals.removeElementAt(pos--);
				return true;
			}

			public void insertAfter(String key, Object value) {
				keys.insertElementAt(key, ++pos);
				vals.insertElementAt(value, pos);
			}

			public void destroy() {
			}
		};
	}
}
