package com.quaberio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.quaberio.data.AdData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import standin.ads.AdServer;

/** Shared steps of the ad tests: the stand-in, the pages, bounded waits. */
final class Support {
	private Support() {
	}

	/** Starts the ad stand-in and points AdData at it. */
	static AdServer server() throws Exception {
		AdServer s = new AdServer(0);
		s.start();
		AdData d = AdData.getInstance();
		d.socketip = "127.0.0.1";
		d.ip = "127.0.0.1:" + s.getHttpPort();
		d.webpath = s.base() + "apkupdate/";
		d.myad.getPics().clear();
		d.mgames.clear();
		d.gsinfo.setGameId("g7");
		d.gsinfo.setChannelId("c1");
		d.gsinfo.setImei("860000000000001");
		return s;
	}

	/** Runs the main looper until cond holds (background answers arriving), at most 5 s. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		assertTrue("condition not reached in 5 s", false);
	}

	/** Runs the step on a thread of its own, as the socket reader or the page's bridge does; rethrows its failure. */
	static void onOtherThread(Callable<?> step) throws Exception {
		FutureTask<?> task = new FutureTask<>(step);
		new Thread(task).start();
		task.get();
	}

	static WebView web(Activity a) throws Exception {
		Field f = a.getClass().getDeclaredField("web");
		f.setAccessible(true);
		return (WebView) f.get(a);
	}

	/** The HTML page last loaded into the activity's WebView. */
	static String page(Activity a) {
		try {
			return shadowOf(web(a)).getLastLoadDataWithBaseURL().data;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** What the page's onClick does: demo.clickDownLoad(i). */
	static void click(Activity a, String i) throws Exception {
		Object js = shadowOf(web(a)).getJavascriptInterface("demo");
		Method m = js.getClass().getMethod("clickDownLoad", String.class);
		m.setAccessible(true);
		m.invoke(js, i);
	}
}
