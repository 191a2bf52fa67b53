/*
 * Detects an MTK dual-SIM machine by reading the system property ro.mediatek.gemini_support
 * through reflection on the hidden android.os.SystemProperties.get, and reports machine id 1.
 */
package com.base.adapter;

import com.base.log.BaseLog;

/*** MTK  双卡机型   
*
 */
class MTK_Machine_Adapter extends IMachineAdapter {
	public static final int MACHINE = 1;
	private static final String MTK_PRO = "ro.mediatek.gemini_support";
	@Override
	public int getMachine() {
		
		return MACHINE;
	}
	@Override
	public Boolean isThisMachine() {
		String value = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			java.lang.reflect.Method get = c.getDeclaredMethod("get",String.class);
			// get is static, so the receiver passed to invoke is ignored.
			value = (String) (get.invoke(c, MTK_PRO));
			// Matches only a case-insensitive "true"; if reflection throws, the result is false.
			if (value.equalsIgnoreCase("true")) {
				BaseLog.print("this is MTK  machine ");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
