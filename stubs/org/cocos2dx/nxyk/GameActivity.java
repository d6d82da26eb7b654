/*
 * Stand-in for the game (a cocos2d-x game, the host program, which is not rebuilt here): it hands the
 * SDK its ids, its NativePay and its Exit, starts the SDK's parts and opens its screens, and shows
 * on its screen each callback it receives.
 */
package org.cocos2dx.nxyk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldatix.billing.control.Control;
import com.meldatix.billing.control.NativePay;
import com.meldatix.billing.object.Point;
import com.meldatix.billing.top.TopListView;
import com.quaberio.beforexit.Exit;
import com.quaberio.data.AdData;
import com.quaberio.fv.MyFloatView;
import com.quaberio.moregame.ExitGame;
import com.quaberio.moregame.MoreGame;
import com.quaberio.service.DayService;
import com.quaberio.service.NoticeService;
import com.quaberio.view.GGView;

import java.util.List;

public class GameActivity extends Activity implements NativePay, Exit {
	public static final String GAME_ID = "1001";
	public static final String CHANNEL_ID = "2001";

	private LinearLayout screen;
	private LinearLayout points;
	private TextView callbacks;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stand-in servers run on this machine; Dates' defaults already point at the billing one.
		AdData ad = AdData.getInstance();
		ad.socketip = "127.0.0.1";
		ad.ip = "127.0.0.1:8422";
		ad.webpath = "http://127.0.0.1:8422/apkupdate/";

		Control.init(this, GAME_ID, CHANNEL_ID, this);
		ad.gsinfo.setGameId(GAME_ID);
		ad.gsinfo.setChannelId(CHANNEL_ID);
		ad.gsinfo.setImei(Control.getImei());
		ad.gsinfo.setPhoneParam(android.os.Build.MODEL);
		ad.gsinfo.setPhonenum("");
		ExitGame.initexit(this);

		screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(new GGView(this));
		points = new LinearLayout(this);
		points.setOrientation(LinearLayout.VERTICAL);
		screen.addView(points);
		addButton("对话框", new View.OnClickListener() {
			public void onClick(View v) {
				Control.showDoubleLandscapeDialog(1, R.string.dialog_title, R.string.str_notice,
						R.string.Btn_ok, R.string.Btn_cancel, true);
			}
		});
		addButton("排行榜", new View.OnClickListener() {
			public void onClick(View v) {
				Control.setTopData("player", 2, 1200, 35, 0, 3, 1);
				startActivity(new Intent(GameActivity.this, TopListView.class));
			}
		});
		addButton("更多游戏", new View.OnClickListener() {
			public void onClick(View v) {
				GGView.client.sendMoreGame();
				startActivity(new Intent(GameActivity.this, MoreGame.class));
			}
		});
		addButton("悬浮窗", new View.OnClickListener() {
			public void onClick(View v) {
				MyFloatView floatView = new MyFloatView(GameActivity.this);
				TextView label = new TextView(GameActivity.this);
				label.setText("悬浮窗");
				floatView.addView(label);
				getWindowManager().addView(floatView, floatWindow(20, 200));
			}
		});
		callbacks = new TextView(this);
		screen.addView(callbacks);
		setContentView(screen);

		startService(new Intent(this, DayService.class));
		startService(new Intent(this, NoticeService.class).putExtra("days", 7)
				.putExtra("noticestr", "亲！很久没回来了吧！").putExtra("gamename", getString(R.string.app_name)));
		showPoints.run();
	}

	/** One pay button for each point, once the SDK has its point list. */
	private final Runnable showPoints = new Runnable() {
		public void run() {
			List<Point> list = Control.getPointList();
			if (list == null) {
				handler.postDelayed(this, 500);
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				final int index = i;
				Button pay = new Button(GameActivity.this);
				pay.setText("购买 " + list.get(i).getPointSubject() + " " + list.get(i).getPointPrice() + "元");
				pay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Control.openAlixView(index);
					}
				});
				points.addView(pay);
			}
		}
	};

	/** A small application window that wraps its content, placed by x and y. */
	public static WindowManager.LayoutParams floatWindow(int x, int y) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = x;
		params.y = y;
		return params;
	}

	private void addButton(String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		screen.addView(button);
	}

	private void show(final String callback) {
		runOnUiThread(new Runnable() {
			public void run() {
				callbacks.append(callback + "\n");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GGView.client.sendExitGame();
			startActivity(new Intent(this, ExitGame.class));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void nativePaySuccess(int payId) { show("nativePaySuccess(" + payId + ")"); }
	public void nativePayFailure(int payId) { show("nativePayFailure(" + payId + ")"); }
	public void nativePayCancel(int payId) { show("nativePayCancel(" + payId + ")"); }
	public void nativeSendSuccess(int payId) { show("nativeSendSuccess(" + payId + ")"); }
	public void nativeOnPause() { show("nativeOnPause()"); }
	public void nativeBtnLeft(int payId) { show("nativeBtnLeft(" + payId + ")"); }
	public void nativeBtnRight(int payId) { show("nativeBtnRight(" + payId + ")"); }
	public void nativeExit() {
		show("nativeExit()");
		finish();
	}
}
