/*
 * One SMS-sending contract for text, multipart and data messages. Callers use it the same way
 * whether the implementation goes through the platform default manager or a per-card MTK manager.
 */
package com.base.adapter;

import android.app.PendingIntent;

import java.util.ArrayList;

/**
 *    普通机型 三种  发送、定制机（mtk cdma） 发送  ，mtk发送 
 *
 */
public interface ISmsManager {
	  public ArrayList<String> divideMessage(String text);

	  /**
	   * destinationPort is the application port the binary payload is addressed to on the
	   * receiving side.
	   */
	  public void sendDataMessage(String destinationAddress, String scAddress, short destinationPort,
	            byte[] data, PendingIntent sentIntent, PendingIntent deliveryIntent) ;

	  public void sendMultipartTextMessage(String destinationAddress, String scAddress,
	            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
	            ArrayList<PendingIntent> deliveryIntents) ;

	  public void sendTextMessage(String destinationAddress, String scAddress, String text,
	            PendingIntent sentIntent, PendingIntent deliveryIntent) ;

	
}
