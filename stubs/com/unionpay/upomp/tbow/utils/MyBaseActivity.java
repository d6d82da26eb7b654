// Stand-in for the UnionPay payment plug-in's base activity (com.unionpay.upomp.tbow.utils.MyBaseActivity):
// keeps the package name of the app that calls the plug-in, so that the plug-in can answer that app.
package com.unionpay.upomp.tbow.utils;

import android.app.Activity;

public class MyBaseActivity extends Activity {
	protected static String appPackage;

	public static void setPackageName(String name) {
		appPackage = name;
	}
}
