/*
 * Picks the device's machine code by creating each adapter in machinCls order and returning the
 * code of the first whose isThisMachine is true, else Common_Machine_Adapter.MACHINE.
 */
package com.base.adapter;

class MachineUtil {

	/**
	 * Order sets priority: the CDMA adapter is tried before the plain MTK one. Adapters are
	 * recreated on every call.
	 */
	@SuppressWarnings("rawtypes")
	static Class[] machinCls = new Class[]{MTK_CDMA_Machine_Adapter.class,MTK_Machine_Adapter.class};
	
	private final static String MTK_PRO="ro.mediatek.gemini_support";
	private final static String CDMA_PRO="ro.gn.cdma.telecom.custom";
	
	private MachineUtil(){
		
	}
	
	public final static int getMachine(){
		
		for (Class cls : machinCls) {
			
			try {
				IMachineAdapter adapter = (IMachineAdapter) cls.newInstance();
				if(adapter.isThisMachine())return adapter.getMachine();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			
			
		}
		
		return Common_Machine_Adapter.MACHINE;
		
	}
	
}
