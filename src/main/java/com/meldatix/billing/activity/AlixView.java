/*
 * Shows a confirmation screen for the purchase held in the static point field and turns the user's
 * choice into an Orders object or a cancel report. When Control has no point list yet, onCreate
 * shows a dialog or starts getPointListTask, then closes at once. That task stores the list and
 * reopens the screen through Control.openAlixView. With a list present, the point's start type
 * picks the layout, and the single listener handler serves every button. setPoint must have been
 * called before the screen opens, because onCreate reads the point on these paths.
 */
package com.meldatix.billing.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meldatix.billing.control.Control;
import com.meldatix.billing.modle.Debug;
import com.meldatix.billing.modle.Record;
import com.meldatix.billing.modle.Tools;
import com.meldatix.billing.object.Point;
import com.meldatix.billing.object.Service;
import com.meldatix.billing.plug.alipay.MobileSecurePayHelper;

import java.util.List;

import org.cocos2dx.nxyk.R;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class AlixView extends Activity {
	private static final String TAG = "AlixView";
	
	TextView subject_text, body_text, mode_text, phone_text, item_top_text;
	
	// Static, so it outlives each instance; every Orders created from a button press reads the
	// point from here.
	private static Point point;
	
	public static void setPoint(Point p) {
		point = p;
	}
	public static Point getPoint() {
		return point;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Debug.Log_e(TAG, "onCreate", "启动--AlixView");
		Control.thisAct = this;
		
		Control.sendMsg(2);
		// A missing list means billing data is not loaded yet. With no network an offline dialog
		// is shown; if the init flag is already set, a busy dialog is shown; otherwise a
		// background load starts.
		if(Control.getPointList()==null){
			if(!Control.isNetwork(this)){ 
				Control.showSingleLandscapeDialog(this, R.string.dialog_title, R.string.dialog_unet, -1, -1, -1);
			}else if(Control.getInitDate()){
				//初始化未完成
				Control.showSingleLandscapeDialog(this, R.string.dialog_title, R.string.dialog_neting, -1, -1, -1);
			}else{
				// The task keeps running after this activity finishes below; its onPostExecute
				// reopens the screen once the list is stored.
				getPointListTask anys = new getPointListTask();
				//execute: 传递一串String par
				anys.execute(new String[] {});
			}
			//不管结果如何，都要关闭AlixView
			finish();
			// Returning keeps the layout code below from running while the list is still missing.
			return;
		}
		
		// Any type other than THIRD, including SMS and WAP, goes to the operator layout.
		if(getPoint().getPointStartType().equals("THIRD")){
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
			//支付宝安全支付服务(MobileSecurePayService)
			mspHelper.detectMobile_sp();
			setThirdView(getPoint());
		}else{
			setOperatorsView(getPoint());
		}
		
		// Reports that the screen was shown, tagged with the start type, only when a network is
		// available.
		if(Control.isNetwork(this) && getPoint()!=null){
			String url = Control.sendCountShow(Control.getGameId(),Control.getExchId(),Control.getImei(),getPoint().getPointStartType());
			Control.openHttp(6, url);
		}
	}
	
	//异步加载器task
	class getPointListTask extends AsyncTask<String, Void, List<Point>>{
		@Override
		protected List<Point> doInBackground(String... params) {
			
			// The flag is set before the request, so another onCreate during this load takes the
			// busy-dialog branch and starts no second task.
			if(Control.isNetwork(AlixView.this)){
				//有网
				Control.setInitDate(true);//初始化标志
			}
			List<Point> list ;
			// The request is built from the game id, IMEI, point id and the stored SmsTopMoney
			// record; the reply is parsed into services.
			List<Service> service = Control.getBillingData(Control.sendBilling(Control.getGameId(), Control.getImei(), Control.getPointId(),Record.readSmsTopMoney(AlixView.this, "SmsTopMoney")));
			// A null or empty reply falls back to the no-argument setDescriptive, so a list is
			// still built.
			if(service!=null&&service.size()>0){
				list = Control.setDescriptive(service);
			} else {
				list = Control.setDescriptive();
			}
			if(Control.getPointList()==null){
				Debug.Log_v(TAG,"AsyncTask","Control.list_point = null");
			}
			return list;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(List<Point> result) {
			// The list is stored before reopening, so the next onCreate finds it set and skips the
			// loading branch.
			Control.setPointList(result);
			Debug.Log_e(TAG,"onPostExecute","Control.list_point = " + Control.getPointList());
			// This compares two different literals, so it is false and the single-argument
			// openAlixView is the call that runs.
			if("cocos2dx".equals("unity3d")){
				Control.openAlixView(Control.getBillingId(), Control.getResultId());
			}else{
				Control.openAlixView(Control.getBillingId());
			}
		}
	}
	
	private void setThirdView(Point point){
		setContentView(R.layout.billing_third_view);
		item_top_text = (TextView) findViewById(R.id.item_top_text);
		
		Button key_cancel = (Button) findViewById(R.id.key_close);
		Button key_zfb = (Button) findViewById(R.id.key_zfb);
		Button key_upomp = (Button) findViewById(R.id.key_upomp);
		Debug.Log_v(TAG,"onCreate","################# 第三方支付  #################");
		LogPointId(point);
		// For a price of 6 and subject X, the heading reads 确认支付6元X.
		item_top_text.setText("确认支付" + point.getPointPrice() + "元" + point.getPointSubject());
		key_cancel.setOnClickListener(handler);
		key_zfb.setOnClickListener(handler);
		key_upomp.setOnClickListener(handler);
	}
	
	private void setOperatorsView(Point point){
		setContentView(R.layout.billing_sms_or_wap_view);
		subject_text = (TextView) findViewById(R.id.subject_text);
		body_text = (TextView) findViewById(R.id.body_text);
		mode_text = (TextView) findViewById(R.id.mode_text);
		phone_text = (TextView) findViewById(R.id.phone_text);
		Button btn_ok = (Button) findViewById(R.id.key_ok);
		Button btn_cancel = (Button) findViewById(R.id.key_close);
		Debug.Log_v(TAG,"onCreate","################# 运营商支付  #################");
		LogPointId(point);
		
		subject_text.setText(point.getPointSubject());
		if(point.getPointStartType().equals("SMS")){
			// Each @ in the body becomes a line break, so a@b shows on two lines after the prefix.
			// Any type other than SMS or WAP leaves the body text as the layout sets it.
			body_text.setText("发送短信" + point.getPointBody().replace("@", "\n"));
		}else if(point.getPointStartType().equals("WAP")){
			body_text.setText("连接移动网络" + point.getPointBody().replace("@", "\n"));
		}
		btn_ok.setText("确认支付" + point.getPointPrice() +"元" + point.getPointSubject() );
		mode_text.setText(point.getPointDescribe());
		// setFlags replaces all of the paint's flags with the underline flag alone.
		phone_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		phone_text.setTextColor(Color.GREEN);
		phone_text.setText(point.getTelephone());
		btn_ok.setOnClickListener(handler);
		btn_cancel.setOnClickListener(handler);
	}
	
	
	// Dispatches on view id; key_close exists in both layouts, so cancel runs the same code on
	// either screen.
	View.OnClickListener handler = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.key_close:
					if("cocos2dx".equals("unity3d")){
						Control.payCancel(Control.getBillingId(), Control.getResultId());
					}else{
						// Shows a wait message and sends message 1 before the cancel for the
						// current billing id is reported.
						Control.initItems(null, "请稍等...", 0, AlixView.this);
						Control.sendMsg(1);
						Control.payCancel(Control.getBillingId());
					}
					// The screen is closed from a separate thread after a 500 ms pause, not at
					// once.
					new Thread(){
						boolean isrun = true;

						@Override
						public void run() {
							while(isrun){
								try {
									sleep(500);
								} catch (Exception e) {
								}
								finish();
							}
						}
					}.start();
				break;
				case R.id.key_ok:{
					// The order type follows the point's start type; any other type creates no
					// order, but the screen still closes.
					if(getPoint().getPointStartType().equals("SMS")){
						// An Orders built with isStart true starts the payment in its constructor,
						// so the object is not kept. Each click makes a new order number from the
						// IMEI.
						new Orders(AlixView.this, AlixView.getPoint(), Control.getGameId(), Control.getExchId(),
								Control.getImei(),
								Tools.getOrdersNo(Control.getImei()), "SMS", true);
					}else if(getPoint().getPointStartType().equals("WAP")){
						new Orders(AlixView.this, AlixView.getPoint(), Control.getGameId(), Control.getExchId(),
								Control.getImei(),
								Tools.getOrdersNo(Control.getImei()), "WAP", true);
					}
					finish();
				}
				break;
				case R.id.key_zfb:{
					new Orders(AlixView.this, AlixView.getPoint(), Control.getGameId(), Control.getExchId(),
								Control.getImei(),
								Tools.getOrdersNo(Control.getImei()), "ZFB", true);
					finish();
				}
				break;
				case R.id.key_upomp:{
					new Orders(AlixView.this, AlixView.getPoint(), Control.getGameId(), Control.getExchId(),
							Control.getImei(),
							Tools.getOrdersNo(Control.getImei()), "UPOMP", true);
					finish();
				}
				break;
				}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports a cancel, then falls through to the default handling; other keys get only
		// the default.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if("cocos2dx".equals("unity3d")){
				Control.payCancel(Control.getBillingId(), Control.getResultId());
			}else{
				Control.payCancel(Control.getBillingId());
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void LogPointId(Point point) {
	}
}
