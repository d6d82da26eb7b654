/*
 * detectMobile_sp returns AlipayService.isInstalled() and, on false, also shows an alert with only
 * an OK button on the activity given to the constructor, so the caller needs only the boolean.
 */
package com.meldatix.billing.plug.alipay;

import android.app.Activity;
import android.app.AlertDialog;

import org.cocos2dx.nxyk.R;

import standin.billing.AlipayService;

/**
 * 检测支付宝安全支付服务是否可用, 不可用时弹框提示.
 */
public class MobileSecurePayHelper {
	private Activity mContext;

	public MobileSecurePayHelper(Activity context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		boolean isMobile_spExist = AlipayService.isInstalled();
		if (!isMobile_spExist) {
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.dialog_title)
					.setMessage("未安装支付宝安全支付服务, 无法使用支付宝支付")
					.setPositiveButton(R.string.Btn_ok, null)
					.show();
		}
		return isMobile_spExist;
	}
}
