/*
 * Public-field holder with no logic; xmlservice fills only appName, versionCode, versionName and
 * apkName, and the other fields keep their defaults unless set elsewhere.
 */
package com.quaberio.check;

import android.graphics.drawable.Drawable;

/**
 * 一个应用: 本机安装的信息, 以及 updateapk.xml 中的新版本
 */
public class ApplicationInfo {
	public String appName;
	public String packageName;
	public String versionName;
	public int versionCode;
	public Drawable appIcon;
	public int newVersionCode;
	public String newVersionName;
	public String apkName;
}
