package com.meldatix.billing.modle;

import android.content.Context;

/**
 * 本地记录: the cumulative SMS amount that the server answered, kept in SharedPreferences.
 */
public class Record {
	private static final String NAME = "billing_record";

	/** The kept value, "0" when nothing was kept yet. */
	public static String readSmsTopMoney(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "0");
	}

	public static void writeSmsTopMoney(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
