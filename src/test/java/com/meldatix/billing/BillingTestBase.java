/*
 * Shared setup for billing tests. Dates and Control keep static state that outlives a test, so
 * before every test the Dates addresses are moved to a freshly started server and Control's point
 * list and init flag are reset. A plain Activity plays the game. Tests compare calls as a whole
 * with toString, so the string each callback adds fixes the expected text. Helpers turn the
 * network off, poll the main looper until a condition holds, take the next started activity of a
 * class, and search Control's log.
 */
package com.meldatix.billing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.meldatix.billing.control.Control;
import com.meldatix.billing.control.NativePay;
import com.meldatix.billing.modle.Dates;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.billing.BillingServer;

/** Starts the billing stand-in on a free port, points Dates at it and gives a game with a recording NativePay. */
public abstract class BillingTestBase {
	protected static final String GAME = "1001";
	protected BillingServer server;
	protected Activity game;
	/**
	 * Synchronized, since callbacks may be added from threads other than the one running the test.
	 */
	protected final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	protected final NativePay nativePay = new NativePay() {
		public void nativePaySuccess(int id) { calls.add("success " + id); }
		public void nativePayFailure(int id) { calls.add("failure " + id); }
		public void nativePayCancel(int id) { calls.add("cancel " + id); }
		public void nativeSendSuccess(int id) { calls.add("sent " + id); }
		public void nativeOnPause() { calls.add("pause"); }
		public void nativeBtnLeft(int id) { calls.add("left " + id); }
		public void nativeBtnRight(int id) { calls.add("right " + id); }
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so separate runs do not collide.
		server = new BillingServer(0);
		server.start();
		for (Field f : Dates.class.getFields()) {
			f.set(null, ((String) f.get(null)).replaceAll("127\\.0\\.0\\.1:\\d+", "127.0.0.1:" + server.getPort()));
		}
		Control.setPointList(null);
		Control.setInitDate(false);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Clearing the log here means logged sees only lines written during this test.
		ShadowLog.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected void offline() {
		// A null active network is what a getActiveNetworkInfo null check reads as no connection.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until the condition holds (background HTTP threads need a moment). */
	protected void await(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds with a 10 ms sleep, so about five seconds plus looper work before the
		// test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not met");
	}

	/** The next started activity of that class (others started before it are skipped). */
	protected Intent started(final Class<?> c) throws Exception {
		final Intent[] found = new Intent[1];
		await(() -> {
			// Each polled intent is consumed, so intents for other classes started earlier are
			// thrown away and later calls cannot find them.
			for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
				// Intents with no component are skipped.
				if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		// found is a one-element array because the lambda cannot assign a local variable.
		return found[0];
	}

	protected boolean logged(String tag, String text) {
		// Matches on a substring, so a caller can check a handler name together with its status
		// text.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
