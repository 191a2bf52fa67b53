/*
 * Gives the preferred-APN content URI for a CDMA device. When the device reports more than one
 * card, the SIM id fixed at construction picks card A's or card B's URI. A single-card device
 * always gets card A's URI.
 */
package com.base.adapter;

import com.base.log.BaseLog;

class CDMA_ApnManager implements IApnManager {
	/*
	 * 卡A
	 */
	private static final String ACard_URL = "content://telephony/carriers_cdma/preferapn";
	/*
	 * 卡B
	 */
	private static final String BCard_URL = "content://telephony/carriers_gemini/preferapn";
	private int iSIMid;

	public CDMA_ApnManager(int iSIMid) {
		this.iSIMid = iSIMid;
	}

	@Override
	public String getApnURI() {
		String APN = null;  
		// The card count is read once for each test. On the multi-card branch, an id other than A
		// or B gets null, and so does SIM_CARD_NONE.
		if (CDMA_Util.getSimCardCount() == CDMA_Util.SIM_MORE_CARD) {
			if (iSIMid == CDMA_Util.SIM_CARD_A) {
				BaseLog.print("this SIMCARD_A " + ACard_URL);
				return ACard_URL;
			} else if (iSIMid == CDMA_Util.SIM_CARD_B) {
				BaseLog.print("this SIMCARD_B " + BCard_URL);
				return BCard_URL;
			}
		} else if(CDMA_Util.getSimCardCount() == CDMA_Util.SIM_ONE_CARD) {
			APN = ACard_URL;
		}
		return APN;
	}

}
