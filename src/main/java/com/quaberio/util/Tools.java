/*
 * Android helpers that load a bitmap from assets, check connectivity, and write PNG files into a
 * folder on external storage. The two I/O methods catch IOException and only print it. Callers get
 * a null bitmap or a missing file instead of an exception.
 */
package com.quaberio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Tools {
	// 应用图标保存目录 (外部存储), 以 / 结尾
	public static String ALBUM_PATH = Environment.getExternalStorageDirectory()
			+ "/appicons/";

	// 从 assets 读取图片, 读不到返回 null
	public static Bitmap getImageFromAssets(Context context, String fileName) {
		Bitmap image = null;
		try {
			InputStream is = context.getAssets().open(fileName);
			// decodeStream gives null for data it cannot decode, so a null result can mean a
			// missing asset or an unreadable one.
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	// 是否有可用网络
	public static boolean isNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and the null check turns
		// that into false.
		return info != null && info.isConnected();
	}

	// 把图片存为 ALBUM_PATH 下的 PNG 文件, 目录不存在时先建
	public static void saveFile(Bitmap bm, String fileName) {
		try {
			File dir = new File(ALBUM_PATH);
			if (!dir.exists()) {
				// If the folder still cannot be made, the FileOutputStream below throws
				// FileNotFoundException, which the IOException catch absorbs.
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			// PNG is lossless, so the quality value 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
