/*
 * Shows the exit screen. It has a header, a subtitle bar and a WebView that shows HTML built by
 * toHtml.convert from AdData's game list, with a loading spinner and a confirm/back menu laid over
 * the bottom. Each onResume reloads the page. Another thread can call the static
 * sendHandlerMessage, which queues work on the main-thread handler: message 1 hides the spinner
 * and reloads the page. Script on the page calls the "demo" bridge's clickDownLoad(index), which
 * opens that game's download URL in a browser. Confirming or pressing back calls exit.nativeExit
 * when initexit has set it, sets AdData.ismainexit and finishes.
 */
package com.quaberio.moregame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberio.beforexit.Exit;
import com.quaberio.data.AdData;
import com.quaberio.model.MGame;
import com.quaberio.util.Tools;
import com.quaberio.view.GGView;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 退出界面
 * 
 */
public class ExitGame extends Activity {

	/**
	 * Created in onCreate before init(), because init() adds this view to the layout tree.
	 */
	WebView web;
	public TextView title;
	Random ran = new Random();
	public TextView title2;
	public ListView listview;
	/**
	 * Static, so initexit can set it before this activity is created; when it is null the exit
	 * paths skip nativeExit.
	 */
	public static Exit exit;

	public LinearLayout alllinelayout;
	public LinearLayout toplinelayout2;
	public RelativeLayout toplinelayout;
	public LinearLayout botlinelayout;
	
	public LinearLayout menu;
	public RelativeLayout menu2;
	public TextView menutext;
	
	public TextView btn1;
	public TextView btn2;
	
	public RelativeLayout relayout;
	/**
	 * Static so the static sendHandlerMessage can reach it; it stays null until onCreate finishes.
	 */
	public static Handler handler;
	public Context con;
	public MGame[] mgames;
	/**
	 * Static because the runnable posted by the static sendHandlerMessage hides it.
	 */
	public static ProgressBar loading;
	private static Boolean hasTask = false;
	public boolean isexit = false;
	Timer tExit = new Timer();
	// Clears the exit flag and marks the task as having run
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isexit = false;
			hasTask = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		con = this;

