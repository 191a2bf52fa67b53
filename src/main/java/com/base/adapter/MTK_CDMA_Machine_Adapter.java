/*
 * Recognises the MTK CDMA machine by the same reflective read of CDMA_PRO that the CDMA2000
 * carrier adapter does, so both match on the same devices. A case-insensitive "yes" matches, and
 * anything else or an exception does not.
 */
package com.base.adapter;

import com.base.log.BaseLog;

/*** MTK  CDMA2000  机型   
*
 */
class MTK_CDMA_Machine_Adapter extends IMachineAdapter {
	public static final int MACHINE = 2;
	private static final String CDMA_PRO = "ro.gn.cdma.telecom.custom";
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
			value = (String) (get.invoke(c, CDMA_PRO));
			if (value.equalsIgnoreCase("yes")) {
				BaseLog.print("this is CDMA  machine ");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
