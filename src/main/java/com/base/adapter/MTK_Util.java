/*
 * Helpers that ask a MediaTek dual-SIM telephony layer which SIM slot carries the data connection,
 * and whether that slot's card is ready. getUsingSimID reads the data SIM id from system settings
 * and maps it to a slot through a SIMInfo class found by reflection. It then confirms readiness
 * with the bit mask built by getSimCardState. Setting names and classes are reached by reflection,
 * and any failure there ends in NULL_SIM_CARD.
 */
package com.base.adapter;

import android.content.Context;
import android.provider.Settings;
import android.provider.Settings.System;
import android.telephony.TelephonyManager;

import com.base.log.BaseLog;
import com.mediatek.telephony.TelephonyManagerEx;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class MTK_Util {

	// 0 也是sim_a
	public static final int SIM_CARD_A = 0;
	/**
	 * Ready flags are single bits: A is 1 and B is 2, so both ready gives 3.
	 */
	protected static final int SIM_CARD_A_READY = SIM_CARD_A + 1;
	public static final int SIM_CARD_B = 1;
	protected static final int SIM_CARD_B_READY = SIM_CARD_B + 1;
	/**
	 * Empty mask that getSimCardState starts from.
	 */
	protected static int SIM_CARD_NONE = 0;

	/**
	 * Returned when no usable slot is found, and passed to the factories to ask for the slot in
	 * use.
	 */
	public static final int NULL_SIM_CARD = -1;

	
	/**
	 * ORs in the ready bit of each slot whose state is SIM_STATE_READY. For example, only B ready
	 * gives 0|2 = 2, only A gives 1, and both give 3.
	 */
	public static final int getSimCardState(TelephonyManagerEx ex) {

		int card = SIM_CARD_NONE;
		if (TelephonyManager.SIM_STATE_READY == ex
				.getSimState(MTK_Util.SIM_CARD_B)) {
			card = card | SIM_CARD_B_READY;
		}
		if (TelephonyManager.SIM_STATE_READY == ex
				.getSimState(MTK_Util.SIM_CARD_A)) {
			card = card | SIM_CARD_A_READY;
		}
		BaseLog.print("flag:" + card);
		return card;
	}

	
	/**
	 * Reads the data-connection setting, taking its key name and default from hidden
	 * Settings.System fields looked up by reflection. If either field is missing or inaccessible,
	 * the exception is logged and 0 is returned. The System table's column names are only logged.
	 */
	private final static int getUsingSim(Context context) {

		String[] columnNames = context.getContentResolver()
				.query(System.CONTENT_URI, null, null, null, null)
				.getColumnNames();
		for (int i = 0, length = columnNames.length; i < length; i++) {
			BaseLog.print(columnNames[i]);
		}

		try {
			Class cls = System.class;

			Field defaultSIMField = cls
					.getDeclaredField("GPRS_CONNECTION_SETTING_DEFAULT");

			int defaultSIM = defaultSIMField.getInt(cls);

			BaseLog.print("default = " + defaultSIM);

			Field simField = cls.getDeclaredField("GPRS_CONNECTION_SETTING");
			String gprsSimSetting = simField.get(cls).toString();
			BaseLog.print("string:" + gprsSimSetting);

			/** 获取当前使用SIM卡标记:0 - 1 */
			int usingSim = System.getInt(context.getContentResolver(),
					gprsSimSetting, defaultSIM);
			return usingSim;
		} catch (Exception e) {
			BaseLog.print(e.fillInStackTrace());
		}
		return 0;
	}

	public final static int getUsingSimID(Context context) {
		TelephonyManagerEx telephonyManagerEx = new TelephonyManagerEx(context);
		String simID = null;
		int simid = NULL_SIM_CARD;
		long dataConnectionId = 0;

		BaseLog.print(" MTK Util slotID default : " + simid);

		try {

			// The setting key is a SIM id, not a slot. Its name and its not-set default come from
			// hidden static fields, and the stored long id is then read.
			Field simidfield = android.provider.Settings.System.class
					.getDeclaredField("GPRS_CONNECTION_SIM_SETTING");
			simID = (String) simidfield.get(Settings.System.class);
			long dataConnectionId_DEFAULT = android.provider.Settings.System.class
					.getDeclaredField("DEFAULT_SIM_NOT_SET").getLong(
					android.provider.Settings.System.class);
			dataConnectionId = android.provider.Settings.System
					.getLong(context.getContentResolver(), simID,
							dataConnectionId_DEFAULT);
			BaseLog.print(" MTK_Util dataconnectionID : " + dataConnectionId);

			// Scans the nested classes of android.provider.Telephony for one whose name contains
			// SIMInfo, and the last match wins. With no match, simInfo is null, so the next call
			// throws and simid stays NULL_SIM_CARD.
			Class telephonyClass = Class.forName("android.provider.Telephony");
			Class simInfo = null;
			for (int i = 0; i < telephonyClass.getClasses().length; i++) {
				if (telephonyClass.getClasses()[i].toString().contains("SIMInfo")) {
					simInfo = telephonyClass.getClasses()[i];
					BaseLog.print(" simInfo class : " + simInfo.toString());
				}
			}
			Method method = simInfo.getDeclaredMethod("getSlotById",
					new Class[] { Context.class, long.class });
			simid = (Integer) method.invoke(simInfo, new Object[] { context,
					dataConnectionId });
			BaseLog.print(" MTK_Util slot id : " + simid);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// A slot is returned only when its ready bit is set. For example, slot 0 with only B ready
		// gives mask 2, and 2 & 1 = 0, so the result is NULL_SIM_CARD. Slot value 2 maps to A
		// without a readiness check.
		if (SIM_CARD_A == simid) {
			if (SIM_CARD_A_READY == (SIM_CARD_A_READY & getSimCardState(telephonyManagerEx))) {
				BaseLog.print("slot A卡在正常使用");
				return SIM_CARD_A;
			}
		} else if (SIM_CARD_B == simid) {
			if (SIM_CARD_B_READY == (SIM_CARD_B_READY & getSimCardState(telephonyManagerEx))) {
				BaseLog.print("slot B卡在正常使用");
				return SIM_CARD_B;
			}
		} else if (2 == simid) {
			BaseLog.print("slot A卡在正常使用");
			return SIM_CARD_A;
		} 
		BaseLog.print("slot 没有卡正常使用");
		return NULL_SIM_CARD;
	}
}
