/*
 * Wraps the platform TelephonyManager for a single-SIM view of the device and forwards most
 * ITelephoneManager queries to it unchanged, including listener registration. Three answers are
 * fixed instead of queried: getServiceState gives null, getUseingSimCount gives 1 and
 * isDataConnect gives true. Callers that branch on these get the same result whatever the real
 * device state is.
 */
package com.base.adapter;

import android.content.Context;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;

class Common_TelephoneManager implements ITelephoneManager {
	private TelephonyManager telManager;
	private Context iContext;
	public Common_TelephoneManager(Context iContext) {
		this.iContext=iContext;
		// The service is looked up once from the context given here, and every later call reuses
		// it.
		telManager=(TelephonyManager)iContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
	@Override
	public int getCallState() {
		return telManager.getCallState();
	}

	@Override
	public CellLocation getCellLocation() {
		return telManager.getCellLocation();
	}

	@Override
	public int getDataActivity() {
		return telManager.getDataActivity();
	}

	@Override
	public int getDataState() {
		return telManager.getDataState();
	}

	@Override
	public String getDeviceId() {
		// Identifier queries like this one go to the platform as is, so they need the phone-state
		// permission the platform requires for them.
		return telManager.getDeviceId();
	}

	@Override
	public String getDeviceSoftwareVersion() {
		return telManager.getDeviceSoftwareVersion();
	 
	}

	@Override
	public String getLine1Number() {
		 
		return telManager.getLine1Number();
	}

	@Override
	public List<NeighboringCellInfo> getNeighboringCellInfo() {
		 
		return telManager.getNeighboringCellInfo();
	}

	@Override
	public String getNetworkCountryIso() {
		 
		return telManager.getNetworkCountryIso();
	}

	@Override
	public String getNetworkOperator() {
		 
		return telManager.getNetworkOperator();
	}

	@Override
	public String getNetworkOperatorName() {
		 
		return telManager.getNetworkOperatorName();
	}

	@Override
	public int getNetworkType() {
		 
		return telManager.getNetworkType();
	}

	@Override
	public int getPhoneType() {
		 
		return telManager.getPhoneType();
	}

	@Override
	public Bundle getServiceState() {
		// No Bundle is built, so callers must check for null before reading it.
		return null;
	}

	@Override
	public String getSimCountryIso() {
		return telManager.getSimCountryIso();
	}

	@Override
	public String getSimOperator() {
		 
		return telManager.getSimOperator();
	}

	@Override
	public String getSimOperatorName() {
		return telManager.getSimOperatorName();
	}

	@Override
	public String getSimSerialNumber() {
		return telManager.getSimSerialNumber();
	}

	@Override
	public int getSimState() {
		return telManager.getSimState();
	}

	@Override
	public String getSubscriberId() {
		return telManager.getSubscriberId();
	}

	@Override
	public int getUseingSimCount() {
		// Always one, without looking at the SIM state, unlike the MTK version that counts ready
		// cards.
		return 1;
	}

	@Override
	public String getVoiceMailAlphaTag() {
		return telManager.getVoiceMailAlphaTag();
	}

	@Override
	public String getVoiceMailNumber() {
		return telManager.getVoiceMailNumber();
	}

	@Override
	public boolean hasIccCard() {
		return telManager.hasIccCard();
	}
	
	@Override
	public boolean isDataConnect() {
	// Returns true without asking the platform for the data state.
	return true;
	}

	@Override
	public boolean isNetworkRoaming() {
		return telManager.isNetworkRoaming();
	}
	/**
	 * events is a bit mask of PhoneStateListener LISTEN_ flags, and passing LISTEN_NONE stops the
	 * listener.
	 */
	@Override
	public void listen(PhoneStateListener listener, int events) {  
		 //监听服务状态  
		telManager.listen(listener, events);          
	    
	}

}
