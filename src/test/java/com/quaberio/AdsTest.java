/*
 * Robolectric tests that drive the ad SDK's banner, more-games list, exit screen, loading screen,
 * float view, message framing and HTML list builder against a local AdServer that Support.server()
 * starts and points AdData at. JUnit builds a new instance for each test, so each test gets its
 * own server, host Activity and exits count, while AdData and GGView.client are static and shared.
 * Tests that send through GGView.client first call banner(), which waits until the server has
 * counted one show of picture 1. Background replies reach the screens only when waitFor idles the
 * main looper.
 */
package com.quaberio;

import static com.quaberio.Support.click;
import static com.quaberio.Support.onOtherThread;
import static com.quaberio.Support.page;
import static com.quaberio.Support.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.quaberio.data.AdData;
import com.quaberio.dto.Message;
import com.quaberio.fv.MyFloatView;
import com.quaberio.mina.Client;
import com.quaberio.mina.Command;
import com.quaberio.model.MGame;
import com.quaberio.moregame.ExitGame;
import com.quaberio.moregame.Loading;
import com.quaberio.moregame.MoreGame;
import com.quaberio.moregame.toHtml;
import com.quaberio.util.MessageUtil;
import com.quaberio.view.GGView;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.nxyk.GameActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.ads.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	AdServer server;
	Activity game;
	/**
	 * Counts calls of the exit callback that setUp registers with ExitGame, so a test can assert
	 * whether a screen ended the game.
	 */
	int exits;

	@Before
	public void setUp() throws Exception {
		server = Support.server();
		game = Robolectric.setupActivity(Activity.class);
		ExitGame.initexit(() -> exits++);
	}

	@After
	public void tearDown() {
		// Stops the banner's picture cycle, as the exit test shows, before the server it talks to
		// is stopped.
		GGView.StartExit();
		server.stop();
	}

	/** The banner connects, shows the first picture (reported), a tap is reported and opens its jumpUrl. */
	private GGView banner() throws Exception {
		GGView view = new GGView(game);
		waitFor(() -> server.getShowCount(1) == 1);
		return view;
	}

	@Test
	public void bannerShowsPicturesReportsShowsAndClicks() throws Exception {
		GGView view = banner();
		// "g7" is the gameId that Support.server() put in AdData.gsinfo, so this checks that the
		// start message carries the SDK's ids.
		assertTrue(server.getLastStart().contains("\"gameId\":\"g7\""));
		assertEquals(64, view.getDrawable().getIntrinsicWidth());
		view.performClick();
		waitFor(() -> server.getClickCount(1) == 1);
		// The opened URL is AdData.webpath, which Support.server() set to base() + "apkupdate/",
		// followed by the apk name.
		assertEquals(server.base() + "apkupdate/SkyRace.apk", shadowOf(game).getNextStartedActivity().getDataString());
		// Moving the main looper's clock 3 s ahead lets the banner's delayed switch run, so
		// picture 2 gets a show while picture 1 stays at one show: the banner moves on rather than
		// showing the first picture again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> server.getShowCount(2) == 1);
		assertEquals(1, server.getShowCount(1));
	}

	@Test
	public void moreGamesListClickReportsOpensAndToasts() throws Exception {
		banner();
		MoreGame more = Robolectric.buildActivity(MoreGame.class).setup().get();
		onOtherThread(() -> { MoreGame.sendHandlerMessage(1); return null; }); // as the socket reader does, spinner showing
		GGView.client.sendMoreGame();
		// The list reply comes in on the socket thread, and waitFor idles the main looper until
		// the WebView page shows the second game.
		waitFor(() -> page(more).contains("Star Farm"));
		assertTrue(page(more).contains("已有0下载该游戏"));
		// click calls the page's clickDownLoad bridge with the row index as text, so "0" is Sky
		// Race, the first row.
		click(more, "0");
		// The page is rebuilt with the count raised from 0 to 1, matching the download the server
		// recorded.
		waitFor(() -> page(more).contains("已有1下载该游戏"));
		assertEquals(1, server.getDownloadCount("Sky Race"));
		assertEquals(server.base() + "apkupdate/SkyRace.apk", shadowOf(more).getNextStartedActivity().getDataString());
		assertEquals("Sky Race开始下载!", ShadowToast.getTextOfLatestToast());
		// offline: no report, the user is asked to connect
		ConnectivityManager cm = (ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the SDK sees the device as offline, so the tap on row 1 shows the
		// toast and sends nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(more, "1");
		assertTrue(ShadowToast.showedToast("请连接网络!"));
		assertEquals(0, server.getDownloadCount("Star Farm"));
	}

	@Test
	public void exitScreenListArrivesAfterOpenThenConfirmExits() throws Exception {
		banner();
		ExitGame exit = Robolectric.buildActivity(ExitGame.class).setup().get();
		onOtherThread(() -> { ExitGame.sendHandlerMessage(1); return null; }); // as the socket reader does, spinner showing
		GGView.client.sendExitGame();
		waitFor(() -> page(exit).contains("Star Farm"));
		// btn1 confirms leaving: it calls the registered exit callback once, finishes the screen
		// and sets the static AdData.ismainexit.
		exit.btn1.performClick();
		assertEquals(1, exits);
		assertTrue(exit.isFinishing());
		assertTrue(AdData.ismainexit);
		// StartExit stopped the pictures: the second one never comes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, server.getShowCount(2));
	}

	@Test
	public void exitScreenBackButtonReturnsAndBackKeyExits() {
		ExitGame back = Robolectric.buildActivity(ExitGame.class).setup().get();
		// btn2 only closes the exit screen, so the exit callback is not called and ismainexit
		// stays false.
		back.btn2.performClick();
		assertTrue(back.isFinishing());
		assertFalse(AdData.ismainexit);
		assertEquals(0, exits);
		ExitGame key = Robolectric.buildActivity(ExitGame.class).setup().get();
		// The back key on the exit screen acts like the confirm button, not like btn2: it calls
		// exit once and sets ismainexit.
		key.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(key.isFinishing());
		assertEquals(1, exits);
		assertTrue(AdData.ismainexit);
	}

	@Test
	public void loadingShowsSpinnerAndOpensMoreGames() {
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		ViewGroup content = loading.findViewById(android.R.id.content);
		// Loading's whole content is its linelayout, and the spinner is that layout's first child.
		assertSame(loading.linelayout, content.getChildAt(0));
		assertTrue(loading.linelayout.getChildAt(0) instanceof ProgressBar);
		// Message 1 is handled on the main looper, so MoreGame is only started after the idle
		// below.
		Loading.sendHandlerMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MoreGame.class.getName(),
				shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void floatViewOpensExitScreenFollowsADragAndTapChangesState() {
		MyFloatView fv = new MyFloatView(game);
		// Just building the float view starts the exit screen on its context.
		assertEquals(ExitGame.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		game.getWindowManager().addView(fv, GameActivity.floatWindow(20, 200));
		// Worked drag: the finger goes down at (5,5) and moves to (65,125), and the window lands
		// at (60,120), which is the finger less the grip point (65-5, 125-5). The starting
		// (20,200) from floatWindow plays no part.
		fv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		fv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 8, 8, 0));
		fv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 65, 125, 0));
		WindowManager.LayoutParams window = ReflectionHelpers.getField(fv.getParent(), "mWindowAttributes");
		assertEquals(60, window.x);
		assertEquals(120, window.y);
		fv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 65, 125, 0));
		// An up after a drag leaves the static state at XF_ICON, while a down and up in the same
		// place counts as a tap and moves it to XF_SELECT.
		assertEquals(MyFloatView.XF_ICON, MyFloatView.state);
		fv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		fv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(MyFloatView.XF_SELECT, MyFloatView.state);
		MyFloatView.sendHandlerMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Handler message 1 puts the view into XF_WAIT, and in that state a touch-down is not
		// consumed, so onTouchEvent returns false.
		assertEquals(MyFloatView.XF_WAIT, MyFloatView.state);
		assertFalse(fv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
	}

	@Test
	public void framingRoundTripsThroughSendContentAndDoDecode() throws Exception {
		// Runs once with multi-byte Chinese text and once with an empty string, so that neither
		// the byte count nor an empty body breaks the round trip.
		for (String content : new String[] { "{\"gameName\":\"天天跑酷\"}", "" }) {
			Message m = new Message();
			m.setCommand(Command.MORE_GAME);
			m.setContent(content);
			byte[] all = MessageUtil.getAllByte(m);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(all));
			int length = in.readInt();
			// The leading big-endian int counts every byte after itself: the command bytes and the
			// content.
			assertEquals(all.length - 4, length);
			assertArrayEquals(new byte[] { 0, 0, 0x03, (byte) 0xEE }, Arrays.copyOfRange(all, 4, 8));
			byte[] rest = new byte[length];
			in.readFully(rest);
			// doDecode gets the frame without its length prefix, plus that length, and must return
			// both the command and the content unchanged; the empty content comes back as "" and
			// not null.
			Message back = new Client().doDecode(rest, length);
			assertEquals(Command.MORE_GAME, back.getCommand());
			assertEquals(content, back.getContent());
		}
	}

	/**
	 * Builds a list row holding only what toHtml.convert reads in this test: the name, the
	 * download count and the icon URL.
	 */
	private static MGame game(String name, long downnum, String icon) {
		MGame g = new MGame();
		g.setGameName(name);
		g.setDownnum(downnum);
		g.setIconurl(icon);
		return g;
	}

	@Test
	public void toHtmlEscapesIndexesAndAlternatesBackgrounds() {
		String html = toHtml.convert("", Arrays.asList(game("A&<b>", 5, "http://h/i.png?a=1&b=2"),
				game("'Q\"", 0, "x"), game("C", 0, "y")));
		// Names and icon URLs are HTML-escaped, &, <, >, ' and " included, so a name cannot break
		// the markup.
		assertTrue(html.contains(">A&amp;&lt;b&gt;<"));
		assertTrue(html.contains(">&#39;Q&quot;<"));
		assertTrue(html.contains("i.png?a=1&amp;b=2"));
		assertTrue(html.contains("已有5下载该游戏！"));
		// The button value and the clickDownLoad argument are the row's list position, which is 2
		// for the third game.
		assertTrue(html.contains("value=\"2\" onClick=\"demo.clickDownLoad(2)\""));
		int first = html.indexOf("sdk_item_bg.png"), second = html.indexOf("mg_btn_personal_w.png");
		// Row backgrounds alternate: rows 0 and 2 use sdk_item_bg.png and row 1 uses
		// mg_btn_personal_w.png.
		assertTrue(first < second && second < html.lastIndexOf("sdk_item_bg.png"));
		assertFalse(toHtml.convert("", new ArrayList<MGame>()).contains("<table"));
		// A null game name makes the whole conversion return null, while an empty list still gives
		// a page, only without a table.
		assertNull(toHtml.convert("", Arrays.asList(game(null, 0, "z"))));
	}
}
