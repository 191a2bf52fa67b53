/*
 * Stand-in for the MediaTek system image's gemini SmsManager, which only a MediaTek dual-SIM
 * phone has. It holds just the static members the library calls; each send goes through
 * Android's SmsManager for the given SIM (getSmsManagerForSubscriptionId), so the chosen SIM sends,
 * and a message is split as the default SMS subscription splits it.
 */
package com.mediatek.telephony.gemini;

import android.app.PendingIntent;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;

public class SmsManager {

	private SmsManager() {
	}

	private static android.telephony.SmsManager forSim(int simId) {
		// simId goes in as a subscription id, and Android subscription ids need not equal the slot
		// number MediaTek takes.
		return android.telephony.SmsManager.getSmsManagerForSubscriptionId(simId);
	}

	public static ArrayList<String> divideMessage(String text) {
		return forSim(SubscriptionManager.getDefaultSmsSubscriptionId()).divideMessage(text);
	}

	public static void sendDataMessage(String destinationAddress, String scAddress,
			short destinationPort, byte[] data, int simId, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		forSim(simId).sendDataMessage(destinationAddress, scAddress, destinationPort, data,
				sentIntent, deliveryIntent);
	}

	public static void sendMultipartTextMessage(String destinationAddress, String scAddress,
			ArrayList<String> parts, int simId, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		forSim(simId).sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents,
				deliveryIntents);
	}

	public static void sendTextMessage(String destinationAddress, String scAddress, String text,
			int simId, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		forSim(simId).sendTextMessage(destinationAddress, scAddress, text, sentIntent,
				deliveryIntent);
	}
}
