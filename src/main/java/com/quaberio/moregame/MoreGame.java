/*
 * Shows a "more games" page. It builds a header with a centred title and a close icon, a subtitle
 * bar, and a WebView whose HTML toHtml.convert builds from AdData's game list, with a spinner
 * overlaid at the bottom. Each onResume makes a new static handler and reloads the page. Another
 * thread calls sendHandlerMessage, and message 1 hides the spinner and reloads the page. The
 * page's script calls clickDownLoad(index) on the "demo" bridge; this reports the download through
 * GGView.client when one exists and opens the game's URL in a browser.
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
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberio.data.AdData;
import com.quaberio.model.MGame;
import com.quaberio.util.Tools;
import com.quaberio.view.GGView;

import java.util.Random;

/**
 * 更多游戏页面
 * 
 */
public class MoreGame extends Activity {

	WebView web;
	public TextView title;
	Random ran = new Random();
	public TextView title2;
	public ListView listview;
	public ImageView imgview;

	public LinearLayout alllinelayout;
	public LinearLayout toplinelayout2;
	public RelativeLayout toplinelayout;
	public LinearLayout botlinelayout;
	public RelativeLayout relayout;
	public static Handler handler;
	public Context con;
	public MGame[] mgames;
	public static ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is made before the layout, but its messages run on the main thread only
		// after onCreate returns, so the spinner exists by the time they are handled.
		handler = createHandler();
		con = this;

		relayout = new RelativeLayout(con);
		web = new WebView(con);
		web.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Needed so the generated page's script can reach the "demo" bridge.
		web.getSettings().setJavaScriptEnabled(true);
		init();
		setContentView(relayout);
	}

	/**
	 * Rebuilds the HTML from the shared list on every call.
	 */
	public String getHtml() {
		return toHtml.convert("", AdData.getInstance().mgames);
	}

	/**
	 * Called on every resume and on message 1; it registers the bridge and then loads the page.
	 */
	public void initWeb() {
		initData();
		web.addJavascriptInterface(new Object() {
			public void clickDownLoad(String i) {
				// With no client, the network check and report are skipped and the URL is opened
				// directly.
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
				// Tries the stock browser by explicit class first; if that throws, a plain VIEW
				// intent lets the system choose.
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
				Toast toast = Toast.makeText(con, AdData.getInstance().mgames.get(Integer.parseInt(i)).getGameName()+"开始下载!",
						Toast.LENGTH_LONG);
				toast.show();
			}

		}, "demo");

		web.loadDataWithBaseURL(null, getHtml(), "text/html", "utf-8", null);
		web.invalidate();
	}

	/**
	 * Empty hook run at the start of initWeb.
	 */
	public void initData() {

	}

	/**
	 * Builds the tree in code: a white root holding the vertical column (header, subtitle bar,
	 * web) with the spinner added last, so it draws over the bottom of the page.
	 */
	public void init() {
		relayout = new RelativeLayout(con);
		toplinelayout = new RelativeLayout(con);
		toplinelayout2 = new LinearLayout(con);
		botlinelayout = new LinearLayout(con);
		alllinelayout = new LinearLayout(con);

		alllinelayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		alllinelayout.setOrientation(LinearLayout.VERTICAL);

		imgview = new ImageView(con);
		listview = new ListView(con);
		title = new TextView(con);
		loading = new ProgressBar(con);

		RelativeLayout.LayoutParams text1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		text1.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(text1);
		title.setText("更多游戏");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title2 = new TextView(con);
		LinearLayout.LayoutParams text2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title2.setLayoutParams(text2);
		title2.setText("   精彩游戏尽在其中...");
		title2.setTextColor(Color.WHITE);
		title2.setTextSize(14);

		RelativeLayout.LayoutParams img1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		Bitmap closebitmap = Tools.getImageFromAssets(con, "mg_btn_close.png");
		imgview.setImageBitmap(closebitmap);
		// Pins the close icon to the right of the header while the title stays centred.
		img1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgview.setLayoutParams(img1);

		// The close icon only finishes this screen; no flags are set.
		imgview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				System.out.println("return ...");
				finish();
			}
		});

		relayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		relayout.setBackgroundColor(Color.WHITE);

		Bitmap bitmap = Tools.getImageFromAssets(con, "mg_top_mid.png");
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// Repeats across the width and clamps vertically, so the header strip fills any screen
		// width.
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		drawable.setDither(true);

		toplinelayout.setBackgroundDrawable(drawable);
		toplinelayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		toplinelayout.addView(title);
		toplinelayout.addView(imgview);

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
		// No bottom padding here, since no menu overlays the page; only the spinner does.
		alllinelayout.addView(web);
		relayout.addView(alllinelayout);

		RelativeLayout.LayoutParams loadlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		loadlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		loading.setLayoutParams(loadlp);
		// Stays visible until onResume sees a loaded list or a message arrives.
		loading.setVisibility(View.VISIBLE);
		relayout.addView(loading);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("reresume");
		// Replaces the static handler on every resume. Messages already queued on the previous
		// handler are still handled by it.
		handler = createHandler();
		// When the list is already filled, the spinner is hidden right away.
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
	 * Posts the message and then a runnable hiding the spinner, both run in order on the handler's
	 * thread. A what other than 1 only hides the spinner; a null handler drops the call with a log
	 * line.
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
	 * Binds to the calling thread's looper. Case 1 reads mgames.size(), so the list must be loaded
	 * before that message is sent.
	 */
	public Handler createHandler() {
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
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
}
