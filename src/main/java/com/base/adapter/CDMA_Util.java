/*
 * Tells multi-card from single-card CDMA devices by reading ro.gn.cdma.gnphone.support through
 * reflection on android.os.SystemProperties.
 */
package com.base.adapter;

import com.base.log.BaseLog;

class CDMA_Util {
	public static final int NULL_SIM_CARD = -1;
	public static final int SIM_CARD_A = 0;
	public static final int SIM_CARD_B = 1;
	
	protected static final int SIM_CARD_NONE = 0;
	protected static final int SIM_MORE_CARD = 1;
	protected static final int SIM_ONE_CARD = 2;
	public final static int getSimCardCount() {
		String value = "";
		try {
			Class c = Class.forName("android.os.SystemProperties");
			java.lang.reflect.Method get = c.getDeclaredMethod("get", String.class);
			value = (String) (get.invoke(c, "ro.gn.cdma.gnphone.support"));
			BaseLog.print("电信定制机是否多卡：　" + value);
			// Only a case-insensitive "yes" means several cards and any other value means one
			// card. SIM_CARD_NONE comes back only when the reflective lookup throws.
			if (value.equalsIgnoreCase("yes")) {
				return SIM_MORE_CARD;
			}else
				return SIM_ONE_CARD;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return SIM_CARD_NONE;
	}
}
