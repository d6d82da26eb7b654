/*
 * Robolectric tests of TopListView, the two-board leaderboard screen. openBoards uploads eleven
 * players through Control.sendPutTop and then calls Control.setTopData for the local player. It
 * waits until the progress bar is gone before any captions, rows, paging or tabs are checked.
 * Other tests go offline, stop the server, or send the game's own upload to a closed port to reach
 * the dialogs and the empty board.
 */
package com.meldatix.billing.top;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldatix.billing.BillingTestBase;
import com.meldatix.billing.control.Control;
import com.meldatix.billing.dialog.SinglePortraitDialog;
import com.meldatix.billing.modle.Dates;

import java.net.ServerSocket;
import java.time.Duration;

import org.cocos2dx.nxyk.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest extends BillingTestBase {

	/** Eleven other players upload two boards (100..1100 and 10..110); the game then opens the screen as "me". */
	private TopListView openBoards() throws Exception {
		return openBoards(2);
	}

	private TopListView openBoards(int rows) throws Exception {
		Control.init(game, GAME, "7", nativePay);
		for (int i = 0; i < 11; i++) {
			// Example: i = 10 gives u10 the scores 1100 and 110, the top of both boards; the last
			// argument alternates, and is 0 for u10.
			Control.sendPutTop(GAME, "imei" + i, "u" + i, (i + 1) * 100, (i + 1) * 10, 1, i % 2);
		}
		// Board one holds 100..1100, and six of those beat 550, so the expected rank is 7.
		Control.setTopData("me", rows, 550, 5, 0, 3, 1);
		final TopListView view = Robolectric.buildActivity(TopListView.class).setup().get();
		// The progress bar turning GONE marks that loading has finished.
		await(() -> view.findViewById(R.id.list_view_progressBar).getVisibility() == View.GONE);
		return view;
	}

	private String text(TopListView v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private ListView list(TopListView v, int id) {
		return (ListView) v.findViewById(id);
	}

	@Test
	public void gameUploadsTwoBoardsAndPagesThroughTheFirst() throws Exception {
		TopListView v = openBoards();
		assertEquals("我的排名：7", text(v, R.id.top_user_number));
		assertEquals("一榜数值：550", text(v, R.id.top_user_numerical));
		// Twelve online: the eleven uploaded players plus the local one.
		assertEquals("当前在线：12人", text(v, R.id.online));
		ListView one = list(v, R.id.one_list_view);
		assertEquals(6, one.getAdapter().getCount()); // five rows and the footer
		TopItemInfo first = (TopItemInfo) one.getAdapter().getItem(0);
		// The top row is the highest score, u10 with 1100.
		assertEquals("u10 1100", first.getName() + " " + first.getContent());

		// Twelve rows in all, five per page: each press adds a page, to 10 and then to the last
		// 12, after which load_more hides and load_over shows.
		int[] shown = { 10, 12 };
		for (int count : shown) {
			v.findViewById(R.id.load_more_btn).performClick();
			// Two seconds of looper time lets any delayed page update run before the count is
			// read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(count + 1, one.getAdapter().getCount());
		}
		assertEquals(View.GONE, v.findViewById(R.id.load_more_btn).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.load_over_btn).getVisibility());
	}

	@Test
	public void tabSwitchShowsTheSecondBoard() throws Exception {
		TopListView v = openBoards();
		v.findViewById(R.id.btn_two_top).performClick();
		// On board two the local 5 is below all eleven uploads of 10..110, so rank 12.
		assertEquals("我的排名：12", text(v, R.id.top_user_number));
		assertEquals("二榜数值：5", text(v, R.id.top_user_numerical));
		assertEquals(View.VISIBLE, list(v, R.id.two_list_view).getVisibility());
		assertEquals(View.GONE, list(v, R.id.one_list_view).getVisibility());
		View row = list(v, R.id.two_list_view).getAdapter().getView(0, null, list(v, R.id.two_list_view));
		// Row 0 of board two is u10 with 110, whose upload ended in 0, and its VIP image is
		// hidden.
		assertEquals("110", ((TextView) row.findViewById(R.id.content_three)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.isvip_three_img).getVisibility());
	}

	@Test
	public void eachListHoldsOnlyItsOwnRowsAcrossTabSwitches() throws Exception {
		Control.init(game, GAME, "7", nativePay);
		Control.setTopData("me", 2, 550, 5, 0, 3, 1); // one row a board, so the footer is laid out
		TopListView v = Robolectric.buildActivity(TopListView.class).setup().get();
		await(() -> v.findViewById(R.id.list_view_progressBar).getVisibility() == View.GONE);
		// Switching away and back makes both lists lay out again; every child must still belong to
		// its own list, not the other one.
		for (int tab : new int[] { R.id.btn_two_top, R.id.btn_one_top }) {
			v.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int id : new int[] { R.id.one_list_view, R.id.two_list_view }) {
			for (int i = 0; i < list(v, id).getChildCount(); i++) {
				assertEquals(list(v, id), list(v, id).getChildAt(i).getParent());
			}
		}
	}

	@Test
	public void aBoardMissingFromTheAnswerOpensEmpty() throws Exception {
		Control.init(game, GAME, "7", nativePay);
		// Only one other player uploads, with one argument fewer than in openBoards, and the test
		// expects board two to come back with no rows.
		Control.sendPutTop(GAME, "imei0", "u0", 100, 1, 0); // another player's one board
		try (ServerSocket closed = new ServerSocket(0)) { // the game's own upload is lost
			// The socket is closed before setTopData, so the game's own upload is refused.
			Dates.put_top_url = "http://127.0.0.1:" + closed.getLocalPort() + "/puttop";
		}
		Control.setTopData("me", 2, 550, 5, 0, 3, 1);
		TopListView v = Robolectric.buildActivity(TopListView.class).setup().get();
		await(() -> v.findViewById(R.id.list_view_progressBar).getVisibility() == View.GONE);
		v.findViewById(R.id.btn_two_top).performClick();
		// With no rows on board two, the rank caption shows the not-ranked text.
		assertEquals("我的排名：未上榜", text(v, R.id.top_user_number));
		assertEquals(1, list(v, R.id.two_list_view).getAdapter().getCount()); // the footer alone
	}

	@Test
	public void aTabTappedOnlineAfterAnOfflineOpeningShowsTheCaptions() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The screen opens offline and the network returns before the tab tap; the caption then
		// shows the label with no rank after it.
		offline();
		TopListView v = openBoards();
		shadowOf(cm).setActiveNetworkInfo(network);
		v.findViewById(R.id.btn_two_top).performClick();
		assertEquals("我的排名：", text(v, R.id.top_user_number));
	}

	@Test
	public void singleBoardHidesTheTabs() throws Exception {
		TopListView v = openBoards(1);
		// With one board the tab bar top_last is hidden and list one shows, with the same rank 7.
		assertEquals(View.GONE, v.findViewById(R.id.top_last).getVisibility());
		assertEquals(View.VISIBLE, list(v, R.id.one_list_view).getVisibility());
		assertEquals("我的排名：7", text(v, R.id.top_user_number));
	}

	@Test
	public void offlineShowsTheNoNetworkDialog() throws Exception {
		offline();
		openBoards();
		started(SinglePortraitDialog.class);
		assertEquals(R.string.dialog_unet, SinglePortraitDialog.getDialogMessage());
	}

	@Test
	public void noBoardDataShowsTheNoDataDialog() throws Exception {
		// Stopping the server while the network still reads as up makes the board request fail,
		// which the test expects to give the no-data dialog rather than the no-network one.
		server.stop();
		openBoards();
		started(SinglePortraitDialog.class);
		assertEquals(R.string.dialog_not_had_top_data, SinglePortraitDialog.getDialogMessage());
	}
}
