/*
 * Declares telephony queries that mirror TelephonyManager's getters, plus a count of SIMs in use
 * and a data-connection check. AdapterTest shows a plain-phone implementation and per-card
 * instances from TelephoneManagerFactor answering through them.
 */
package com.base.adapter;

import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;

import java.util.List;

/**
 * 电话信息查询：普通机型查默认卡，MTK 双卡机型查指定的卡。
 */
public interface ITelephoneManager {

	public int getCallState();

	public CellLocation getCellLocation();

	public int getDataActivity();

	public int getDataState();

	public String getDeviceId();

	public String getDeviceSoftwareVersion();

	public String getLine1Number();

	public List<NeighboringCellInfo> getNeighboringCellInfo();

	public String getNetworkCountryIso();

	public String getNetworkOperator();

	public String getNetworkOperatorName();

	public int getNetworkType();

	public int getPhoneType();

	/**
	 * AdapterTest shows the plain-phone implementation returning null here.
	 */
	public Bundle getServiceState();

	public String getSimCountryIso();

	public String getSimOperator();

	public String getSimOperatorName();

	public String getSimSerialNumber();

	public int getSimState();

	public String getSubscriberId();

	/**
	 * 正在使用的 SIM 卡数量
	 */
	public int getUseingSimCount();

	public String getVoiceMailAlphaTag();

	public String getVoiceMailNumber();

	public boolean hasIccCard();

	/**
	 * AdapterTest expects false when no card carries data.
	 */
	public boolean isDataConnect();

	public boolean isNetworkRoaming();

	/**
	 * events are PhoneStateListener LISTEN_* flags; AdapterTest shows the listener registered with
	 * the system TelephonyManager.
	 */
	public void listen(PhoneStateListener listener, int events);
}
