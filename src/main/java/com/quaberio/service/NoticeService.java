/*
 * A started service that shows a notice screen for a named game after a set number of whole days.
 * Each start command reads the days, gamename and noticestr extras and stores the current time
 * under "time" in the "time_info" preferences. A single background thread, guarded by the static
 * RUN flag, wakes every six minutes. When CheckByTime finds that enough days have passed since the
 * stored time, the thread stores the current time again and opens NoticeActivity with the game
 * name and text. getHasApp looks for an installed non-system app whose label matches gamename and
 * builds a launch pending intent for it.
 */
package com.quaberio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.quaberio.check.CheckAppUpdate;
import com.quaberio.fv.NoticeActivity;

import java.util.Date;
import java.util.List;

public class NoticeService extends Service {
	public Updater updater;
	CheckAppUpdate checkapp;
	/**
	 * 1000*60*6 = 360,000 ms, six minutes between passes.
	 */
	public final int DELAY = 1000 * 60 * 6;
	/**
	 * Stays 1 until onStartCommand reads the extra.
	 */
	public int days = 1;
	public String gamename="";
	public String gamestr="";
	private Intent messageintent = null;
	private PendingIntent messagependingintent = null;
	private boolean isfirst = true;
	private int messagenotificationid = 1000;
	private Notification messagenotification = null;
	private NotificationManager messagenotificationmanager = null;
	PackageManager pm;
	Context con;

	public static boolean RUN = false;
	
	public void onCreate() {
		super.onCreate();
		updater = new Updater();
		checkapp = new CheckAppUpdate(this);
		con=this;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Uses 7 days when the extra is missing. START_REDELIVER_INTENT: a restart after the
		// process was killed gets the start intent again, so intent is never null here.
		days = intent.getIntExtra("days", 7);
		gamestr=intent.getStringExtra("noticestr");
		gamename=intent.getStringExtra("gamename");
		Date d=new Date();
		SharedPreferences timeinfo = getSharedPreferences("time_info", Context.MODE_PRIVATE);
		// Storing now on every start command restarts the countdown, so a repeated or redelivered
		// start pushes the next notice back by days; commit writes synchronously.
		timeinfo.edit().putLong("time", d.getTime()).commit();
		messagenotification = new Notification();
		messagenotification.icon = android.R.drawable.btn_star_big_off;
		messagenotification.tickerText = "新消息";
		messagenotification.defaults = Notification.DEFAULT_SOUND;
		messagenotification.flags |= Notification.FLAG_AUTO_CANCEL;
		messagenotificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		PackageInfo myappinfo=getHasApp(con,gamename);
		pm=getPackageManager();
		// With no matching app, messagependingintent keeps its earlier value, which starts as
		// null.
		if(myappinfo!=null){
			System.out.println("packname:"+myappinfo.packageName);
			Intent messageintent =pm.getLaunchIntentForPackage(myappinfo.packageName);
			messagependingintent = PendingIntent.getActivity(this, 0,
					messageintent, 0);
		}
		// Only the first start command starts the thread; later ones just update days, gamestr and
		// gamename, which the running thread reads.
		if (!RUN) {
		RUN = true;
		updater.start();
		}
		return START_REDELIVER_INTENT;
	}

	// （3）销毁
	public void onDestroy() {
		super.onDestroy();
		RUN = false;
		// Interrupting the sleep makes the catch clear RUN, which ends the loop.
		updater.interrupt();
		updater = null;

	}

	public class Updater extends Thread {

		@Override
		public void run() {
			while (RUN) {

				// The time is stored again before the activity launches, so the next notice waits
				// another full days period.
				if (CheckByTime()) {
					Date date= new Date();
					SharedPreferences timeinfo = con.getSharedPreferences("time_info", Context.MODE_PRIVATE);
					timeinfo.edit().putLong("time",date.getTime()).commit();
					Intent it=new Intent(con,NoticeActivity.class);
					// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("name", gamename);
					it.putExtra("noticestr", gamestr);
					con.startActivity(it);
				}
				System.out.println("run!");
				try {
					Thread.sleep(DELAY);
				} catch (InterruptedException e) {
					RUN = false;
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * A missing key reads as 0, which gives a huge elapsed-day count, so it counts as due. A count
	 * of 0 is never due, even when days is 0 or less. With days 7, an elapsed time of 6 days 23
	 * hours gives 6, which is not due, while 7 days 1 hour gives 7, which is due.
	 */
	public boolean CheckByTime() {
		boolean need = false;
		SharedPreferences timeinfo = getSharedPreferences("time_info", Context.MODE_PRIVATE);
	
		long lasttime= timeinfo.getLong("time",0);
		Date date = new Date();
		int thisday=getDays(date.getTime(),lasttime ); //此处如果调用的是getDay()方法，则是和周几相减，例如：星期三-星期二=1，星期六-星期四=2,周日 0
		if(thisday!=0){
		    if(thisday>=days)
		    {
		    	 need=true;
		    }
		}
		return need;
	}
	
	public int getDays(long etime,long stime){
		// Integer division truncates, so 36 hours gives 1. If the clock moved backwards, the
		// result is zero or negative.
		int day=(int)((etime-stime)/(24*60 * 60 * 1000L));
		return day;
	}
	
	/**
	 * Scans installed packages in order, skips those with the system flag, and returns the first
	 * whose label matches name ignoring case, or null if none match.
	 */
	public static PackageInfo getHasApp(Context con,String name) {
		// 搜索所有安装的应用
		List<PackageInfo> appPackage = con.getPackageManager()
				.getInstalledPackages(0);
		// PackageInfo有一个applicationInfo类，保存所有应用信息
		for (int i = 0; i < appPackage.size(); i++) {
			PackageInfo packageInfo = appPackage.get(i);
			// FLAG_SYSTEM is bit value 1, so comparing the masked result with 1 tests exactly that
			// bit.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
				continue;
			String str = packageInfo.applicationInfo
					.loadLabel(con.getPackageManager()).toString();
			// 判断非系统应用的名称是否相同（忽略大小写）
			if (name.equalsIgnoreCase(str)) {
				return packageInfo;
			}
		}
		return null;
	}
}
