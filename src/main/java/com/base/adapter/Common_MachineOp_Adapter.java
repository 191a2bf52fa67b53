/*
 * Matches the standard branch by reflectively reading the static boolean GN_OVERSEA_PRODUCT from
 * MediaTek's FeatureOption class. A false flag matches. A true flag, or any reflection failure,
 * which is logged, gives no match.
 */
package com.base.adapter;

import com.base.log.BaseLog;

import java.lang.reflect.Field;

/**
 *    通用标准分支机型  
 *
 */
class Common_MachineOp_Adapter extends IMachineOpAdapter {
	public static int MACHINE_OP = 0;

	@Override
	public int getMachine() {
		return MACHINE_OP;
	}

	@Override
	public Boolean isThisMachine() {
		
		try {
			Class<?> FeatureOption = Class
					.forName("com.mediatek.featureoption.FeatureOption");
			Field f = FeatureOption
					.getDeclaredField("GN_OVERSEA_PRODUCT");

			Boolean overseaProduct = f.getBoolean(FeatureOption);
			if (!overseaProduct) {
				// 内销机型
				BaseLog.print(" this 内销机型" + "  " + "(普通机型)");
				return true;
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
		
	}

}
