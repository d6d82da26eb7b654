/*
 * Robolectric tests of the four dialog activities that Control can show. Each test calls a Control
 * show method, builds the activity from the intent it started, then presses a button or Back and
 * compares the calls list. Single dialogs report their result for the billing id on OK and cancel
 * on Back, each followed by pause in the expected lists. Double dialogs pass the left or right
 * press with their own id. A negative billing id reports nothing.
 */
package com.meldatix.billing.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.meldatix.billing.BillingTestBase;
import com.meldatix.billing.control.Control;

import org.cocos2dx.nxyk.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The result dialogs and the game's two-button dialogs, and the result codes they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends BillingTestBase {

	@Before
	public void startSdk() throws Exception {
		// Every test starts from an SDK whose point list has already arrived from the local
		// server.
		Control.init(game, GAME, "7", nativePay);
		await(() -> Control.getPointList() != null);
	}

	private <T extends Activity> T open(Class<T> c) throws Exception {
		// Builds the dialog from the intent Control started, skipping other activities started
		// before it.
		return Robolectric.buildActivity(c, started(c)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void back(Activity a) {
		// Back goes straight to onKeyDown, the path the dialogs' cancel handling is checked
		// through.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Shows a single dialog with that result for billing id 2 and presses OK. */
	private void ok(boolean landscape, int result) throws Exception {
		Activity d;
		if (landscape) {
			// Billing id 2 is fixed, so each expected entry is success 2, failure 2 or cancel 2
			// depending only on result.
			Control.showSingleLandscapeDialog(game, R.string.dialog_title, R.string.str_notice, 2, result, -1);
			d = open(SingleLandscapeDialog.class);
		} else {
			Control.showSinglePortraitDialog(game, R.string.dialog_title, R.string.str_notice, 2, result);
			d = open(SinglePortraitDialog.class);
		}
		d.findViewById(R.id.ok).performClick();
		// OK must close the dialog whatever the result is.
		assertTrue(d.isFinishing());
	}

	@Test
	public void singleDialogOkReportsTheOutcomeAndBackCancels() throws Exception {
		Control.showSinglePortraitDialog(game, R.string.dialog_title, R.string.str_pay_success, 2, 1);
		SinglePortraitDialog portrait = open(SinglePortraitDialog.class);
		assertEquals(app().getString(R.string.str_pay_success), text(portrait, R.id.dialog_message_text));
		portrait.findViewById(R.id.ok).performClick();

		Control.showSingleLandscapeDialog(game, R.string.dialog_title, R.string.str_pay_failure, 3, 0, -1);
		back(open(SingleLandscapeDialog.class));
		// Result 1 gives success on OK, while Back gives cancel for id 3 even though its result 0
		// would mean failure on OK.
		assertEquals("[success 2, pause, cancel 3, pause]", calls.toString());
	}

	@Test
	public void doubleDialogButtonsReachTheGameAndTheDisplayIsCounted() throws Exception {
		// The double dialogs take their id directly and no Activity, and their button presses are
		// expected to add no pause entry.
		Control.showDoubleLandscapeDialog(7, R.string.dialog_title, R.string.str_notice, R.string.Btn_ok, R.string.Btn_cancel, true);
		DoubleLandscapeDialog landscape = open(DoubleLandscapeDialog.class);
		assertEquals(app().getString(R.string.Btn_ok), text(landscape, R.id.btn_left));
		// Opening the landscape double dialog also sends a display count, confirmed by the status
		// line its handler logs.
		await(() -> logged("Control", "setCountShowData: status = 1"));
		landscape.findViewById(R.id.btn_left).performClick();

		Control.showDoublePortraitDialog(8, R.string.dialog_title, R.string.str_notice, R.string.Btn_ok, R.string.Btn_cancel, false);
		open(DoublePortraitDialog.class).findViewById(R.id.btn_right).performClick();
		assertEquals("[left 7, right 8]", calls.toString());
	}

	@Test
	public void bothSingleDialogsCount0AsFailureAndOtherCodesAsCancel() throws Exception {
		// Both orientations map result codes the same way: 1 gives success, 0 failure, and -1
		// cancel.
		ok(true, 1);
		ok(true, 0);
		ok(true, -1);
		ok(false, 1);
		ok(false, 0);
		ok(false, -1);
		assertEquals("[success 2, pause, failure 2, pause, cancel 2, pause, "
				+ "success 2, pause, failure 2, pause, cancel 2, pause]", calls.toString());
	}

	@Test
	public void negativeBillingIdOkReportsNothing() throws Exception {
		// Even with result 1 in the portrait call, id -1 makes OK report nothing to the game.
		Control.showSingleLandscapeDialog(game, R.string.dialog_title, R.string.dialog_unet, -1, -1, -1);
		open(SingleLandscapeDialog.class).findViewById(R.id.ok).performClick();
		Control.showSinglePortraitDialog(game, R.string.dialog_title, R.string.str_pay_success, -1, 1);
		open(SinglePortraitDialog.class).findViewById(R.id.ok).performClick();
		assertEquals("[]", calls.toString());
	}
}
