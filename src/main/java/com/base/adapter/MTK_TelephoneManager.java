/*
 * Answers ITelephoneManager queries for one SIM on an MTK dual-SIM device by passing the card id
 * fixed at construction to each TelephonyManagerEx call, listener registration included.
 * getServiceState and getDeviceSoftwareVersion do not use the card id. getUseingSimCount counts
 * ready cards from a bit-mask state, and isDataConnect asks MTK_Util which SIM is in use.
 */
package com.base.adapter;

import android.content.Context;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;

import com.base.log.BaseLog;
import com.mediatek.telephony.TelephonyManagerEx;

import java.util.List;

/**
 * 
 *  兼容双卡： mTK ，CDMA
 * 
 *
 */
class MTK_TelephoneManager implements ITelephoneManager {
	/**
	 * Card index passed to every per-card query. It stays the same for the life of the object.
	 */
	int simId ;
	private Context iContext;
	private TelephonyManagerEx iTelephon;
	
	public MTK_TelephoneManager(Context iContext,int simId) {
		this.iContext=iContext;
		// One TelephonyManagerEx is built per instance from the context and reused by every query.
		iTelephon= new TelephonyManagerEx(iContext);
		this.simId=simId;
	}
	@Override
	public int getCallState() {
		 
		return iTelephon.getCallState(simId);
	}

	@Override
	public CellLocation getCellLocation() {
		return iTelephon.getCellLocation(simId);
	}

	@Override
	public int getDataActivity() {
		 
		return iTelephon.getDataActivity(simId);
	}

	@Override
	public int getDataState() {
		 
		return iTelephon.getDataState(simId);
	}

	@Override
	public String getDeviceId() {
		return iTelephon.getDeviceId(simId);
	}

	@Override
	public String getDeviceSoftwareVersion() {

		// Returns null instead of querying the platform.
		return null;
	}

	@Override
	public String getLine1Number() {
		 
		return iTelephon.getLine1Number(simId);
	}

	@Override
	public List<NeighboringCellInfo> getNeighboringCellInfo() {
		 
		return iTelephon.getNeighboringCellInfo(simId);
	}

	@Override
	public String getNetworkCountryIso() {
		return iTelephon.getNetworkCountryIso(simId);
	}

	@Override
	public String getNetworkOperator() {
		return iTelephon.getNetworkOperator(simId);
	}

	@Override
	public String getNetworkOperatorName() {
		 
		return iTelephon.getNetworkOperatorName(simId);
	}

	@Override
	public int getNetworkType() {
		return iTelephon.getNetworkType(simId);
	}

	@Override
	public int getPhoneType() {
		return iTelephon.getPhoneType(simId);
	}

	@Override
	public Bundle getServiceState() {
		// No card id is passed, so the result is not tied to simId.
		return iTelephon.getServiceState();
	}

	@Override
	public String getSimCountryIso() {
		return iTelephon.getSimCountryIso(simId);
	}

	@Override
	public String getSimOperator() {
		return iTelephon.getSimOperator(simId);
	}

	@Override
	public String getSimOperatorName() {
		return iTelephon.getSimOperatorName(simId);
	}

	@Override
	public String getSimSerialNumber() {
		 
		return iTelephon.getSimSerialNumber(simId);
	}

	@Override
	public int getSimState() {
		return iTelephon.getSimState(simId);
	}

	@Override
	public String getSubscriberId() {
		return iTelephon.getSubscriberId(simId);
	}

	@Override
	public int getUseingSimCount() {
		// Counts ready cards by masking the state from MTK_Util.getSimCardState with each card's
		// ready bit. The state is read again for each test. With both bits set the count is 2, and
		// with only card B's bit set it is 1. Other bits are ignored, so the result ranges from 0
		// to 2.
		int iCount = 0;
		// 卡1 状态位  0x0001
		if ((MTK_Util.SIM_CARD_A_READY & MTK_Util.getSimCardState(iTelephon)) == MTK_Util.SIM_CARD_A_READY) {
			BaseLog.print(1 + "" + "张卡" + "在正常使用");
			iCount++;
		}
		// 卡2 状态位  0x0002
		if ((MTK_Util.SIM_CARD_B_READY & MTK_Util.getSimCardState(iTelephon)) == MTK_Util.SIM_CARD_B_READY) {
			BaseLog.print(2 + "" + "张卡" + "在正常使用");
			iCount++;
		}
	
		BaseLog.print("几张卡的数量"+iCount);
		
		return iCount;
	}

	@Override
	public String getVoiceMailAlphaTag() {
		return iTelephon.getVoiceMailAlphaTag(simId);
	}

	@Override
	public String getVoiceMailNumber() {
		return iTelephon.getVoiceMailNumber(simId);
	}

	@Override
	public boolean hasIccCard() {
		return iTelephon.hasIccCard(simId);
	}
	
	@Override
	public boolean isDataConnect() {
	// Only checks whether MTK_Util reports some SIM in use. It looks at neither this object's
	// simId nor the data state, so NULL_SIM_CARD is the only case that gives false.
	int usingSimId=MTK_Util.getUsingSimID(iContext);
		if(usingSimId==MTK_Util.NULL_SIM_CARD){

		return false;
		}
		return true;
	}

	@Override
	public boolean isNetworkRoaming() {
		return iTelephon.isNetworkRoaming(simId);
	}
	/**
	 * events is a bit mask of PhoneStateListener LISTEN_ flags, and the listener is registered for
	 * this card only.
	 */
	@Override
	public void listen(PhoneStateListener listener, int events) {  
		 //监听服务状态  
	    iTelephon.listen(listener, events, simId);  
	}
}
