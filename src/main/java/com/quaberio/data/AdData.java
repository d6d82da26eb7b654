/*
 * Process-wide singleton holding shared state: server addresses, ad and game models, and the
 * outdated-app list that CheckAppUpdate fills and ShowListActivity reads. Instances are created
 * only through getInstance.
 */
package com.quaberio.data;

import com.quaberio.check.ApplicationInfo;
import com.quaberio.model.Ad;
import com.quaberio.model.GameStartInfo;
import com.quaberio.model.MGame;

import java.util.ArrayList;
import java.util.List;

public class AdData {
	private static AdData instance = null;
	
	public Ad myad = new Ad();
	public GameStartInfo gsinfo = new GameStartInfo();
	public String picfolder = "normal";
	public List<MGame> mgames = new ArrayList<MGame>() ;
	public ArrayList<ApplicationInfo> needUpdateapps=new ArrayList<ApplicationInfo>();
	/**
	 * Callers append file names directly, such as "updateapk.xml" or an APK name, so it keeps its
	 * trailing slash.
	 */
	public String webpath="http://203.0.113.10:8081/apkupdate/";
	public boolean isexit = false;
	public String ip="203.0.113.10:8081";
	public String socketip = "203.0.113.10";
	public String appid=" ";
	public static boolean ismainexit = false;
	private AdData(){}
	/**
	 * Created on first call; every later call returns that same object.
	 */
	public static AdData getInstance() {
		if ( null == instance ) {
			instance = new AdData();
		}
		return instance;
	}

}
