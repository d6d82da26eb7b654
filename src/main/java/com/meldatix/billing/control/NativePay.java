/*
 * Callbacks a host implements to receive success, failure, cancel and send-success per payId, a
 * notice on every return, and the left or right button choice.
 */
package com.meldatix.billing.control;

public interface NativePay {
	// 成功
	public void nativePaySuccess(int payId);

	// 失败
	public void nativePayFailure(int payId);

	// 取消
	public void nativePayCancel(int payId);

	// 发送计费回调成功
	public void nativeSendSuccess( int payId);

	// 每次返回都执行
	public void nativeOnPause();
	/**左选项统一入口*/
	public void nativeBtnLeft(int payId);
	/**右选项统一入口*/
	public void nativeBtnRight(int payId);
}
