package com.meldatix.billing.modle;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

public class Tools {
	private static int ordersSeq = 0;

	/** 订单号: imei, the time in milliseconds and a sequence number, so two calls never match. */
	public static synchronized String getOrdersNo(String imei) {
		ordersSeq = (ordersSeq + 1) % 1000;
		return imei + System.currentTimeMillis() + String.format("%03d", ordersSeq);
	}

	/** 发短信: the sent intent is broadcast with sentAction and the result code of the send. */
	public static void sendSMS(Context context, String number, String content, String sentAction) {
		PendingIntent sent = PendingIntent.getBroadcast(context, 0, new Intent(sentAction), 0);
		SmsManager.getDefault().sendTextMessage(number, null, content, sent, null);
	}
}
