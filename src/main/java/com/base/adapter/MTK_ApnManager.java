/*
 * Maps the SIM id fixed at construction to a preferred-APN content URI. SIM_CARD_A gets the
 * standard carriers URI and SIM_CARD_B the gemini one. Any other id gets null, which callers must
 * handle before building a query.
 */
package com.base.adapter;

import com.base.log.BaseLog;

/**
 *    MTK apn 查询
 *
 */
class MTK_ApnManager implements IApnManager {

	/*
	 * 卡A
	 */
	private static final String ACard_URL = "content://telephony/carriers/preferapn";
	/*
	 * 卡B
	 */
	private static final String BCard_URL = "content://telephony/carriers_gemini/preferapn";
	private int iSIMid;

	public MTK_ApnManager(int iSIMid) {
		this.iSIMid = iSIMid;
	}

	@Override
	public String getApnURI() {
		if (iSIMid == MTK_Util.SIM_CARD_A) {
			BaseLog.print("this SIMCARD_A " + ACard_URL);
			return ACard_URL;

		} else if (iSIMid == MTK_Util.SIM_CARD_B) {
			BaseLog.print("this SIMCARD_B " + BCard_URL);
			return BCard_URL;

		}
		return null;
	}

}
