package com.base.adapter;

import android.content.Context;

public class ApnManagerFactor {

	private static ApnManagerFactor iApnManagerFactor = null;
	private static Context iContext;
	static IApnManager iApnManager;

	private ApnManagerFactor() {

	}

	public final static ApnManagerFactor getInstance(Context iContext) {
		synchronized (ApnManagerFactor.class) {
			// The context is replaced on every call, even once the instance exists, so create()
			// uses the context from the latest getInstance call.
			ApnManagerFactor.iContext = iContext;
			if (iApnManagerFactor == null)
				iApnManagerFactor = new ApnManagerFactor();
		}
		return iApnManagerFactor;

	}

	/**
	 * 无指定Sim卡id 时执行
	 * 
	 * @return
	 */
	public final IApnManager create() {
		// NULL_SIM_CARD means no SIM was given, so the MTK and CDMA branches below ask MTK_Util for
		// the SIM currently in use.
		return create(MTK_Util.NULL_SIM_CARD);
	}
	/**
	 * 指定 id 时执行
	 * @param iSimId 
	 * @return
	 */
	public final IApnManager create(int iSimId) {			
		// Machine 1 maps to MTK and 2 to CDMA; any other value falls back to the common manager,
		// which ignores the SIM id.
		if (MachineUtil.getMachine() == MTK_Machine_Adapter.MACHINE){	
			if (iSimId == MTK_Util.NULL_SIM_CARD) {
				iSimId = MTK_Util.getUsingSimID(iContext);
			}
			iApnManager = new MTK_ApnManager(iSimId);
		}
		else if (MachineUtil.getMachine() == MTK_CDMA_Machine_Adapter.MACHINE)
		{
			if (iSimId == MTK_Util.NULL_SIM_CARD)
				iSimId = MTK_Util.getUsingSimID(iContext);			
			iApnManager = new CDMA_ApnManager(iSimId);
		}
		else
			iApnManager = new Common_ApnManager();		
		return iApnManager;
	}
}
