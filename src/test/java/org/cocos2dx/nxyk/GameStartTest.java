package org.cocos2dx.nxyk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberio.data.AdData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ads.AdServer;
import standin.billing.BillingServer;

/**
 * The start command: the stand-in servers on this machine, then the game's screen under Robolectric,
 * printed once the point list and the first ad picture have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

	@Test
	public void gameScreenShowsPointListAndFirstAdPicture() throws Exception {
		BillingServer billing = new BillingServer(8420);
		AdServer ads = new AdServer(8422);
		billing.start();
		ads.start();
		try {
			AdData.getInstance().myad.getPics().clear();
			GameActivity game = Robolectric.setupActivity(GameActivity.class);
			String screen = "";
			for (int i = 0; i < 250 && !(screen.contains("购买") && screen.contains("[picture")); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				screen = describe(game.getWindow().getDecorView());
			}
			System.out.println("== the game's screen ==\n" + screen);
			assertTrue(screen.contains("购买 100金币 2元"));
			assertTrue(screen.contains("[picture"));
		} finally {
			billing.stop();
			ads.stop();
		}
	}

	/** What a person sees: the texts and pictures of the view tree, in order. */
	private static String describe(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "\n";
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null)
			return "[picture " + ((ImageView) v).getDrawable().getIntrinsicWidth() + "x"
					+ ((ImageView) v).getDrawable().getIntrinsicHeight() + "]\n";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += describe(((ViewGroup) v).getChildAt(i));
		return s;
	}
}
