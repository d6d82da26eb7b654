/*
 * Downloads an update list from the server base path in AdData and parses it with xmlservice. It
 * then compares that list against the installed packages, matching on application label, and
 * collects each non-system app whose installed versionCode is lower than the server's. The result
 * goes into needUpdateList, and the same list object is stored in AdData.needUpdateapps, where
 * ShowListActivity reads it. getHttpXml is the entry point and calls checkApp only when the parsed
 * list is not empty; scanNeedUpdateApp just wraps it.
 */
package com.quaberio.check;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.quaberio.data.AdData;
import com.quaberio.util.Tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CheckAppUpdate {
	public Context con;
	/**
	 * Refilled on each checkApp run and shared by reference with AdData, so clearing it here also
	 * empties AdData's view.
	 */
	public ArrayList<ApplicationInfo> needUpdateList = new ArrayList<ApplicationInfo>();
	/**
	 * Server entries from the parsed XML, compared against installed apps by appName ignoring
	 * case.
	 */
	List<ApplicationInfo> httpapp = new ArrayList<ApplicationInfo>();
	static final String ACTION_1 = "down";
	public static Handler refreshTitleHandler;

	public CheckAppUpdate(Context con) {
		this.con = con;
	}

	/**
	 * Blocks the calling thread on network I/O; returns true only if the download and parse
	 * succeed and checkApp finds at least one outdated app; any exception is printed and leaves
	 * false.
	 */
	public boolean getHttpXml() {
		boolean isUpdate = false;

		try {

			URL url = new URL(AdData.getInstance().webpath + "updateapk.xml");
			System.out.println("update~~~");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				conn.connect();
				InputStream inputStream = conn.getInputStream();
				xmlservice myparser = new xmlservice();
				httpapp = myparser.parseXml(inputStream);
				// An empty server list skips the scan, so needUpdateList and AdData keep whatever
				// the previous run left.
				if (httpapp.size() != 0) {
					isUpdate = checkApp();
				}
			} finally {
				conn.disconnect(); // closes the stream too, also when parsing fails
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return isUpdate;
	}

	public boolean checkApp() {
		// Empties the list in place rather than replacing it, so the reference already held by
		// AdData stays current.
		needUpdateList.removeAll(needUpdateList);
		boolean isUpdate = false;
		ApplicationInfo tmpAppInfo;

		List<PackageInfo> appPackage = con.getPackageManager().getInstalledPackages(0);

		for (int i = 0; i < appPackage.size(); i++) {// 全部应用

			PackageInfo packageInfo = appPackage.get(i);// 系统应用列表（包括各项属性）

			tmpAppInfo = new ApplicationInfo();
			tmpAppInfo.appName = ""
					+ packageInfo.applicationInfo.loadLabel(con.getPackageManager());// 应用名称
			tmpAppInfo.packageName = packageInfo.packageName;// 包名
			tmpAppInfo.versionName = packageInfo.versionName;// 版本名
			tmpAppInfo.versionCode = packageInfo.versionCode;// 版本号
			tmpAppInfo.appIcon = packageInfo.applicationInfo
					.loadIcon(con.getPackageManager());
			Drawable drawable = tmpAppInfo.appIcon;
			Bitmap bm;
			if (drawable instanceof BitmapDrawable) {
				bm = ((BitmapDrawable) drawable).getBitmap();
			} else { // adaptive or vector icons are drawn into a bitmap of their own size
				bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
				drawable.draw(new Canvas(bm));
			}
			// Runs for every installed package, system ones included, writing its icon as
			// "<label>.png".
			Tools.saveFile(bm, tmpAppInfo.appName +".png");
			if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 0) {
				// 只检查非系统应用
				for (ApplicationInfo happ : httpapp) {
					// Example: installed versionCode 3 against server 5 is added with the server's
					// version name and apk name; equal codes are not added, and a non-newer
					// same-name entry does not stop the search.
					if (tmpAppInfo.appName.equalsIgnoreCase(happ.appName)) {
						System.out.println("appname:" + happ.appName);
						if (tmpAppInfo.versionCode < happ.versionCode) {
							tmpAppInfo.newVersionCode = happ.versionCode;
							tmpAppInfo.newVersionName = happ.versionName;
							tmpAppInfo.apkName = happ.apkName;
							needUpdateList.add(tmpAppInfo);
							break;
						}
					}
				}
				AdData.getInstance().needUpdateapps = needUpdateList;
				if (needUpdateList.size() > 0) 
					isUpdate = true;
			}
		}
		return isUpdate;
	}
	/**
	 * Runs the network check only for its effect on needUpdateList and AdData; the check's result
	 * is dropped and false is returned regardless.
	 */
	public boolean scanNeedUpdateApp()
	{
		getHttpXml();
		return false;
	}
}
