/*
 * Operator adapter that reads the system property ro.gn.optrspecsegdef through reflection on the
 * hidden SystemProperties class. It reports operator code 3 when that value equals
 * OP02_SPEC0200_SEGA, ignoring case.
 */
package com.base.adapter;

import com.base.log.BaseLog;

import java.lang.reflect.Method;

class MTK_WCDMA_MachineOp_Adapter extends IMachineOpAdapter {

	public static final int MACHINE_OP = 3;

	MTK_WCDMA_MachineOp_Adapter() {

	}

	@Override
	public int getMachine() {
		return MACHINE_OP;
	}

	@Override
	public Boolean isThisMachine() {

		try {
			Class c = Class.forName("android.os.SystemProperties");
			Method get = c.getDeclaredMethod("get", new Class[] { String.class });
			String value = (String) get.invoke(c, new Object[] { "ro.gn.optrspecsegdef" });
			if ("OP02_SPEC0200_SEGA".equalsIgnoreCase(value)) {
				BaseLog.print("this union 联通 machine OP");
				return true;
			}
		} catch (Exception e) {
			// Any reflective failure is logged, and the device counts as not matching.
			e.printStackTrace();
		}
		return false;
	}

}
