/*
 * Carrier-branch contract: an integer id plus a test of whether this device matches.
 */
package com.base.adapter;

/**
 *    运营商配置接口  
 *
 */
abstract class IMachineOpAdapter {
	public  abstract int getMachine(); 
	/**
	 * 是否为该机型
	 * @return
	 */
	public abstract Boolean  isThisMachine();
}
