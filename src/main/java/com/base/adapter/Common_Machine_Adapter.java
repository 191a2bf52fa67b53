/*
 * Machine adapter whose id is a mutable static, 0 unless set, and whose detection returns null.
 */
package com.base.adapter;

/**
 *    通用标准分支机型  
 *
 */
class Common_Machine_Adapter extends IMachineAdapter{
	public static int MACHINE;

	@Override
	public int getMachine() {
		return MACHINE;
	}

	@Override
	public Boolean isThisMachine() {
		
		return null;
	}

}
