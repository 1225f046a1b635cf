package com.wm.util.coder;

import com.wm.data.IData;

/**
 * An object coded to and from an IData.
 */
public interface IDataCodable {

	public IData getIData();
}
