/*
 * Picks an SMS sender for a CDMA dual-SIM device by card id. Card A uses the platform default
 * manager and card B the MTK per-card manager. Any other id gets null, so callers must check
 * before sending.
 */
package com.base.adapter;

import android.content.Context;

import com.base.log.BaseLog;
import com.mediatek.telephony.gemini.SmsManager;

import java.util.ArrayList;

/**
 * 
 *    mtk  cdma2000  双卡
 *
 */
class MTK_CDMA_SmsManager {

	private int simCardId;
	private Context iContext;

	public MTK_CDMA_SmsManager(Context iContext, SmsManager smsManager, int aiSIMId) {
		this.iContext = iContext;
		this.simCardId = aiSIMId;
		BaseLog.print("mtk cdma  simId: "+simCardId);

		SmsSendManager(simCardId);

	}

	public ISmsManager SmsSendManager(int simId) {
		BaseLog.print(" mtk cdma manager : ");
		ISmsManager ismsManager;
		if (simId == CDMA_Util.SIM_CARD_A) {
			ismsManager = new Common_SmsManager(iContext);
		} else if (simId == CDMA_Util.SIM_CARD_B) {
			// null is passed for the SmsManager because MTK_SmsManager sends through the class's
			// static methods and never reads that field.
			ismsManager = new MTK_SmsManager(iContext, null, simId);
		} else
			ismsManager = null;
		return ismsManager;
	}

	public ArrayList<String> divideMessage(String text) {
		return null;
	}

}
