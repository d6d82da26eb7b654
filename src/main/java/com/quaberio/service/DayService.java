/*
 * A started service runs one background thread that wakes every hour. On each wake it applies
 * CheckByTime's timing rule and, when a check is due, calls CheckAppUpdate.getHttpXml. A true
 * result posts a notification that opens ShowListActivity. The static RUN flag is the loop
 * condition and makes sure the thread is started only once. onStartCommand must set the
 * notification manager and pending intent before the thread can use them.
 */
package com.quaberio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quaberio.check.CheckAppUpdate;
import com.quaberio.check.ShowListActivity;
import com.quaberio.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DayService extends Service{
	public Updater updater;
	CheckAppUpdate checkapp;
	/**
	 * 1000*60*60 = 3,600,000 ms, one hour between passes.
	 */
	public final int DELAY=1000*60*60;
	private Intent messageintent=null;
	private PendingIntent messagependingintent=null;
	/**
	 * Makes the first CheckByTime call, which happens right after the thread starts, return false
	 * without checking anything.
	 */
	private boolean isfirst=true;
	private int messagenotificationid=1000;
	private Notification messagenotification=null;
	private NotificationManager messagenotificationmanager=null;
	
	/**
	 * Static, so it is shared by every instance; onDestroy or an interrupted sleep clears it,
	 * which ends the loop.
	 */
	public static boolean RUN=false;
	
	public void onCreate(){
		super.onCreate();
		updater=new Updater();
		checkapp=new CheckAppUpdate(this);
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// 更新通知
				messagenotification = new Notification();
				messagenotification.icon = android.R.drawable.ic_popup_sync;
				messagenotification.tickerText = "新消息";
				messagenotification.defaults = Notification.DEFAULT_SOUND;
				messagenotification.flags |= Notification.FLAG_AUTO_CANCEL;
				messagenotificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				messageintent = new Intent(this, ShowListActivity.class);
				messagependingintent = PendingIntent.getActivity(this, 0,
						messageintent, 0);
		// A later start command only refreshes the fields above, since a Thread object can be
		// started only once.
		if (!RUN) {
		RUN=true;
			updater.start();
		}
		return START_STICKY;
	}
	
	//（3）销毁
	public void onDestroy(){
		super.onDestroy();
		RUN=false;
		// Wakes the thread from sleep; the catch there clears RUN, so the loop exits.
		updater.interrupt();
		updater=null;
		
	}
	
	public  class Updater extends Thread{
		
		@Override
		public void run() {
			while(RUN){
			
					if(CheckByTime()){
						boolean hasnew=checkapp.getHttpXml();
				if ( hasnew){
					messagenotification = new Notification.Builder(DayService.this)
							.setSmallIcon(android.R.drawable.ic_popup_sync)
							.setTicker("新消息")
							.setContentTitle("更新消息")
							.setContentText("您有应用需要更新!")
							.setContentIntent(messagependingintent)
							.setDefaults(Notification.DEFAULT_SOUND)
							.setAutoCancel(true)
							.build();
					messagenotificationmanager.notify(messagenotificationid,
							messagenotification);
					// Each new notification gets its own id (1000, 1001…) instead of replacing the
					// previous one.
					messagenotificationid++;
			}
					}
				System.out.println("run!");
				try {
					Thread.sleep(DELAY);
				} catch (InterruptedException e) {
					RUN=false;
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
	 * Returns false on the first call or without network. With no lasttime, it returns true and
	 * records now. Otherwise it needs at least two whole days since lasttime and a current GMT+8
	 * hour from 9 to 21. For example, from Monday 10:00 to Wednesday 08:00 is 46 hours, which
	 * counts as 1 day, so false; Wednesday 10:00 gives 2 days and hour 10, so true.
	 */
	public boolean CheckByTime(){
		 boolean need=false;
		 if(isfirst){
			 isfirst=false;
		 }
		 else{
			 if(Tools.isNetWork(this)){
				 Date date= new Date();
				 if(lasttime==null){
					 lasttime=date;
					 need=true;
				 }
				 else{
					 // 按经过的天数比较，而不是星期几
					 if((date.getTime()-lasttime.getTime())/86400000L>=2){
						 SimpleDateFormat sdf = new SimpleDateFormat("HH");
						 sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
						 int th=Integer.parseInt(sdf.format(lasttime));
						 System.out.println(th);
						 int nh=Integer.parseInt(sdf.format(date));
						 System.out.println(nh);
						 // Outside the window, lasttime is left unchanged, so the next hourly pass
						 // tries again.
						 if(nh>=9&&nh<22){
							 need=true;
						 lasttime=date;
						 }
					 }
				 }
			 }
		 }
		 return need;
	}
	
	/**
	 * Kept only in memory, so after the process restarts the first check past isfirst counts as
	 * due.
	 */
	public Date lasttime;
}
