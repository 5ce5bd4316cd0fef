/*
 * Receives WeChat's reply in an Activity. The intent from onCreate or onNewIntent goes to WXPayAPI
 * with this Activity as handler, and a response is forwarded through WXPayAPI.dispatchResp. The
 * screen finishes after either callback.
 */
package com.mob.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付回调界面。应用的“包名.wxapi.WXPayEntryActivity”继承本类（或以activity-alias指向本类），
 * 微信返回的支付结果经本类交给正在等待的微信支付接口。
 */
public class WXPayCallbackActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXPayAPI.dispatchIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current with the newer intent.
		setIntent(intent);
		WXPayAPI.dispatchIntentDirect(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		WXPayAPI.dispatchResp(resp);
		finish();
	}

}
