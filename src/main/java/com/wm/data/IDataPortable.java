package com.wm.data;

/**
 * An object that can give itself as an IData.
 */
public interface IDataPortable {

	public IData getAsData();
}
