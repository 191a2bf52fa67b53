/*
 * Detects the CDMA2000 carrier build by reflectively reading the CDMA_PRO system property. Only a
 * case-insensitive "yes" matches. A reflective failure is logged and counts as no match. Its id is
 * 2.
 */
package com.base.adapter;

import com.base.log.BaseLog;

/**
 * MTK
 * CDMA2000  运营商
 * 
 *
 */
class MTK_CDMA2000_MachineOp_Adapter extends IMachineOpAdapter {
	public static final int MACHINE_OP=2;
	private static final String CDMA_PRO = "ro.gn.cdma.telecom.custom";
	@Override
	public Boolean isThisMachine() {
		String value = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			java.lang.reflect.Method get = c.getDeclaredMethod("get",String.class);
			value = (String) (get.invoke(c, CDMA_PRO));
			if (value.equalsIgnoreCase("yes")) {
				BaseLog.print("this is CDMA  machine OP");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public int getMachine() {
		return MACHINE_OP;
	}

}
