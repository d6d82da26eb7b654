/*
 * A holding screen with a centred spinner. Once another thread sends message 1 through the static
 * sendHandlerMessage, the main-thread handler launches the more-games screen.
 */
package com.quaberio.moregame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 中转界面
 * 
 */
public class Loading extends Activity {
	public LinearLayout linelayout;
	public Context con;
	public ProgressBar loading;
	/**
	 * Static and set in onCreate. sendHandlerMessage has no null check, so calling it before
	 * onCreate throws NullPointerException.
	 */
	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con = this;
		linelayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linelayout.setLayoutParams(lp1);
		linelayout.setGravity(Gravity.CENTER);
		loading = new ProgressBar(this);
		linelayout.addView(loading);
		setContentView(linelayout);
		
		handler = createHandler();
	}

	public static void sendHandlerMessage(int what) {
		Message m = new Message();

		m.what = what;

		handler.sendMessage(m);
	}

	private Handler createHandler() {
		Handler handle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					moreGame(con);
					break;
				}
			}
		};
		return handle;
	}
	public void moreGame(Context con) {
		Intent intent = new Intent(con,MoreGame.class);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work for any Context passed in, not just an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		con.startActivity(intent);
	}

}
