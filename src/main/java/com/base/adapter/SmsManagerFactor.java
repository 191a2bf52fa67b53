package com.base.adapter;

import android.content.Context;

public class SmsManagerFactor {
	
	private static Context iContext;

	private static SmsManagerFactor instance;

	/**
	 * Every call replaces the shared context, so create() uses the context from the most recent
	 * getInstance call.
	 */
	public static SmsManagerFactor getInstance(Context ct) {
		iContext = ct;
		if (instance == null) {
			instance = new SmsManagerFactor();
		}
		return instance;
	}

	public final ISmsManager create(){
		return create(MTK_Util.NULL_SIM_CARD);
	}
	
	/**
	 * Machine 1 needs a slot id. NULL_SIM_CARD means the slot should be resolved from the SIM
	 * currently in use; when no SIM is in use for data, the default SmsManager sends. Any other
	 * machine code yields null.
	 */
	public final ISmsManager create(int simid){
		
		ISmsManager iSmsManager = null;
		
		if(MachineUtil.getMachine()==MTK_Machine_Adapter.MACHINE){
			if(simid == MTK_Util.NULL_SIM_CARD)
				simid = MTK_Util.getUsingSimID(iContext);
			if(simid == MTK_Util.NULL_SIM_CARD)
				iSmsManager = new Common_SmsManager(iContext);
			else
				iSmsManager = new MTK_SmsManager(iContext, null,simid);
		}else if(MachineUtil.getMachine()==Common_Machine_Adapter.MACHINE || MachineUtil.getMachine()==MTK_CDMA_Machine_Adapter.MACHINE){
			iSmsManager = new Common_SmsManager(iContext);
		}
		
		return iSmsManager;

	}
}
