/*
 * Robolectric tests of the SDK's app-update check, its update list and download dialog, and the
 * timing and launch rules of DayService and NoticeService, with the local AdServer from
 * Support.server() answering update queries and serving apk files. Installed apps are faked
 * through the shadow PackageManager by install(). The service tests set the static RUN flag, start
 * the service's updater thread themselves, wait through Support.waitFor for its notification or
 * activity, and stop it with onDestroy. Time checks write the "time_info" preferences or the
 * lasttime field directly, and use DAY to express ages.
 */
package com.quaberio;

import static com.quaberio.Support.click;
import static com.quaberio.Support.onOtherThread;
import static com.quaberio.Support.page;
import static com.quaberio.Support.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quaberio.check.ApplicationInfo;
import com.quaberio.check.CheckAppUpdate;
import com.quaberio.check.ShowListActivity;
import com.quaberio.data.AdData;
import com.quaberio.fv.NoticeActivity;
import com.quaberio.service.DayService;
import com.quaberio.service.NoticeService;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ads.AdServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatesAndNoticesTest {
	/**
	 * Milliseconds in one day: 24 × 60 × 60 × 1000.
	 */
	static final long DAY = 86400000L;
	AdServer server;
	Application app;
	PackageManager pm;

	@Before
	public void setUp() throws Exception {
		server = Support.server();
		app = RuntimeEnvironment.getApplication();
		pm = app.getPackageManager();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** An installed app with a launcher activity; every installed app gets a bitmap icon. */
	private void install(String pkg, String label, int versionCode, boolean system) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.versionCode = versionCode;
		p.versionName = versionCode + ".0";
		p.applicationInfo = new android.content.pm.ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = label;
		if (system)
			p.applicationInfo.flags |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
		shadowOf(pm).installPackage(p);
		// Gives the package a launcher activity so that a launch intent can be resolved for it;
		// the notice test depends on this to start the game.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, f);
		// Resets the icon of every installed package on each call, so packages added by earlier
		// calls also keep a bitmap icon unless a test replaces it afterwards.
		for (PackageInfo i : pm.getInstalledPackages(0))
			shadowOf(pm).setUnbadgedApplicationIcon(i.packageName,
					new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void updateCheckListsOlderNonSystemAppsAndNotifies() throws Exception {
		install("com.example.skyrace", "Sky Race", 1, false);
		install("com.example.starfarm", "Star Farm", 5, false);
		// A system app whose label differs from Sky Race only in case; the check must leave it
		// out.
		install("com.example.skysys", "sky race", 1, true);
		// Swaps Sky Race's icon for an adaptive, non-bitmap drawable, so the update check must
		// also handle that kind of icon.
		shadowOf(pm).setUnbadgedApplicationIcon("com.example.skyrace",
				new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new BitmapDrawable(app.getResources(),
						Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888))));
		// Queries the server and fills AdData.needUpdateapps; only Sky Race is listed, with the
		// server's version 3, and neither Star Farm at version 5 nor the system app appears.
		assertTrue(new CheckAppUpdate(app).getHttpXml());
		List<ApplicationInfo> need = AdData.getInstance().needUpdateapps;
		assertEquals(1, need.size());
		assertEquals("com.example.skyrace", need.get(0).packageName);
		assertEquals(3, need.get(0).newVersionCode);
		assertEquals("SkyRace.apk", need.get(0).apkName);
		// the service's loop: past its first (always false) check it notifies; the notice opens the list
		DayService.RUN = true;
		DayService s = Robolectric.buildService(DayService.class).create().startCommand(0, 1).get();
		// The test uses up the first check, which always returns false, itself, so the updater
		// thread's next check can pass and notify.
		assertFalse(s.CheckByTime());
		s.updater.start();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		// Stops the loop once a notification has appeared, so the thread does not outlive the
		// test.
		s.onDestroy();
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("更新消息", shadowOf(n).getContentTitle());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ShowListActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void updateListClickAsksThenDownloadsFromStandIn() throws Exception {
		ApplicationInfo info = new ApplicationInfo();
		info.appName = "Sky Race";
		info.versionName = "1.0";
		info.newVersionName = "3.0";
		info.apkName = "SkyRace.apk";
		AdData.getInstance().needUpdateapps = new ArrayList<ApplicationInfo>(List.of(info));
		ShowListActivity list = Robolectric.buildActivity(ShowListActivity.class).setup().get();
		assertTrue(page(list).contains("最新版本3.0"));
		// The click runs on its own thread, as a JavaScript bridge call would, and the dialog only
		// appears after the main looper is idled.
		onOtherThread(() -> { click(list, "0"); return null; });
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("最新版本:3.0"));
		// Confirming opens webpath + apkName, and the read below shows that the server really
		// serves bytes at that URL.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf(list).getNextStartedActivity().getDataString();
		assertEquals(server.base() + "apkupdate/SkyRace.apk", url);
		assertTrue(new URL(url).openStream().readAllBytes().length > 0);
		assertEquals("开始下载!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticeDueAfterStoredTimeIsDaysOld() {
		NoticeService ns = Robolectric.buildService(NoticeService.class).create().get();
		SharedPreferences time = app.getSharedPreferences("time_info", 0);
		long now = new Date().getTime();
		ns.days = 2;
		// With no stored time the notice is due at once.
		assertTrue(ns.CheckByTime()); // nothing stored yet
		time.edit().putLong("time", now - DAY - 1000).commit();
		// Worked case: with days = 2, a time stored one day and one second ago is 1 whole day old,
		// which is under 2, so false; at two days and one second it is due.
		assertFalse(ns.CheckByTime());
		time.edit().putLong("time", now - 2 * DAY - 1000).commit();
		assertTrue(ns.CheckByTime());
		ns.days = 0;
		time.edit().putLong("time", now).commit();
		assertFalse(ns.CheckByTime()); // under one full day never counts
	}

	@Test
	public void noticeShowsTheGamesTextAndTapStartsTheNamedInstalledGame() throws Exception {
		install("com.example.skyrace", "Sky Race", 1, false);
		NoticeService.RUN = true;
		// The game name is given in lower case while the installed label is "Sky Race", and the
		// started package below shows that the match ignores case.
		Intent start = new Intent().putExtra("days", 2).putExtra("noticestr", "星星农场等你回来！").putExtra("gamename", "sky race");
		NoticeService ns = Robolectric.buildService(NoticeService.class, start).create().startCommand(0, 1).get();
		// Written after startCommand and before the loop starts, so the loop's first check sees a
		// visit 3 days old, past the 2 days asked.
		app.getSharedPreferences("time_info", 0).edit().putLong("time", new Date().getTime() - 3 * DAY).commit();
		ns.updater.start();
		// The service starts NoticeActivity from the application context, so the test waits on the
		// application's queue of started activities.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		ns.onDestroy();
		Intent it = shadowOf(app).getNextStartedActivity();
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, it).setup().get();
		assertEquals("星星农场等你回来！", notice.menutext.getText().toString());
		// Tapping the notice starts the named installed game through its launcher activity and
		// closes the notice.
		notice.relayout.performClick();
		Intent started = shadowOf(notice).getNextStartedActivity();
		assertEquals("com.example.skyrace", started.getComponent().getPackageName());
		assertTrue(notice.isFinishing());
	}

	@Test
	public void dayServiceChecksOnlineThenEveryTwoDaysInDaytime() {
		DayService s = Robolectric.buildService(DayService.class).create().get();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The first call returns false whatever the network state is.
		assertFalse(s.CheckByTime()); // first call
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(s.CheckByTime());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Once online again the check passes, and it sets lasttime, so the next call right after
		// returns false.
		assertTrue(s.CheckByTime());
		assertFalse(s.CheckByTime()); // just checked
		s.lasttime = new Date(new Date().getTime() - DAY - 1000);
		// Only a full two days after lasttime can the check pass again; one day and one second is
		// not enough.
		assertFalse(s.CheckByTime());
		s.lasttime = new Date(new Date().getTime() - 2 * DAY - 1000);
		SimpleDateFormat hour = new SimpleDateFormat("HH");
		hour.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		int h = Integer.parseInt(hour.format(new Date()));
		// Past two days the check also needs the clock in GMT+8 to read from 9:00 up to, but not
		// including, 22:00, so the expected value is worked out from the current hour there.
		assertEquals(h >= 9 && h < 22, s.CheckByTime());
	}
}
