/*
 * A draggable overlay layout that moves itself through the application's WindowManager. A press
 * that strays more than 10 px becomes a drag, and a tap without movement moves the shared static
 * state from the icon value to the select value. Each construction replaces a static Handler,
 * through which other code can send command 1 to put the view into the waiting state, where
 * presses and taps are refused. Constructing the view also starts the ExitGame activity as a new
 * task.
 */
package com.quaberio.fv;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quaberio.moregame.ExitGame;

public class MyFloatView extends RelativeLayout{
	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
    private float y;
    private float moveX;
    private float moveY;
	
	public RelativeLayout relayout;
	 
	public static final int XF_ICON = 0; 
	public static final int XF_SELECT = 1;
	public static final int XF_MENU = 2;
	public static final int XF_DUANXIN = 3;
	public static final int XF_QIANGHAO = 4;
	public static final int XF_WEIXIN = 5;
	public static final int XF_ANQUAN= 6;
	public static final int XF_WAIT = 99;
	/**
	 * The field is static, so sendHandlerMessage always posts to the handler of the most recently
	 * constructed instance.
	 */
	public static Handler handler;

	/**
	 * The field is static, so every instance shares it, and each constructor resets it to XF_ICON.
	 */
	public static int state = 0;
	private WindowManager wm = (WindowManager) getContext()
		    .getApplicationContext()
		    .getSystemService(Context.WINDOW_SERVICE);  
	private int count; 
	private long firstClick; 
	private long lastClick; 
	private boolean ismove = false;
	private boolean canmove = false;
	public Context con;
	public int btnw = 35;
	public int btnww = 50;
	public int btnhh = 30;
	private View myview;
	
   public MyFloatView(Context context) {
	   super(context);
	   this.con = context;
	   this.relayout = this;
	   state = 0;
	   handler = createHandler();
	   changeView();
   }
   
   @Override 
   public boolean onTouchEvent(MotionEvent event) { 
	   // Raw coordinates are relative to the screen, while getX/getY are relative to the view.
	   // Subtracting the press offset keeps the finger over the same point of the view while it is
	   // dragged.
	   x = event.getRawX();
       y = event.getRawY();
       switch (event.getAction()) { 
       case MotionEvent.ACTION_DOWN: 
           mTouchStartX = event.getX(); 
           mTouchStartY = event.getY(); 
           this.ismove = false;
           this.canmove = false;
           // Returning false on the press means the view receives no further events for that
           // gesture.
           if(state == XF_WAIT)
        	   return false;
           break; 
       case MotionEvent.ACTION_MOVE: 
    	   moveX = event.getX();
           moveY = event.getY();
           // A drag begins only after more than 10 px of movement on either axis. Once canmove is
           // set, later moves skip the threshold so the view follows the finger.
           if(!canmove){
	           if (Math.abs(moveX - mTouchStartX)>10 ||
	        		   Math.abs(moveY - mTouchStartY)>10) 
	           {
	        	   this.canmove = true;
	        	   this.ismove = true;
	               System.out.println("move!");
	               updateViewPosition(); 
	           } 
           }else
           {
        	   this.ismove = true;
        	   System.out.println("canmove!");
               updateViewPosition(); 
           }
           break; 
       case MotionEvent.ACTION_UP: 
           // ismove stays false only when no move passed the threshold, so this release counts as
           // a tap.
           if(!this.ismove)
           {
        	   if(state == XF_WAIT)
            	   return false;
           	switch(state){
           	case XF_ICON:
        	   state = XF_SELECT;
        	   
               break;
           	
           	}
           	return true;
           }
           break; 
       } 
        
       return true; 
   } 
   private void updateViewPosition() { 
	   WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
	   // For example, a finger at raw (300, 500) that was pressed at (20, 15) inside the view
	   // places the window at (280, 485). The cast requires the view to carry
	   // WindowManager.LayoutParams.
	   params.x = (int) (x - mTouchStartX);
	   params.y = (int) (y - mTouchStartY);
	   wm.updateViewLayout(this, params);
   } 
   public void changeView() {
	   
	    Intent t = new Intent(con,ExitGame.class);
		// The flag is required when starting an activity from a context that is not an Activity.
		t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    con.startActivity(t);
		
   }
   @Override
   public Handler getHandler() {
	   return handler;
   }
   
   public static void sendHandlerMessage(int command) {
	   if(handler != null){
           Message m = new Message();
           m.what = command;
           handler.sendMessage(m);
		}else
		{
	       	System.out.println("get kaifulist false!");
		}
   }
   private Handler createHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Command 1 switches the overlay to the waiting state; every other code is
				// ignored.
				case 1:
					state = XF_WAIT;
					break;
				}
			}
		};
	   return handler;
   }
   public boolean onDoubleTouch(){
	   // If more than 300 ms have passed since the first recorded click, the count restarts. For
	   // example, calls at 0 and 400 ms turn the second call into a new first click and return
	   // false, while calls at 0 and 250 ms return true.
	   if(firstClick != 0 && System.currentTimeMillis()-firstClick>300){
	    count = 0;
	   }
	   
	   count++;
	   if(count == 1){
	    firstClick = System.currentTimeMillis();
	   }else if(count == 2){
	    lastClick = System.currentTimeMillis();
	    if(lastClick  -firstClick < 300){
	       //双击事件
	    	System.out.println("double click!");
	       return true;
	    }else{
	     clear();
	    }
	   }
	   return false;
	}

	private void clear(){
	    count = 0;
	    firstClick = 0;
	    lastClick = 0;
	}
   /**
    * Holds one WindowManager.LayoutParams, created in the constructor and returned by
    * getMywmParams.
    */
   public class MyApplication extends Application {
	    private WindowManager.LayoutParams wmParams;

	    public MyApplication() {
	        wmParams = new WindowManager.LayoutParams();
	    }

	    public WindowManager.LayoutParams getMywmParams() {
	        return wmParams;
	    }
	}
	
}
