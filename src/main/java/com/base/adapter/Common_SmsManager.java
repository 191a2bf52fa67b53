/*
 * Sends SMS through the platform's default SmsManager. It is fetched once in the constructor and
 * reused for every call. Each ISmsManager method hands its arguments straight to it, so messages
 * go out on whatever subscription the platform treats as default.
 */
package com.base.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 *    普通机型发送数据
 * 
 *
 */
class Common_SmsManager implements ISmsManager {

	private SmsManager smsManager;
	private Context iContext;

	public Common_SmsManager(Context iContext) {
		this.iContext = iContext;
		smsManager = SmsManager.getDefault();
	}


	@Override
	public ArrayList<String> divideMessage(String text) {
		// The platform splits the text into parts that each fit one SMS. Feed the list to
		// sendMultipartTextMessage.
		return smsManager.divideMessage(text);
	}

	@Override
	public void sendDataMessage(String destinationAddress, String scAddress,
			short destinationPort, byte[] data, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		smsManager.sendDataMessage(destinationAddress, scAddress, destinationPort, data, sentIntent, deliveryIntent);
		
	}

	@Override
	public void sendMultipartTextMessage(String destinationAddress,
			String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		// When given, sentIntents and deliveryIntents pair with parts by index, so each list
		// should match the parts list in order.
		smsManager.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
	}

	@Override
	public void sendTextMessage(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
	}

}
