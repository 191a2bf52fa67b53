/*
 * Runs the same first-match scan as MachineUtil over three operator adapters, in array order. When
 * none matches or none can be instantiated, Common_MachineOp_Adapter.MACHINE_OP is returned.
 */
package com.base.adapter;

public class Machine_OP_Util {

	@SuppressWarnings("rawtypes")
	static Class[] machinOPCls = new Class[]{MTK_CDMA2000_MachineOp_Adapter.class,
		MTK_WCDMA_MachineOp_Adapter.class,
		MTK_TD_MachineOp_Adapter.class
		};
	
	
	public final static int getMachineOP(){
		
		for (Class cls : machinOPCls) {
			try {
				IMachineOpAdapter adapter = (IMachineOpAdapter) cls.newInstance();
				if(adapter.isThisMachine())return adapter.getMachine();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		
		return Common_MachineOp_Adapter.MACHINE_OP;
		
	}
}
