/*
 * Robolectric tests that drive the billing SDK the way a game does. Control.init runs against the
 * local server that BillingTestBase starts. Pay screens are opened with Control.openAlixView and
 * built from the intent that call started. Callbacks to the game are checked through the calls
 * list, and server replies through log lines tagged Control. Several tests clear the point list
 * and init flag to reach the paths that run without a loaded list.
 */
package com.meldatix.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.meldatix.billing.activity.AlixView;
import com.meldatix.billing.control.Control;
import com.meldatix.billing.control.HttpRunnable;
import com.meldatix.billing.dialog.SingleLandscapeDialog;
import com.meldatix.billing.dialog.SinglePortraitDialog;
import com.meldatix.billing.modle.Record;

import org.cocos2dx.nxyk.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends BillingTestBase {

	/**
	 * init may return before the server's points arrive, so waiting for a non-null list lets later
	 * steps rely on them.
	 */
	private void start() throws Exception {
		Control.init(game, GAME, "7", nativePay);
		await(() -> Control.getPointList() != null);
	}

	/** Opens point n's pay screen the way the game does. */
	private AlixView open(int n) throws Exception {
		Control.openAlixView(n);
		// Building from the started intent means the activity sees exactly what openAlixView put
		// into it.
		return Robolectric.buildActivity(AlixView.class, started(AlixView.class)).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startLoadsPointsFromServerOrLocalFileOffline() throws Exception {
		start();
		assertEquals(4, Control.getPointList().size());
		assertTrue(Control.getInitDate());

		// Clearing the list and flag and then going offline makes the second init use the local
		// list: three points instead of the server's four, with getInitDate left false.
		Control.setPointList(null);
		Control.setInitDate(false);
		offline();
		Control.init(game, GAME, "7", nativePay);
		assertEquals(3, Control.getPointList().size());
		assertEquals("NX0110001", Control.getPointList().get(0).getSms_paramContent());
		assertFalse(Control.getInitDate());
	}

	@Test
	public void payScreenShowsThePointAndCountsTheDisplay() throws Exception {
		start();
		AlixView sms = open(0);
		assertEquals("100金币", text(sms, R.id.subject_text));
		assertEquals("发送短信到10658000\n资费2元/条", text(sms, R.id.body_text));
		assertEquals("确认支付2元100金币", text(sms, R.id.key_ok));
		assertEquals("400-000-0001", text(sms, R.id.phone_text));
		// Showing the pay screen also sends a display count, seen through the status line its
		// handler logs.
		await(() -> logged("Control", "setCountShowData: status = 1"));

		AlixView third = open(1);
		// Point 1 is the THIRD-type point, whose confirm text is read from item_top_text, not
		// key_ok.
		assertEquals("确认支付6元600金币", text(third, R.id.item_top_text));
	}

	@Test
	public void closeOrBackCancelsThePoint() throws Exception {
		start();
		open(0).findViewById(R.id.key_close).performClick();
		open(3).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The close button and Back both give cancel for their point followed by pause, in the
		// order the screens were closed.
		assertEquals("[cancel 0, pause, cancel 3, pause]", calls.toString());
	}

	@Test
	public void smsPaymentChargesReportsAndKeepsTheTotal() throws Exception {
		start();
		// Confirm sends the SMS at once; the shadow SmsManager records its number and text instead
		// of delivering it.
		open(0).findViewById(R.id.key_ok).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10658000", sms.getDestinationAddress());
		assertEquals("NX0110001S", sms.getText());
		shadowOf(Looper.getMainLooper()).idle();

		// Firing the sent PendingIntent with RESULT_OK acts as a successful send report, after
		// which the test expects the success toast and then the result dialog.
		sms.getSentIntent().send(Activity.RESULT_OK);
		await(() -> "计费成功".equals(ShadowToast.getTextOfLatestToast()));
		Activity dialog = Robolectric.buildActivity(SinglePortraitDialog.class, started(SinglePortraitDialog.class)).setup().get();
		assertEquals(app().getString(R.string.str_pay_success), text(dialog, R.id.dialog_message_text));
		dialog.findViewById(R.id.ok).performClick();
		// After the dialog's OK the game gets both sent 0 and success 0, and the stored SMS total
		// becomes the point's price, 2.
		await(() -> calls.contains("sent 0"));
		assertTrue(calls.contains("success 0"));
		await(() -> "2".equals(Record.readSmsTopMoney(app(), "SmsTopMoney")));
	}

	@Test
	public void serverAnswersReachTheirHandlers() throws Exception {
		offline();
		Control.init(game, GAME, "7", nativePay);
		String sent = "sent " + Control.getBillingId();
		// run() hands a canned reply to the handler for that code with no network involved; code 0
		// is the point list, here replaced by a single point 9.
		new HttpRunnable(0, "{\"status\":1,\"points\":[{\"pointId\":\"9\",\"serviceId\":\"S9\",\"startType\":\"SMS\",\"price\":\"1\",\"subject\":\"x\"}]}").run();
		assertEquals("9", Control.getPointList().get(0).getPointId());
		// A status 0 reply leaves three points again, the count of the offline list that init
		// loaded above.
		new HttpRunnable(0, "{\"status\":0}").run();
		assertEquals(3, Control.getPointList().size());

		// Code 1 with status 1 stores its total as the SMS total read from Record.
		new HttpRunnable(1, "{\"status\":1,\"total\":\"12\"}").run();
		assertEquals("12", Record.readSmsTopMoney(app(), "SmsTopMoney"));
		new HttpRunnable(5, "{\"status\":1}").run();
		// Code 4 tells the game about the sent payment only when status is 1, using the billing id
		// that init assigned.
		new HttpRunnable(4, "{\"status\":0}").run();
		assertFalse(calls.contains(sent));
		new HttpRunnable(4, "{\"status\":1}").run();
		assertTrue(calls.contains(sent));

		// codes and handlers are parallel arrays; each code's status 1 reply must log the handler
		// name at the same index.
		int[] codes = { 2, 6, 8, 30, 31 };
		String[] handlers = { "setStatisticalData", "setCountShowData", "setPutTopData", "setLocalData", "setChannelRecordData" };
		for (int i = 0; i < codes.length; i++) {
			new HttpRunnable(codes[i], "{\"status\":1}").run();
			assertTrue(handlers[i], logged("Control", handlers[i] + ": status = 1"));
		}
	}

	@Test
	public void payScreenWithoutListLoadsItOrSaysOfflineOrLoading() throws Exception {
		start();
		Control.setPointList(null);
		Control.setInitDate(false);
		// With no list and the flag false, opening point 3 finishes that screen at once and
		// another AlixView is started, which shows point 3's subject once built.
		AlixView first = open(3);
		assertTrue(first.isFinishing());
		AlixView reopened = Robolectric.buildActivity(AlixView.class, started(AlixView.class)).setup().get();
		assertEquals("复活", text(reopened, R.id.subject_text));

		// With only the list cleared and the network up, the landscape dialog shows the loading
		// message; offline, the same open shows the no-network message.
		Control.setPointList(null);
		open(0);
		started(SingleLandscapeDialog.class);
		assertEquals(R.string.dialog_neting, SingleLandscapeDialog.getDialogMessage());

		offline();
		open(0);
		started(SingleLandscapeDialog.class);
		assertEquals(R.string.dialog_unet, SingleLandscapeDialog.getDialogMessage());
	}
}
