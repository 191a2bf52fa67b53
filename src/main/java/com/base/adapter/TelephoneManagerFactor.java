/*
 * Lazily created singleton that builds a telephony wrapper matching the machine code from
 * MachineUtil. Each getInstance call replaces the shared static context that later create calls
 * use.
 */
package com.base.adapter;

import android.content.Context;

public class TelephoneManagerFactor {
	
	private static Context iContext;

	private static TelephoneManagerFactor iTelephoneManagerFactorInstance = null;

	/**
	 * Holds the last manager built. create returns it unchanged when the machine code matches
	 * neither branch, and it is null before any manager has been built.
	 */
	static ITelephoneManager iTelephoneManager;

	private TelephoneManagerFactor() {
	}

	public synchronized static TelephoneManagerFactor getInstance(Context ct) {
		iContext = ct;
		if (iTelephoneManagerFactorInstance == null) {
			iTelephoneManagerFactorInstance = new TelephoneManagerFactor();
		}
		return iTelephoneManagerFactorInstance;
	}

	public final ITelephoneManager create(){
		return create(MTK_Util.NULL_SIM_CARD);
	}
	
	public final ITelephoneManager create(int simid){
	
		if(MachineUtil.getMachine()==MTK_Machine_Adapter.MACHINE){
			// NULL_SIM_CARD is resolved to the slot in use, and it stays NULL_SIM_CARD if no slot
			// is ready.
			if(simid == MTK_Util.NULL_SIM_CARD)
				simid = MTK_Util.getUsingSimID(iContext);
			iTelephoneManager = new MTK_TelephoneManager(iContext,simid);
		}else if(MachineUtil.getMachine()==Common_Machine_Adapter.MACHINE 
				|| MachineUtil.getMachine() == MTK_CDMA_Machine_Adapter.MACHINE){
			iTelephoneManager = new Common_TelephoneManager(iContext);
		}
		
		
		return iTelephoneManager;

	}
	
}
