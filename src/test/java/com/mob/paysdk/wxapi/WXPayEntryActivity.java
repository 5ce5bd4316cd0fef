package com.mob.paysdk.wxapi;

import com.mob.paysdk.WXPayCallbackActivity;

/** 应用一方的微信支付回调入口，如README所述声明 */
public class WXPayEntryActivity extends WXPayCallbackActivity {
}
