/*
 * Shows a notice screen built entirely in code. The "noticestr" intent extra supplies the text,
 * the asset kuang.png supplies the background, and the "name" extra supplies an app label. Tapping
 * the root layout searches installed non-system apps for a matching label, launches the match as a
 * new task when one is found, and finishes the activity either way.
 */
package com.quaberio.fv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberio.util.Tools;

import java.util.List;

public class NoticeActivity extends Activity {
	public RelativeLayout relayout;
	public Bitmap bg;
	public Context con;
	public LinearLayout menu;
	public RelativeLayout menu2;
	public TextView menutext;
	public Button btn1;
	public Button btn2;
	public String gamename;
	PackageManager pm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.con = this;
		this.gamename = this.getIntent().getStringExtra("name");
		Log.v("name2:",gamename);
		relayout = new RelativeLayout(con);
		relayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// This transparent colour is replaced by the bitmap background that init sets afterwards.
		relayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// init adds views to relayout and sets its background, so relayout must be created before
		// init runs.
		init();
		setContentView(relayout);
	}
   public void init(){
      menu = new LinearLayout(con);
      menu2 = new RelativeLayout(con);
      menutext = new TextView(con);
      menutext.setText(getIntent().getStringExtra("noticestr"));
      menutext.setTextSize(13);
      menutext.setTextColor(Color.BLACK);
      btn1 = new Button(con);
      btn1.setText("确定");
      btn2 = new Button(con);
      btn2.setText("返回");
      BitmapDrawable drawable = null;
      bg = Tools.getImageFromAssets(con, "kuang.png");
      drawable = new BitmapDrawable(bg);
      relayout.setBackgroundDrawable(drawable);
 
      RelativeLayout.LayoutParams menulp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
      // The text block sits 25 px below the top and is centred horizontally within the root
      // layout.
      menulp1.topMargin = 25;
      menulp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
      menu.setLayoutParams(menulp1);
      menu.setOrientation(LinearLayout.VERTICAL);
      menu.setGravity(Gravity.CENTER_HORIZONTAL);
      menutext.setGravity(Gravity.CENTER);
      menu.addView(menutext);
      
      RelativeLayout.LayoutParams menulp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
      menulp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      menu2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
      // This call replaces the LinearLayout params set just above, so menu2 ends up with menulp2:
      // full width, with a rule to align it to the parent's bottom.
      menu2.setLayoutParams(menulp2);
      RelativeLayout.LayoutParams btnlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
      // When btn2 sits in a RelativeLayout, these params align it to the parent's right edge.
      btnlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      btn2.setLayoutParams(btnlp2);
      this.btn1.setOnClickListener(new  View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Log.v("tt", "true");
		}});
      this.btn2.setOnClickListener(new  View.OnClickListener(){

  		@Override
  		public void onClick(View v) {
  			Log.v("tt", "false");
  		}});
      menu.addView(menu2);
      relayout.addView(menu);
      relayout.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Log.v("tt", "click!!!");
			// The lookup matches app labels, not package names, and it walks the whole
			// installed-package list on every tap.
			PackageInfo myappinfo = getHasApp(con,gamename);
			pm = getPackageManager();
	    	if(myappinfo != null){//判断如果在本地找到了该应用程序，就启动它
		    //先得到包名
		    System.out.println("packname:"+ myappinfo.packageName); 
		    
		    // getLaunchIntentForPackage returns null for a package that has no launcher activity,
		    // which is why the result is checked.
		    Intent messageintent = pm.getLaunchIntentForPackage(myappinfo.packageName);
		    if(messageintent != null){
		    	messageintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	con.startActivity(messageintent);
		    }
	    	}
	    	// The activity finishes whether or not an app was found or launched.
	    	exit();
		}});
      
   }
   public void exit(){
	   this.finish();
   }
	/**
	 * Scans the installed packages in list order, skips those flagged FLAG_SYSTEM, and returns the
	 * first whose loaded label equals name ignoring case, or null if none matches. A null name
	 * throws NullPointerException as soon as a non-system package is reached.
	 */
	public static PackageInfo getHasApp(Context con,String name){
		    PackageManager packageManager = con.getPackageManager();
	    	List<PackageInfo> appPackage = packageManager.getInstalledPackages(0);
			for (int i = 0; i < appPackage.size(); i++) {
				PackageInfo packageInfo = appPackage.get(i);
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					String thisname = packageInfo.applicationInfo.loadLabel(con.getPackageManager()).toString();
					if(name.equalsIgnoreCase(thisname))
					{
						return packageInfo;
					}
				}
			}
			
		    return null;
	 }
}