		relayout = new RelativeLayout(con);
		// The WebView must exist before init() runs, since init() places it between the subtitle
		// bar and the bottom menu.
		web = new WebView(con);
		web.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// JavaScript must be on for the page's script to call clickDownLoad on the "demo" bridge.
		web.getSettings().setJavaScriptEnabled(true);
		init();
		setContentView(relayout);
		// The handler is set last; until then sendHandlerMessage finds it null and drops the
		// message with a log line.
		handler = createHandler();
	}

	/**
	 * Stores the callback in a static field, so every instance of this screen uses the last one
	 * set.
	 */
	public static void initexit(Exit exit) {
		ExitGame.exit = exit;
	}

	/**
	 * Rebuilds the HTML from the current shared game list on every call, so a reload shows any
	 * newly arrived entries.
	 */
	public String getHtml() {
		return toHtml.convert("", AdData.getInstance().mgames);
	}

	/**
	 * Runs on every resume and on message 1. It registers the bridge under the name "demo" and
	 * then loads the generated page.
	 */
	public void initWeb() {
		initData();
		web.addJavascriptInterface(new Object() {
			// i is a decimal index into AdData's mgames. Integer.parseInt throws on text that is
			// not a number, and get throws when the index is out of range.
			public void clickDownLoad(String i) {
				// Only when a client exists is the network checked and the download reported. With
				// no client the code goes straight to opening the URL, even offline.
				if (GGView.client != null) {
					if(Tools.isNetWork(con))
					{
						GGView.client.sendDownLoad(AdData.getInstance().mgames
							.get(Integer.parseInt(i)).getGameName());
					}
					else
					{
						Toast toast = Toast.makeText(con, "请连接网络!", Toast.LENGTH_SHORT);
						toast.show();
						return; // no download without a network
					}
				}
				// Opens the stock browser activity by explicit class name first; if that throws,
				// the catch sends a plain VIEW intent so the system picks a handler.
				try {
					{
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(AdData.getInstance().mgames
								.get(Integer.parseInt(i)).getDownurl());
						intent.setData(content_url);
						intent.setClassName("com.android.browser",
								"com.android.browser.BrowserActivity");
						startActivity(intent);
					}
				}
				catch (Exception e) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(AdData.getInstance().mgames
							.get(Integer.parseInt(i)).getDownurl());
					intent.setData(content_url);
					startActivity(intent);
				}
				// Reached after either launch path, so the toast shows the game name followed by
				// the start-of-download text.
				Toast toast = Toast.makeText(con, AdData.getInstance().mgames.get(Integer.parseInt(i)).getGameName()+"开始下载!",
						Toast.LENGTH_LONG);
				toast.show();
			}

		}, "demo");

		web.loadDataWithBaseURL(null, getHtml(), "text/html", "utf-8", null);
		web.invalidate();
	}

	/**
	 * Empty hook called at the start of initWeb.
	 */
	public void initData() {

	}

	/**
	 * Builds the whole tree in code. The white root holds a vertical column (header, subtitle bar,
	 * web), then the spinner, then the menu. RelativeLayout draws children in the order they are
	 * added, so the menu lies on top.
	 */
	public void init() {
		relayout = new RelativeLayout(con);
		toplinelayout = new RelativeLayout(con);
		toplinelayout2 = new LinearLayout(con);
		botlinelayout = new LinearLayout(con);
		alllinelayout = new LinearLayout(con);
		
		menu = new LinearLayout(con);
		menu2 = new RelativeLayout(con);
		menutext = new TextView(con);
		menutext.setText("确定退出游戏?");
		menutext.setTextSize(16);
		btn1= new TextView(con);
		btn1.setText("  确定");
		btn2= new TextView(con);
		btn2.setText("返回  ");

		alllinelayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		alllinelayout.setOrientation(LinearLayout.VERTICAL);

		listview = new ListView(con);
		title = new TextView(con);
		loading = new ProgressBar(con);

		RelativeLayout.LayoutParams text1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		text1.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(text1);
		title.setText("应用推荐");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);

		title2 = new TextView(con);
		LinearLayout.LayoutParams text2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title2.setLayoutParams(text2);
		title2.setText("   精彩尽在其中...");
		title2.setTextColor(Color.WHITE);
		title2.setTextSize(14);

		RelativeLayout.LayoutParams img1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		Bitmap closebitmap = Tools.getImageFromAssets(con, "mg_btn_close.png");

		relayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		relayout.setBackgroundColor(Color.WHITE);

		Bitmap bitmap = Tools.getImageFromAssets(con, "mg_top_mid.png");
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// Tiles across the width and clamps vertically, so the header strip fills any screen
		// width. The menu reuses this drawable.
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		drawable.setDither(true);

		toplinelayout.setBackgroundDrawable(drawable);
		toplinelayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toplinelayout.addView(title);

		Bitmap bitmap2 = Tools.getImageFromAssets(con, "mg_bg_statebar.png");
		BitmapDrawable drawable2 = new BitmapDrawable(bitmap2);
		drawable2.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable2.setDither(true);
		toplinelayout2.setBackgroundDrawable(drawable2);
		toplinelayout2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toplinelayout2.setGravity(Gravity.CENTER_VERTICAL);
		toplinelayout2.addView(title2);

		Bitmap bitmap3 = Tools.getImageFromAssets(con, "mg_bottom_mid.png");
		BitmapDrawable drawable3 = new BitmapDrawable(bitmap3);
		drawable3.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable3.setDither(true);
		botlinelayout.setBackgroundDrawable(drawable3);
		botlinelayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		alllinelayout.addView(toplinelayout);
		alllinelayout.addView(toplinelayout2);
		alllinelayout.addView(web);
		// The 70-pixel bottom padding keeps the end of the page from sitting under the menu
		// anchored to the bottom.
		alllinelayout.setPadding(0,0,0,70);

		relayout.addView(alllinelayout);

		RelativeLayout.LayoutParams loadlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// The spinner is anchored to the bottom and stays visible until onResume sees a loaded
		// list or a message arrives.
		loadlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		loading.setLayoutParams(loadlp);
		loading.setVisibility(View.VISIBLE);
		relayout.addView(loading);
		
		

		// The menu is anchored to the bottom and stacks vertically: the prompt text above the
		// button row.
		RelativeLayout.LayoutParams menulp1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		menulp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		menu.setBackgroundDrawable(drawable);
		menu.setLayoutParams(menulp1);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setGravity(Gravity.CENTER_HORIZONTAL);
		menutext.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		menu.addView(menutext);
		

		RelativeLayout.LayoutParams menulp2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			menulp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			menu2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// This replaces the params set on the line above, so menulp2 is the one that takes
			// effect.
			menu2.setLayoutParams(menulp2);
			RelativeLayout.LayoutParams btnlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// btn2 is pinned right while btn1 stays at the default left, so the two buttons sit at
			// opposite ends. The spaces in their labels keep the text off the edges.
			btnlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			this.btn2.setLayoutParams(btnlp2);
			this.btn2.setTextColor(Color.WHITE);
			this.btn1.setTextColor(Color.WHITE);
			// Confirm runs the native exit callback first, then GGView.StartExit, records the exit
			// in AdData.ismainexit and closes this screen.
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					if (exit != null)
						exit.nativeExit();
					GGView.StartExit();
					AdData.ismainexit = true;
					myfinish();
				}
			});
			// Back only clears ismainexit and closes this screen; no exit callbacks run.
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v1) {
					AdData.ismainexit = false;
					myfinish();
				}
			});
			this.btn1.setPadding(0, 0, 0,3);
			this.btn2.setPadding(0, 0, 0,3);
			menu2.addView(btn1);
			menu2.addView(btn2);

		menu.addView(menu2);
		relayout.addView(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer's thread when the activity is torn down.
		tExit.cancel();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("reresume");

		if (AdData.getInstance().mgames != null
				&& AdData.getInstance().mgames.size() > 0) {
			loading.setVisibility(View.GONE);

		}
		initWeb();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Both the message and the runnable go onto the handler's queue and run in that order. For
	 * what == 1 the page reloads; any other value only hides the spinner.
	 */
	public static void sendHandlerMessage(int what) {
		System.out.println("id:" + what);
		if (handler != null) {
			Message m = new Message();

			m.what = what;
			handler.sendMessage(m);
			// called from the socket thread: the view is touched on the handler's (UI) thread
			handler.post(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
				}
			});
		} else {
			System.out.println("sendhandlerMessage false!");
		}

	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * The no-argument Handler binds to the looper of the calling thread, which is the main thread
	 * since onCreate calls this.
	 */
	public Handler createHandler() {
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Reads mgames.size(), so message 1 should only be sent once AdData's list has
				// been filled.
				case 1:
					System.out.println("1111"
							+ AdData.getInstance().mgames.size());
					loading.setVisibility(View.GONE);
					initWeb();
					break;
				}
			}
		};
		return handle;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exit != null)
				exit.nativeExit();
			AdData.ismainexit = true;
			myfinish();
		}
		return true;

	}

	/**
	 * Single close point shared by both buttons and the back key.
	 */
	public void myfinish() {
		finish();
	}

	/**
	 * The no-argument constructor binds to the current thread's looper, and the other binds to the
	 * looper it is given. handleMessage reads a "color" string from the message's bundle.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String color = msg.getData().getString("color");
			System.out.println("handle..................");
			
		}
	}
}
