/*
 * Stand-in for the MediaTek system image's com.mediatek.telephony.TelephonyManagerEx, which only a
 * MediaTek dual-SIM phone has. It holds just the members the library calls and hands each on to
 * Android's TelephonyManager, by slot where Android takes one (getSimState, getDeviceId).
 */
package com.mediatek.telephony;

import android.content.Context;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.List;

public class TelephonyManagerEx {

	private final TelephonyManager tm;

	public TelephonyManagerEx(Context context) {
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * simId is dropped here and in every forward below except getDeviceId and getSimState, so each
	 * answer is the default subscription's. MediaTek's class answers for the SIM named.
	 */
	public int getCallState(int simId) {
		return tm.getCallState();
	}

	public CellLocation getCellLocation(int simId) {
		return tm.getCellLocation();
	}

	public int getDataActivity(int simId) {
		return tm.getDataActivity();
	}

	public int getDataState(int simId) {
		return tm.getDataState();
	}

	public String getDeviceId(int simId) {
		return tm.getDeviceId(simId);
	}

	public String getLine1Number(int simId) {
		return tm.getLine1Number();
	}

	public List<NeighboringCellInfo> getNeighboringCellInfo(int simId) {
		return tm.getNeighboringCellInfo();
	}

	public String getNetworkCountryIso(int simId) {
		return tm.getNetworkCountryIso();
	}

	public String getNetworkOperator(int simId) {
		return tm.getNetworkOperator();
	}

	public String getNetworkOperatorName(int simId) {
		return tm.getNetworkOperatorName();
	}

	public int getNetworkType(int simId) {
		return tm.getNetworkType();
	}

	public int getPhoneType(int simId) {
		return tm.getPhoneType();
	}

	public Bundle getServiceState() {
		ServiceState state = tm.getServiceState();
		if (state == null) {
			return null;
		}
		Bundle bundle = new Bundle();
		state.fillInNotifierBundle(bundle);
		return bundle;
	}

	public String getSimCountryIso(int simId) {
		return tm.getSimCountryIso();
	}

	public String getSimOperator(int simId) {
		return tm.getSimOperator();
	}

	public String getSimOperatorName(int simId) {
		return tm.getSimOperatorName();
	}

	public String getSimSerialNumber(int simId) {
		return tm.getSimSerialNumber();
	}

	public int getSimState(int simId) {
		return tm.getSimState(simId);
	}

	public String getSubscriberId(int simId) {
		return tm.getSubscriberId();
	}

	public String getVoiceMailAlphaTag(int simId) {
		return tm.getVoiceMailAlphaTag();
	}

	public String getVoiceMailNumber(int simId) {
		return tm.getVoiceMailNumber();
	}

	public boolean hasIccCard(int simId) {
		return tm.hasIccCard();
	}

	public boolean isNetworkRoaming(int simId) {
		return tm.isNetworkRoaming();
	}

	public void listen(PhoneStateListener listener, int events, int simId) {
		tm.listen(listener, events);
	}
}
