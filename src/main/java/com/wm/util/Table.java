package com.wm.util;

import com.wm.data.IData;

/**
 * Rows of documents that share their keys.
 */
public class Table {
	private IData[] items;

	public Table(IData[] items) {
		this.items = items;
	}

	/** The rows as documents. */
	public IData[] getItems() {
		return items;
	}
}
