/*
 * Shows a one-button portrait result notice that the caller configures through static fields
 * before launch. Pressing OK reads the stored billing id and outcome, reports success, failure or
 * cancel through Control, and closes. The back key reports cancel directly.
 */
package com.meldatix.billing.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meldatix.billing.control.Control;
import com.meldatix.billing.modle.Debug;

import org.cocos2dx.nxyk.R;

public class SinglePortraitDialog extends Activity {

	private static final String TAG = "SinglePortraitDialog";

	private static int title;
	private static int message;

	/**
	 * These start at 0, unlike in the landscape dialog, so without any setter calls OK passes the
	 * billingId >= 0 check and, because isResult 0 equals failure, reports payFailure(0).
	 */
	private static int billingId;
	private static int isResult;

	/**
	 * Result codes here are 1 for success and 0 for failure, as in SingleLandscapeDialog. Any other
	 * value counts as cancel.
	 */
	private static int success = 1;
	private static int failure = 0;
	/**
	 * This extra result id is read only by the two-argument Control calls.
	 */
	private static int result;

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

	public static void setBillingId(int id) {
		billingId = id;
	}

	public static void setBillingResult(int result) {
		isResult = result;
	}

	public static void setResultId(int id) {
		result = id;
	}

	public static int getResultId() {
		return result;
	}

	private TextView dialog_title_text;
	private TextView dialog_message_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.Log_e(TAG, "onCreate", "启动--SinglePortraitDialog");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_single_portrait);

		dialog_title_text = (TextView) findViewById(R.id.dialog_title_text);
		dialog_message_text = (TextView) findViewById(R.id.dialog_message_text);

		// Both values are string resource ids that setText(int) looks up, so they must name real
		// string resources before launch.
		dialog_title_text.setText(getDialogTitle());
		dialog_message_text.setText(getDialogMessage());

		Button btn_ok = (Button) findViewById(R.id.ok);

		btn_ok.setOnClickListener(handler);

	}

	View.OnClickListener handler = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				if (billingId >= 0) {
					if (isResult == success) {
						// The literals differ, so equals is false and the single-argument call
						// runs; the same holds in the other branches and in onKeyDown.
						if ("cocos2dx".equals("unity3d")) {
							Control.paySuccess(billingId, getResultId());
						} else {
							Control.paySuccess(billingId);
						}
					} else if (isResult == failure) {
						if ("cocos2dx".equals("unity3d")) {
							Control.payFailure(billingId, getResultId());
						} else {
							Control.payFailure(billingId);
						}
					} else {
						if ("cocos2dx".equals("unity3d")) {
							Control.payCancel(billingId, getResultId());
						} else {
							Control.payCancel(billingId);
						}
					}
				}
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports cancel for whatever billingId is stored, without the >= 0 check, and super
		// then handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("cocos2dx".equals("unity3d")) {
				Control.payCancel(billingId, getResultId());
			} else {
				Control.payCancel(billingId);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
