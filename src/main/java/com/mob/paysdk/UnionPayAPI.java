/*
 * Pays through UnionPay by showing a helper FakeActivity inside MobUIShell and blocking the
 * calling thread on the helper's monitor twice. The first wait lasts until onCreate reports what
 * startPay returned, and the second until onActivityResult has set payCode. The payResult field
 * lets the helper's error callback write channel details into the result passed to payByChannel.
 */
package com.mob.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mob.paysdk.beans.ConfigData;
import com.mob.paysdk.beans.TicketData;
import com.mob.paysdk.utils.SdkLogger;
import com.mob.tools.FakeActivity;
import com.mob.tools.MobUIShell;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.util.HashMap;

/**
 * 银联支付接口
 */
public class UnionPayAPI extends MobPayAPI {

	// 用于将通道错误回传的变量
	private PayResult payResult;

	UnionPayAPI() {}

	@Override
	@SuppressWarnings("unchecked")
	protected int payByChannel(Order order, ConfigData configData, TicketData ticket, PayResult result) {
		TicketData.Res res = null != ticket ? ticket.getRes() : null;
		HashMap<String, Object> unionpay = null != res ? res.getUnionpay() : null;

		// 保留失败信息
		payResult = result;

		// 启动代理的Activity拉起支付
		String tn = getMapString(unionpay, "tn");
		Activity curr = getTopActivity();
		UnionPayActivity unionpayActivity = new UnionPayActivity(tn);
		Intent intent = new Intent(curr, MobUIShell.class);
		// show runs while this thread holds the helper's lock, so a notifyAll from another thread
		// cannot happen before wait() releases it. An interrupt is only logged, and startResult is
		// then read as it stands.
		synchronized (unionpayActivity) {
			unionpayActivity.show(curr, intent);
			try {
				unionpayActivity.wait();
			} catch (InterruptedException e) {
				SdkLogger.getInstance().e(e);
			}
			// A non-zero return from startPay ends the payment as unsupported without waiting for
			// a pay result.
			if (unionpayActivity.startResult != 0) { // 不能支付
				return PayResult.PAYCODE_UNSUPPORT;
			}

			try {
				unionpayActivity.wait();
			} catch (InterruptedException e) {
				SdkLogger.getInstance().e(e);
			}
		}

		return unionpayActivity.payCode;
	}

	@Override
	protected int getChannelId() {
		return 53;
	}

	private class UnionPayActivity extends FakeActivity {

		String tn;
		int startResult;
		int payCode;

		UnionPayActivity(String tn) {
			this.tn = tn;
		}

		@Override
		public void onCreate() {
			super.onCreate();
			Activity activity = (Activity) getContext();
			// 开始支付
			final String payModel = PaySDK.isSandbox() ? "01" : "00";
			startResult = UPPayAssistEx.startPay(activity, null, null, tn, payModel);
			synchronized (this) {
				notifyAll();
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			// 根据返回的支付结果设置状态码，无返回数据时视为成功
			if (null != intent) {
				// pay_result is compared ignoring case. For any other value, the SE-pay query
				// reports through a callback, and payCode is set to channel error without waiting
				// for that callback.
				Bundle extras = intent.getExtras();
				String result = extras.getString("pay_result");
				if (result.equalsIgnoreCase("success")) {
					payCode = PayResult.PAYCODE_OK;
				} else if (result.equalsIgnoreCase("cancel")) {
					payCode = PayResult.PAYCODE_CANCEL;
				} else {
					// 查询渠道错误信息
					UPPayAssistEx.getSEPayInfo(getTopActivity(), new UPQuerySEPayInfoCallback() {
						public void onError(String seName, String seType, String code, String message) {
							payResult.setPayChannelCode(code);
							payResult.setPayChannelMessage(message);
						}
						public void onResult(String seName, String seType, int cardNumbers, Bundle reserved) {}
					});
					payCode = PayResult.PAYCODE_CHANNEL_ERROR;
				}
			} else {
				payCode = PayResult.PAYCODE_OK;
			}
			// The helper is finished before the waiting thread is woken.
			finish();
			synchronized (this) {
				notifyAll();
			}
		}

	}

}
