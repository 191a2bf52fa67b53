/*
 * Collectors return their gathered data as a single string from getParam.
 */
package com.base.datacollect;

public interface IDataCollect {

	public String getParam() ;
	
}
