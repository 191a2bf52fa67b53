package com.base.adapter;

import com.base.log.BaseLog;

/**
 * MTK 移动 专用  运营商
 * 
 *
 */
class MTK_TD_MachineOp_Adapter extends IMachineOpAdapter {
	public static final int MACHINE_OP = 4;
	private static final String TD_PRO="ro.gn.td.chinamobile.custom";
	@Override
	public int getMachine() {

		return MACHINE_OP;
	}

	@Override
	public Boolean isThisMachine() {
		
		//移动专用
		String value = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			java.lang.reflect.Method get = c.getDeclaredMethod("get",String.class);
			value = (String) (get.invoke(c, TD_PRO));
			// Matches only a case-insensitive "yes"; a missing property or a reflection failure
			// returns false.
			if (value.equalsIgnoreCase("yes")) {
				BaseLog.print("this is TD移动" + " machine OP");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
