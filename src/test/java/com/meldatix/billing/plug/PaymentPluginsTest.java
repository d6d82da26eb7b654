/*
 * Robolectric tests of the two payment buttons on point 1's pay screen, key_zfb and key_upomp, and
 * of the response-code check in DemoOrderResult. Static setters on AlipayService and paymain
 * decide whether each service is installed and whether it answers paid. Each result reaches the
 * game through a SinglePortraitDialog, and the tests check its message, its OK press, the calls
 * list and Control's result log. For key_upomp the order goes out as an intent to paymain, and
 * runPlugin plays the plug-in answering the class the order names. Other tests point the order
 * URLs at closed ports to reach the alternate URL and the network error.
 */
package com.meldatix.billing.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.meldatix.billing.BillingTestBase;
import com.meldatix.billing.activity.AlixView;
import com.meldatix.billing.control.Control;
import com.meldatix.billing.dialog.SinglePortraitDialog;
import com.meldatix.billing.modle.Dates;
import com.meldatix.billing.plug.upomp.DemoOrderResult;
import com.unionpay.upomp.tbow.paymain;

import java.net.ServerSocket;

import org.cocos2dx.nxyk.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.billing.AlipayService;

/** Alipay and UnionPay payments from the THIRD point's pay screen, and DemoOrderResult's paid codes. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPluginsTest extends BillingTestBase {

	@Before
	public void unpaid() {
		// These switches are static and persist between tests, so each test starts installed and
		// unpaid.
		AlipayService.setInstalled(true);
		AlipayService.setPaid(false);
		paymain.setPaid(false);
	}

	/** The game starts the SDK and opens point 1 (THIRD). */
	private AlixView third() throws Exception {
		Control.init(game, GAME, "7", nativePay);
		await(() -> Control.getPointList() != null);
		// Point 1 is the one whose screen carries key_zfb and key_upomp.
		Control.openAlixView(1);
		return Robolectric.buildActivity(AlixView.class, started(AlixView.class)).setup().get();
	}

	/** The result dialog that the payment opened. */
	private Activity resultDialog() throws Exception {
		return Robolectric.buildActivity(SinglePortraitDialog.class, started(SinglePortraitDialog.class)).setup().get();
	}

	private String resultMessage() throws Exception {
		return message(resultDialog());
	}

	private static String message(Activity dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_message_text)).getText().toString();
	}

	private String failed() {
		return app().getString(R.string.str_pay_failure);
	}

	private String paid() {
		return app().getString(R.string.str_pay_success);
	}

	/** Runs the plug-in on the order intent; it answers the class Upomp named, which then runs. */
	private void runPlugin(Intent order) throws Exception {
		Robolectric.buildActivity(paymain.class, order).setup();
		Robolectric.buildActivity(DemoOrderResult.class, started(DemoOrderResult.class)).setup();
	}

	private static String deadUrl() throws Exception {
		// Binding port 0 and closing the socket leaves a port with no listener, so requests to it
		// are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/upomp";
		}
	}

	@Test
	public void alipayAnswersUnpaidAndTheFailureIsShownAndReported() throws Exception {
		AlixView view = third();
		// No alert before the tap: with the service installed, opening the screen raises no
		// missing-service warning.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		view.findViewById(R.id.key_zfb).performClick();
		Activity dialog = resultDialog();
		assertEquals(failed(), message(dialog));
		// The failure also goes to the server, seen in the FAIL log line with status 1.
		await(() -> logged("Control", "setResultData: FAIL status = 1"));
		dialog.findViewById(R.id.ok).performClick();
		// The game hears nothing until OK, and then gets failure 1 followed by pause.
		assertEquals("[failure 1, pause]", calls.toString());
	}

	@Test
	public void alipayPaidWhenTheTestSaysSoAndMissingServiceIsSaid() throws Exception {
		AlipayService.setPaid(true);
		third().findViewById(R.id.key_zfb).performClick();
		assertEquals(paid(), resultMessage());
		// A paid answer leads to sent 1 for the game.
		await(() -> calls.contains("sent 1"));

		AlipayService.setInstalled(false);
		// Opening the same point again with the service missing raises an alert whose message
		// contains the not-installed text.
		Control.openAlixView(1);
		Robolectric.buildActivity(AlixView.class, started(AlixView.class)).setup();
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(missing.isShowing());
		assertTrue(shadowOf(missing).getMessage().toString().contains("未安装"));
	}

	@Test
	public void unionPayOrderGoesToThePluginWhichAnswersUnpaidUntilPaid() throws Exception {
		third().findViewById(R.id.key_upomp).performClick();
		Intent order = started(paymain.class);
		// The order names DemoOrderResult as the class to answer, and its xml carries the amount
		// 600 for point 1.
		assertEquals(DemoOrderResult.class.getName(), order.getStringExtra("packageName"));
		assertTrue(order.getStringExtra("xml").contains("<merchantOrderAmt>600</merchantOrderAmt>"));
		// Upomp's handler ends the order request with a cancel for the point
		await(() -> calls.contains("cancel 1"));

		// The same order intent is replayed twice: unpaid gives the failure dialog, then paid
		// gives the success dialog.
		runPlugin(order);
		Activity dialog = resultDialog();
		assertEquals(failed(), message(dialog));
		await(() -> logged("Control", "setResultData: FAIL status = 1"));
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(calls.contains("failure 1"));

		paymain.setPaid(true);
		runPlugin(order);
		assertEquals(paid(), resultMessage());
		await(() -> calls.contains("sent 1"));
	}

	@Test
	public void deadUpompUrlFallsBackToTheAlternate() throws Exception {
		Dates.upomp_url = deadUrl();
		third().findViewById(R.id.key_upomp).performClick();
		// With the main URL refused the order still arrives, by the alternate URL: paymain gets
		// xml with an order id and no error toast appears.
		assertTrue(started(paymain.class).getStringExtra("xml").contains("<merchantOrderId>"));
		await(() -> calls.contains("cancel 1"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableOrderServerToastsAndCancels() throws Exception {
		Dates.upomp_url = deadUrl();
		Dates.alternate_upomp_url = deadUrl();
		third().findViewById(R.id.key_upomp).performClick();
		// With both URLs refused, the error toast appears and the game gets cancel 1 and pause.
		await(() -> "请检查网络设置，稍后再试～".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[cancel 1, pause]", calls.toString());
	}

	@Test
	public void orderResultIsPaidOnlyFor0000And5614() throws Exception {
		Control.init(game, GAME, "7", nativePay);
		// Only 0000 and 5614 count as paid; the neighbours 0001 and 5615 and an empty code count
		// as failure.
		String[] codes = { "0000", "5614", "0001", "5615", "" };
		for (String code : codes) {
			Intent result = new Intent(app(), DemoOrderResult.class)
					.putExtra("xml", "<upomp><respCode>" + code + "</respCode></upomp>");
			// Each round builds a fresh DemoOrderResult from an intent made here, without paymain,
			// and resultMessage takes the dialog it started.
			Robolectric.buildActivity(DemoOrderResult.class, result).setup();
			boolean isPaid = code.equals("0000") || code.equals("5614");
			// The code is the assertion message, so a failed round names its code.
			assertEquals(code, isPaid ? paid() : failed(), resultMessage());
		}
	}
}
