/*
 * Shows a two-button portrait prompt with the same flow as the landscape version but its own
 * layout and its own static fields. The caller sets title, message, button text ids, view id and
 * http flag before launch. onCreate binds them, and each button hands the view id to
 * Control.btnLeft or Control.btnRight and closes.
 */
package com.meldatix.billing.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meldatix.billing.control.Control;
import com.meldatix.billing.modle.Debug;

import org.cocos2dx.nxyk.R;

public class DoublePortraitDialog extends Activity {

	private static final String TAG = "DoubleDialog";

	/**
	 * The portrait and landscape classes each hold separate static fields, so configure the class
	 * that will actually be launched; values persist across launches until overwritten.
	 */
	private static int viewId;
	private static int title;
	private static int message;
	private static int btn_left;
	private static int btn_right;
	private static boolean isHttp;
	
	public static void setViewId(int id) {
		viewId = id;
	}
	
	public static int getViewId() {
		return viewId;
	}

	public static void setDialogTitle(int titleid) {
		title = titleid;
	}

	public static int getDialogTitle() {
		return title;
	}

	public static void setDialogMessage(int messageid) {
		message = messageid;
	}

	public static int getDialogMessage() {
		return message;
	}

	public static void setBtnLeft(int leftid) {
		btn_left = leftid;
	}

	public static int getBtnLeft() {
		return btn_left;
	}
	
	public static void setBtnRight(int rightid) {
		btn_right = rightid;
	}

	public static int getBtnRight() {
		return btn_right;
	}
	
	public static void setHttp(boolean http) {
		isHttp = http;
	}

	public static boolean getHttp() {
		return isHttp;
	}

	private TextView dialog_title_text;
	private TextView dialog_message_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.Log_e(TAG, "onCreate", "启动--DoubleDialog");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_double_portrait);

		dialog_title_text = (TextView) findViewById(R.id.dialog_title_text);
		dialog_message_text = (TextView) findViewById(R.id.dialog_message_text);

		// These are string resource ids resolved by setText(int), so each must be set to a real
		// string resource first.
		dialog_title_text.setText(getDialogTitle());
		dialog_message_text.setText(getDialogMessage());

		Button btn_left = (Button) findViewById(R.id.btn_left);
		Button btn_right = (Button) findViewById(R.id.btn_right);

		btn_left.setText(getBtnLeft());
		btn_right.setText(getBtnRight());
		btn_left.setOnClickListener(handler);
		btn_right.setOnClickListener(handler);
		
		// The show count is sent only with the http flag set and a network present; 6 is the id
		// HttpRunnable maps to setCountShowData.
		if (getHttp() && Control.isNetwork(this)) {
			Control.openHttp(
					6,
					Control.sendCountShow(Control.getGameId(),
							Control.getExchId(), Control.getImei(), "next"));
		}
	}

	View.OnClickListener handler = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			// getViewId is read at click time, and finish follows the report so the prompt closes
			// after either choice.
			case R.id.btn_left:
				Control.btnLeft(getViewId());
				finish();
				break;
			case R.id.btn_right:
				Control.btnRight(getViewId());
				finish();
				break;
			default:
				break;
			}
		}
	};
}
