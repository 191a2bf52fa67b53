package com.base.adapter;

/**
 * Gives the content URI of the preferred APN for the SIM that was chosen.
 */
public interface IApnManager {
	/**
	 *    获取apn的 URI
	 * @return
	 */
	public String getApnURI();
}
