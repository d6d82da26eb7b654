/*
 * Submits a UnionPay order and launches the payment plugin. setOrderPay is guarded by isBuyConnect
 * and shows a progress dialog. It then builds a JSON body from the game id, point id and IMEI.
 * connection posts that body on a background thread to Dates.upomp_url, and tries
 * Dates.alternate_upomp_url when the first post fails. A successful response is URL-decoded,
 * stored in xml and passed to the plugin activity. The final attempt dismisses the dialog and
 * sends httpConnectState to myUI_Handler, which shows an error toast, calls Control.payCancel and
 * resets the flags.
 */
package com.meldatix.billing.plug.upomp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.meldatix.billing.activity.Orders;
import com.meldatix.billing.control.Control;
import com.meldatix.billing.modle.Dates;
import com.meldatix.billing.modle.Debug;
import com.meldatix.billing.object.Point;
import com.unionpay.upomp.tbow.paymain;
import com.unionpay.upomp.tbow.utils.MyBaseActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Upomp {
	
	private static final String TAG = "Upomp";
	
	/**
	 * isBuyConnect rejects repeat submissions until myUI_Handler clears it. isRunning is set by
	 * connection and cleared by the final httpConnect.
	 */
	private static boolean isBuyConnect = false;
	private static boolean isRunning = false; 
	
	private static AlertDialog progressDialog;
	
	private static Orders orders;
	/**
	 * 0 means success, 1 an interrupted or timed-out read, and 2 any other IO error. Before the
	 * alternate attempt the state is reset to 0.
	 */
	private static int httpConnectState = 0;
	
	private static String xml = "";	
	public static void setXml(String value) {
		xml = value;
	}
	public static String getXml() { return xml; }	
	
	public static void setOrders(Orders obj) {
		orders = obj;
	}
	public static Orders getOrders() { return orders; }

	public static void setOrderPay(Point point, Orders orders) {			
		if (!isBuyConnect) {
			isBuyConnect = true;

			progressDialog = ProgressDialog.show(Control.getContext(), "订单提交", "请稍候...", true, true);
												
			try {
				// Network errors happen later on the worker thread and reach the user through
				// httpConnectState.
				connection(getJson(point, orders.getGameId(), orders.getImei()));
			} catch (IOException e) {
				Debug.Log_d(TAG, "银联--setOrderPay", "IOException");
				e.printStackTrace();
			}

		}
	}
	
	public static String getJson(Point point, String gameid, String imei) {
		Debug.Log_u(TAG, "银联--getJson", "gameid = " + gameid + ", point.getPointId() = " + point.getPointId() + ", imei = " + imei);
		JSONObject json = new JSONObject();
		try {
			json.put("gameid", gameid);
			json.put("point", point.getPointId());
			json.put("imei", imei);					 					
		} catch (JSONException e) {
			Debug.Log_d(TAG, "银联--getJson", "JSONException");
			e.printStackTrace();
		}
		return json.toString();
	}
	
	private static void startPlugin(String src) {
		
		try {
			// The response is decoded as UTF-8 URL encoding. If decoding fails, the raw string is
			// kept.
			src = URLDecoder.decode(src, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Debug.Log_d(TAG, "银联--startPlugin", "UnsupportedEncodingException");
			e.printStackTrace();
		}
		xml = src;
		
		MyBaseActivity.setPackageName(Control.getPackageName(Control.getContext()));
		
		Intent intent = new Intent(Control.getContext(), paymain.class);		
		
		Bundle bd = new Bundle();
		bd.putString("xml", xml);
		bd.putString("packageName", "com.meldatix.billing.plug.upomp.DemoOrderResult");		 
	                  
		intent.putExtras(bd);
		Control.getContext().startActivity(intent);
		
       
	}
	
	private static void connection(final String json) throws IOException {
		
		isRunning = true;
		
		new Thread(new Runnable() {

			public void run() {
				int errorCode = 0;
				if (isRunning) {
					try {
						Thread.sleep(100);
						
						// fall back to the alternate URL when the primary one fails
						errorCode = httpConnect(Dates.upomp_url, json);
						// After the first attempt, errorCode holds httpConnectState. Any nonzero
						// value starts a retry on the alternate URL, and that retry's return value
						// is ignored.
						if (errorCode > 0) {
							httpConnectState = 0;
							httpConnect(Dates.alternate_upomp_url, json);			            
						}
					} catch (InterruptedException e) {
						Debug.Log_d(TAG, "银联--connection", "InterruptedException");
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private static int httpConnect(String url, final String json) {
		BufferedReader reader = null;
		StringBuilder sbResult = new StringBuilder();
		DataOutputStream output = null;
		Debug.Log_u(TAG, "httpConnect", "url = " + url);

		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.setRequestProperty("Content-type","application/x-www-form-urlencoded");			

			output = new DataOutputStream(conn.getOutputStream());
			byte[] json2byte = json.getBytes("utf-8");
			output.write(json2byte);
			output.flush();

			// An HTTP error status makes getInputStream throw, so it ends in the IOException
			// branch as state 2.
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String str = null;

			while ((str = reader.readLine()) != null) {
				sbResult.append(str);
			}
			
			startPlugin(sbResult.toString());
			
		} catch (InterruptedIOException e) {
			httpConnectState = 1;
			Debug.Log_d(TAG, "银联--httpConnect", "InterruptedIOException");
			e.printStackTrace();
		} catch (IOException e) {
			httpConnectState = 2;
			Debug.Log_d(TAG, "银联--httpConnect", "IOException");
			e.printStackTrace();
		} finally {
			try {
				if (output != null)
					output.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				Debug.Log_d(TAG, "银联--httpConnect", "IOException");
				e.printStackTrace();
			}
			
			// Only the last attempt finishes the flow: the primary URL when it succeeded, or the
			// alternate URL whatever its state. Example: the primary times out, state is 1, and
			// this block is skipped. connection then resets the state to 0 and calls the alternate
			// URL. If that attempt fails with an IO error, state 2 is sent and the handler shows
			// the network toast.
			if ((url.equals(Dates.upomp_url) && (httpConnectState == 0)) || url.equals(Dates.alternate_upomp_url)) {
				Debug.Log_u(TAG, "银联--httpConnect", "url = " + url);
				isRunning = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
		        }
		    	// The result is posted to myUI_Handler so that the toast and the reset run on the
		    	// handler's thread, not the worker thread.
		    	Message m = new Message();
		        m.what = httpConnectState;
		        myUI_Handler.sendMessage(m);      
			}
		}

		return httpConnectState;
	}
	
	protected static Handler myUI_Handler = new Handler(){
        public void handleMessage(Message msg) {
        	switch (msg.what) {
    		case 1:
    			Toast.makeText(Control.getContext(), "超时，稍后再试～", Toast.LENGTH_LONG).show();
    			break;
    		case 2:
    			Toast.makeText(Control.getContext(), "请检查网络设置，稍后再试～", Toast.LENGTH_LONG).show();
    			break;
            case 3:
            	Toast.makeText(Control.getContext(), "验证订单失败，稍候再试！", Toast.LENGTH_LONG).show();
    			break;
    		default:
    			break;
    		}
        	if ("cocos2dx".equals("unity3d")) {
        		Control.payCancel(Control.getBillingId(), Control.getResultId());	
        	} else {
        		Control.payCancel(Control.getBillingId());	
        	}
			// Clearing isBuyConnect lets setOrderPay accept the next order. Resetting the state
			// makes the next run start from 0.
			if (isBuyConnect) {
				isBuyConnect = false;
			}
			httpConnectState = 0;
        }
    };	
	
}
