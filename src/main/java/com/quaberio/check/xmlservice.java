/*
 * Streams an update-list document through Android's pull parser and returns one ApplicationInfo
 * per app element that closes. Each app start tag begins a new object. The child tags inside it
 * fill fields with trimmed text. The matching end tag appends the object to the list and forgets
 * it.
 */
package com.quaberio.check;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析 updateapk.xml:
 * <apps><app><appName/><versionCode/><versionName/><apkName/></app>...</apps>
 */
public class xmlservice {

	public List<ApplicationInfo> parseXml(InputStream in) throws Exception {
		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		ApplicationInfo app = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				// Child tags count only while an app element is open; before the first app tag,
				// and after each app end tag, app is null and they are skipped.
				String name = parser.getName();
				if ("app".equals(name)) {
					app = new ApplicationInfo();
				} else if (app != null) {
					if ("appName".equals(name)) {
						app.appName = parser.nextText().trim();
					} else if ("versionCode".equals(name)) {
						// Empty or non-numeric text throws NumberFormatException out of parseXml,
						// and the apps parsed so far are lost with it.
						app.versionCode = Integer.parseInt(parser.nextText().trim());
					} else if ("versionName".equals(name)) {
						app.versionName = parser.nextText().trim();
					} else if ("apkName".equals(name)) {
						app.apkName = parser.nextText().trim();
					}
				}
			} else if (event == XmlPullParser.END_TAG
					&& "app".equals(parser.getName()) && app != null) {
				// Clearing app after the add stops later stray child tags from writing into an
				// object that is already in the list.
				apps.add(app);
				app = null;
			}
			event = parser.next();
		}
		return apps;
	}
}
