package com.meldatix.billing.modle;

import android.util.Log;

/**
 * Log lines "method: msg" under tag: d debug, e error, t leaderboard, u UnionPay/Alipay, v verbose.
 */
public class Debug {
	public static void Log_d(String tag, String method, String msg) {
		Log.d(tag, method + ": " + msg);
	}

	public static void Log_e(String tag, String method, String msg) {
		Log.e(tag, method + ": " + msg);
	}

	public static void Log_t(String tag, String method, String msg) {
		Log.i(tag, method + ": " + msg);
	}

	public static void Log_u(String tag, String method, String msg) {
		Log.i(tag, method + ": " + msg);
	}

	public static void Log_v(String tag, String method, String msg) {
		Log.v(tag, method + ": " + msg);
	}
}
