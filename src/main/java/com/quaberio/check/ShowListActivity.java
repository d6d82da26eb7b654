/*
 * Shows the apps in AdData.needUpdateapps as an HTML page in a WebView under a title bar with a
 * close button. The page is built by toHtml.updataGame, and its script calls back through a bridge
 * object named "demo" with the row index. A confirmation dialog then opens the APK's server URL in
 * a browser. onCreate must create the WebView before initWeb and init, because both use it, and
 * must call setContentView last, because init replaces relayout.
 */
package com.quaberio.check;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaberio.data.AdData;
import com.quaberio.moregame.toHtml;
import com.quaberio.util.Tools;

public class ShowListActivity extends Activity{
	public RelativeLayout relayout;
	public RelativeLayout toplinelayout;
	public LinearLayout alllinelayout;
	public LinearLayout toplinelayout2;
	public LinearLayout botlinelayout;
	public TextView title,title2;
	public ListView listview;
	public ImageView imgview;
	public Context con;
	public static Handler handler;
	WebView web;
	/**
	 * Label of the app picked in the page; cleared when the user declines.
	 */
	private String curClickItemAppName = "";
	/**
	 * File name of the picked APK, appended to the server base path when downloading.
	 */
	private String apkname="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  System.out.println("show app!!!");
		  con = this;
		  relayout = new RelativeLayout(con);
		  // Built here before initWeb and init, since initWeb configures it and init places it in
		  // the layout.
		  web = new WebView(con);
		  LinearLayout.LayoutParams webparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		  web.setLayoutParams(webparams);
		   web.getSettings().setJavaScriptEnabled(true);
		  initWeb();
		  init();
		  System.out.println("showlistactivity");
		  // relayout at this point is the container rebuilt by init, not the one created a few
		  // lines above.
		  setContentView(relayout);
	}
	public void init()
	{
		// Replaces the container made in onCreate; the new one is what ends up on screen.
		relayout = new RelativeLayout(con);
		toplinelayout = new RelativeLayout(con);
		toplinelayout2 = new LinearLayout(con);
		botlinelayout = new LinearLayout(con);
		alllinelayout = new LinearLayout(con);
		// Vertical stack: top title bar, then status bar, then the WebView, in the order they are
		// added below.
		RelativeLayout.LayoutParams alllinearparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		
		alllinelayout.setLayoutParams(alllinearparams);
		alllinelayout.setOrientation(LinearLayout.VERTICAL);
		imgview = new ImageView(con);

		listview = new ListView(con);
		/******************************* title1 ********************************/
		title = new TextView(con);
		RelativeLayout.LayoutParams textparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		textparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		title.setLayoutParams(textparams);
		title.setText("更新游戏");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);

		/*************************** title2 *************************************/
		title2 = new TextView(con);
		LinearLayout.LayoutParams textparams2 = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		title2.setLayoutParams(textparams2);
		title2.setText("   精彩游戏尽在其中...");
		title2.setTextColor(Color.WHITE);
		title2.setTextSize(14);
		
		/************************* img-close **************************************/
		RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		Bitmap closebitmap = Tools.getImageFromAssets(con, "mg_btn_close.png");
		imgview.setImageBitmap(closebitmap);
		// Close icon sits at the right of the top bar; tapping it finishes the activity.
		imgparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgview.setLayoutParams(imgparams);

		imgview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("return ...");
				ShowListActivity.this.finish();
			}
		});

		relayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		relayout.setBackgroundColor(Color.WHITE);

		Bitmap bitmap = Tools.getImageFromAssets(con, "mg_top_mid.png");
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// Tiles the bar image across the width and extends its edge pixels vertically instead of
		// repeating it.
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		drawable.setDither(true);
		toplinelayout.setBackgroundDrawable(drawable);
		toplinelayout
				.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
		toplinelayout.addView(title);
		toplinelayout.addView(imgview);
		
		Bitmap bitmap2 = Tools.getImageFromAssets(con, "mg_bg_statebar.png");		
		BitmapDrawable drawable2 = new BitmapDrawable(bitmap2);
		drawable2.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable2.setDither(true);
		toplinelayout2.setBackgroundDrawable(drawable2);
		toplinelayout2.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// Vertically centres the subtitle inside the status bar.
		toplinelayout2.setGravity(Gravity.CENTER_VERTICAL);
		toplinelayout2.addView(title2);
		

		Bitmap bitmap3 = Tools.getImageFromAssets(con, "mg_bottom_mid.png");
		BitmapDrawable drawable3 = new BitmapDrawable(bitmap3);
		drawable3.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable3.setDither(true);
		botlinelayout.setBackgroundDrawable(drawable3);
		botlinelayout.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams botlinearparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		botlinearparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// Add order sets top-to-bottom order in the vertical stack.
		alllinelayout.addView(toplinelayout);
		alllinelayout.addView(toplinelayout2);
		alllinelayout.addView(web);
		relayout.addView(alllinelayout);
	}

	/**
	 * Row positions in the generated page must match indexes in needUpdateapps, because
	 * clickDownLoad looks apps up by that index.
	 */
	public String getHtml() {
		return toHtml.updataGame(AdData.getInstance().needUpdateapps);
	}
	
	public void initWeb()
	{
		// The page's script reaches this object as "demo" and calls clickDownLoad with the row
		// index as a string.
		web.addJavascriptInterface(new Object()
		{
			public void clickDownLoad(String position) 
			{
				// Example: "0" selects the first outdated app; a non-numeric string throws
				// NumberFormatException and an index past the end throws
				// IndexOutOfBoundsException.
				ApplicationInfo clickedItemInfo = AdData.getInstance().needUpdateapps.get(Integer.parseInt(position));
				 curClickItemAppName = clickedItemInfo.appName;
				 apkname=clickedItemInfo.apkName;
				 // Message shows the app label, current version and newest version before asking
				 // whether to update.
				 StringBuffer sb = new StringBuffer();
				 Log.i("adapterVerName", clickedItemInfo.versionName);
		         sb.append(clickedItemInfo.appName + "\n");
		         sb.append("当前版本：" + clickedItemInfo.versionName);
		         sb.append("发现新版本:\n");
		         sb.append("最新版本:" +clickedItemInfo.newVersionName);
		         sb.append("是否更新？");
		         // the page calls this on the bridge thread: the dialog is built and shown on the UI thread
		         runOnUiThread(new Runnable() {
		          @Override
		          public void run() {
		         Dialog dialog =new AlertDialog.Builder(ShowListActivity.this).setTitle("软件更新")
		            .setMessage(sb.toString())
		            .setPositiveButton("立即更新",
		                           new DialogInterface.OnClickListener() {
		                              @Override
		                              public void onClick(DialogInterface dia,
		                                     int which) {
		                                 if (curClickItemAppName!= "") {
		                                	 curClickItemAppName.replace('.', ' ');
		                                    // URL is base path plus apk name with every space
		                                    // turned into an underscore, e.g. "My Game.apk"
		                                    // becomes ".../My_Game.apk".
		                                    String LoadUrl = AdData.getInstance().webpath+apkname;
		                                    LoadUrl = LoadUrl.replaceAll(" ", "_");
		                                    Log.i("LoadUrl", LoadUrl);
		                                    downApk(LoadUrl);
		                                 } else {
		                                    curClickItemAppName = "";
		                                 }
		                              }
		                           }).setNegativeButton("暂不更新",
		                           new DialogInterface.OnClickListener() {
		                              @Override
		                              public void onClick(DialogInterface dialog,
		                                     int which) {
		                                  // Declining clears the pending selection; nothing is
		                                  // downloaded.
		                                  curClickItemAppName= "";
		                              }
		                           }).create();// 创建
		         dialog.show();
		          }
		         });
			}
			
		},"demo");
		 // Page content comes straight from the getHtml string, decoded as UTF-8.
		 web.loadDataWithBaseURL(null,getHtml(), "text/html", "utf-8", null);
		   web.invalidate();
	}
	/**
	 * Tries the stock browser activity by explicit class name first; if that start throws, it
	 * retries with a plain VIEW intent so the system picks a handler.
	 */
	public void downApk(String downurl) {
	          try {
	             Intent intent = new Intent();
	             intent.setAction("android.intent.action.VIEW");
	             Uri content_url = Uri.parse(downurl); // APK下载地址
	             intent.setData(content_url);
	             intent.setClassName("com.android.browser",
	                    "com.android.browser.BrowserActivity");
	             startActivity(intent);
	          } catch (Exception e) {
	             // 系统浏览器不可用时交给默认处理程序
	             Intent intent = new Intent();
	             intent.setAction("android.intent.action.VIEW");
	             Uri content_url = Uri.parse(downurl); // APK下载地址
	             intent.setData(content_url);
	             startActivity(intent);
	          }
	       // Shown after either start succeeds; if the fallback start also throws, the exception
	       // escapes and no toast appears.
	       Toast toast = Toast.makeText(this, "开始下载!", Toast.LENGTH_LONG);
	       toast.show();
	    }
}
