/*
 * Ad banner ImageView. Construction connects a new Client on a background thread, and other code
 * drives the banner through the static sendHandlerMessage. Message 2 takes the picture list from
 * AdData and starts downloading the first image. Message 3 carries the downloaded bitmap, shows
 * it, reports one display and schedules message 4 after the picture's showTime. Message 4 moves to
 * the next index when the picture allows it. Network calls run on new threads, while pics, index
 * and current change only inside the handler. Handler, client and exit flag are static, so
 * messages reach the banner constructed last.
 */
package com.quaberio.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.quaberio.data.AdData;
import com.quaberio.mina.Client;
import com.quaberio.model.Picture;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * 广告条: 游戏把它加入自己的界面. 创建时连接广告服务器 (GAME_START),
 * 收到图片列表后轮流显示图片, 每次显示上报一次, 点击上报并打开跳转地址.
 */
public class GGView extends ImageView {
	public static Client client;
	private static Handler handler;
	/**
	 * The constructor sets this back to false, so a banner built after StartExit runs again.
	 */
	private static boolean isexit = false;
	private Context con;
	private List<Picture> pics;
	private int index;
	private Picture current;

	public GGView(Context context) {
		super(context);
		con = context;
		isexit = false;
		// new Handler() binds to the constructing thread's Looper, so the view must be created on
		// a thread that has one, normally the main thread.
		handler = createHandler();
		client = new Client();
		final Client c = client;
		new Thread() {
			@Override
			public void run() {
				c.connect();
			}
		}.start();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// current stays null until the first image is shown, so clicks before then report
				// nothing and open nothing.
				final Picture p = current;
				if (p == null)
					return;
				final Client c = client;
				new Thread() {
					@Override
					public void run() {
						c.sendClick(p.getId());
					}
				}.start();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(p
						.getJumpUrl()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				con.startActivity(intent);
			}
		});
	}

	public static void sendHandlerMessage(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	// 退出游戏: 停止轮播
	public static void StartExit() {
		isexit = true;
		if (handler != null) {
			// Removing all messages drops any pending message 4, and the isexit check in
			// handleMessage discards anything posted later, such as a download's message 3.
			handler.removeCallbacksAndMessages(null);
		}
	}

	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isexit)
					return;
				switch (msg.what) {
				case 2: // 图片列表到达
					// Dropping a pending message 4 keeps the old schedule from advancing an index
					// that now belongs to the new list.
					removeMessages(4);
					pics = AdData.getInstance().myad.getPics();
					index = 0;
					if (pics.size() > 0)
						showPic(index);
					break;
				case 3: // 图片下载完成
					Picture p = pics.get(msg.arg1);
					// A failed download still reaches the delayed step below, so the rotation
					// moves past a broken image while current keeps the last shown picture.
					if (msg.obj != null) {
						setImageBitmap((Bitmap) msg.obj);
						current = p;
						final int id = p.getId();
						final Client c = client;
						new Thread() {
							@Override
							public void run() {
								c.sendPlayOneTime(id);
							}
						}.start();
					}
					// Example: showTime 5 posts message 4 after 5000 ms.
					sendEmptyMessageDelayed(4, p.getShowTime() * 1000L);
					break;
				case 4: // 显示时间到
					if (pics.get(index).getShowNextPic() == 1) {
						// Example: with three pictures, index 2 wraps to 0.
						index = (index + 1) % pics.size();
						showPic(index);
					}
					break;
				}
			}
		};
	}

	// 在后台下载第 i 张图片
	private void showPic(final int i) {
		final String url = pics.get(i).getDownlandUrl();
		final Handler h = handler;
		new Thread() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					InputStream in = new URL(url).openStream();
					bm = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// arg1 carries the index so message 3 can find its Picture; obj is null when the
				// download or decode failed.
				h.obtainMessage(3, i, 0, bm).sendToTarget();
			}
		}.start();
	}
}
