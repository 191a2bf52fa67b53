/*
 * Sends SMS through the static methods of MediaTek's gemini SmsManager. Each send passes the card
 * id stored at construction, so the message goes out on that card. The SmsManager instance handed
 * to the constructor is stored but never used by these methods, which is why callers may pass
 * null. Splitting a message does not depend on the card.
 */
package com.base.adapter;

import android.app.PendingIntent;
import android.content.Context;

import com.base.log.BaseLog;
import com.mediatek.telephony.gemini.SmsManager;

import java.util.ArrayList;

/**
 *    MTK   CDMA 处理
 *
 */

class MTK_SmsManager implements ISmsManager {
	
	private int simCardId;

	private Context iContext;
	private SmsManager smsManager;

	public MTK_SmsManager(Context iContext, SmsManager smsManager,int aiSIMId) {
		this.iContext = iContext;
		this.smsManager = smsManager;
		this.simCardId=aiSIMId;
		
		BaseLog.print("simId: "+simCardId);
		
	}

	@Override
	public ArrayList<String> divideMessage(String text) {
		// No card id is passed because splitting depends only on the text.
		return SmsManager.divideMessage(text);
	}

	@Override
	public void sendDataMessage(String destinationAddress, String scAddress,
			short destinationPort, byte[] data, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		// Unlike the platform signature, simCardId sits between the payload and the intents.
		SmsManager.sendDataMessage(destinationAddress, scAddress, destinationPort, data, simCardId, sentIntent, deliveryIntent);		
	}

	@Override
	public void sendMultipartTextMessage(String destinationAddress,
			String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		// The card id goes between the parts and the intent lists, and the intents pair with parts
		// by index.
		SmsManager.sendMultipartTextMessage(destinationAddress, scAddress, parts, simCardId, sentIntents, deliveryIntents);		
	}

	@Override
	public void sendTextMessage(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		BaseLog.print("mtk manager sendText");
		// Logs the destination, service centre and card id before the send so a wrong card choice
		// shows in the log.
		BaseLog.print("destinationAddress : "+destinationAddress+"  scAddress:　"+scAddress+" simCardId:  "+simCardId);
		SmsManager.sendTextMessage(destinationAddress, scAddress, text, simCardId, sentIntent, deliveryIntent);
	}

}
