/*
 * Pays through WeChat. payByChannel shows a helper FakeActivity, waits for its first onResume and
 * builds an IWXAPI on the helper's context. After checking that WeChat is installed and new
 * enough, it sends a PayReq built from the ticket's wx map and waits until the helper resumes
 * again. The static currentInstance lets the static dispatch methods route WeChat intents and
 * responses to the instance awaiting a result, and the stored resp decides the returned code.
 */
package com.mob.paysdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mob.MobSDK;
import com.mob.paysdk.beans.ConfigData;
import com.mob.paysdk.beans.TicketData;
import com.mob.paysdk.utils.SdkLogger;
import com.mob.tools.FakeActivity;
import com.mob.tools.MobUIShell;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付接口
 */
public class WXPayAPI extends MobPayAPI {

	// 正在等待微信支付回调结果的实例，同时只支持一个
	private static WXPayAPI currentInstance;

	// 当前Activity的微信接口实例
	private IWXAPI api;
	// 微信返回的对象
	private BaseResp resp;
	// 等待状态
	private volatile boolean launching;
	/**
	 * launching is set before the helper is shown, and awaitingResult before the request is sent.
	 * onResume clears each flag and wakes the waiting thread.
	 */
	private volatile boolean awaitingResult;

	WXPayAPI() {}

	@Override
	@SuppressWarnings("unchecked")
	protected int payByChannel(Order order, ConfigData configData, TicketData ticket, PayResult result) {
		TicketData.Res res = null != ticket ? ticket.getRes() : null;
		Map<String, Object> wechat = null != res ? res.getWx() : null;

		final Context context = MobSDK.getContext();
		WXPayActivity wxActivity = new WXPayActivity();
		Intent intent = new Intent(context, MobUIShell.class);
		// show is called while holding the helper's lock, so onResume's notifyAll, if run on
		// another thread, cannot come before wait().
		synchronized (wxActivity) {
			launching = true;
			wxActivity.show(context, intent);
			try {
				wxActivity.wait();
			} catch (InterruptedException e) {
				SdkLogger.getInstance().e(e);
			}
		}
		api = WXAPIFactory.createWXAPI(wxActivity.getContext(), null);

		// Each field is read from the wx map; with no map, every field is an empty string.
		String appId = getMapString(wechat, "appid");
		api.registerApp(appId);
		// Missing WeChat, or an API level below PAY_SUPPORTED_SDK_INT, closes the helper and
		// reports unsupported.
		if (!api.isWXAppInstalled() || api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
			wxActivity.finish();
			return PayResult.PAYCODE_UNSUPPORT;
		}

		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = getMapString(wechat, "partnerid");
		req.prepayId = getMapString(wechat, "prepayid");
		req.packageValue = getMapString(wechat, "package");
		req.nonceStr = getMapString(wechat, "noncestr");
		req.timeStamp = getMapString(wechat, "timestamp");
		req.sign = getMapString(wechat, "sign");

		synchronized (wxActivity) {
			// Set before sendReq, so a response dispatched while this thread waits finds this
			// instance.
			currentInstance = this;
			awaitingResult = true;
			api.sendReq(req);
			try {
				wxActivity.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// resp is whatever storeResp recorded before the helper woke this thread. When none was
		// stored, the payment is returned as OK, leaving the decision to the server query in
		// executePay.
		if (null != resp) {
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					return PayResult.PAYCODE_OK;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					return PayResult.PAYCODE_CANCEL;
				default: {
					result.setPayChannelCode(String.valueOf(resp.errCode));
					result.setPayChannelMessage(resp.errStr);
					return PayResult.PAYCODE_CHANNEL_ERROR;
				}
			}
		}

		return PayResult.PAYCODE_OK;
	}

	@Override
	protected int getChannelId() {
		return 22;
	}

	static void dispatchResp(BaseResp resp) {
		if (null != currentInstance) {
			currentInstance.storeResp(resp);
		}
	}

	static void dispatchIntent(Intent intent, IWXAPIEventHandler handler) {
		if (null != currentInstance) {
			currentInstance.handleIntentIfPending(intent, handler);
		}
	}

	static void dispatchIntentDirect(Intent intent, IWXAPIEventHandler handler) {
		if (null != currentInstance) {
			currentInstance.handleIntent(intent, handler);
		}
	}

	/**
	 * Records the response and clears currentInstance, so later dispatches are ignored until the
	 * next payment.
	 */
	private void storeResp(BaseResp resp) {
		synchronized (this) {
			this.resp = resp;
			currentInstance = null;
			notify();
		}
	}

	private void handleIntentIfPending(Intent intent, IWXAPIEventHandler handler) {
		// 仅当等待中的实例已创建微信接口时，再处理拉起的intent
		if (null != currentInstance.api) {
			api.handleIntent(intent, handler);
		}
	}

	private void handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (null != api) {
			api.handleIntent(intent, handler);
		}
	}

	private class WXPayActivity extends FakeActivity {

		WXPayActivity() {}

		@Override
		public void onCreate() {
			super.onCreate();
		}

		@Override
		public void onResume() {
			super.onResume();
			synchronized (this) {
				// The first resume after show ends the first wait. A resume while awaitingResult
				// ends the second wait and closes the helper.
				if (launching) {
					launching = false;
					notifyAll();
				}
				if (awaitingResult) {
					awaitingResult = false;
					notifyAll();
					finish();
				}
			}
		}

		/**
		 * Clears FLAG_ACTIVITY_NEW_TASK from the intent, because Android returns an immediate
		 * cancel result to startActivityForResult when the activity is launched in a new task.
		 */
		public void beforeStartActivityForResult(Intent intent, int requestCode, Bundle options) {
			int flags = intent.getFlags();
			flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
			intent.setFlags(flags);
		}

	}

}
