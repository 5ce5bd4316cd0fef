/*
 * Pays through Alipay by reading the order string from the ticket's alipay map and handing it to
 * PayTask.payV2, then mapping the returned resultStatus onto a PayResult code. getChannelId
 * supplies the id that MobPayAPI checks against the server's channel list.
 */
package com.mob.paysdk;

import com.alipay.sdk.app.PayTask;
import com.mob.paysdk.beans.ConfigData;
import com.mob.paysdk.beans.TicketData;

import java.util.Map;

/**
 * 支付宝支付接口
 */
public class AliPayAPI extends MobPayAPI {

	AliPayAPI() {}

	@Override
	protected int payByChannel(Order order, ConfigData configData, TicketData ticket, PayResult result) {
		// 直接使用支付宝支付
		PayTask payTask = new PayTask(getTopActivity());
		TicketData.Res res = null != ticket ? ticket.getRes() : null;
		Map<String, Object> alipay = null != res ? res.getAlipay() : null;
		// A ticket without alipay data yields an empty order string, and a map lacking the key
		// gives the text "null".
		String tn = null != alipay ? String.valueOf(alipay.get("orderStr")) : "";
		Map<String, String> payResult = payTask.payV2(tn, false);
		String status = payResult == null ? null : payResult.get("resultStatus");
		if ("9000".equals(status)) {
			// 支付成功
			return PayResult.PAYCODE_OK;
		} else if ("6001".equals(status)) {
			// 支付取消
			return PayResult.PAYCODE_CANCEL;
		} else {
			// 支付失败
			result.setPayChannelCode(getMapString(payResult, "resultStatus"));
			result.setPayChannelMessage(getMapString(payResult, "memo"));
			return PayResult.PAYCODE_CHANNEL_ERROR;
		}
	}

	@Override
	protected int getChannelId() {
		return 50;
	}

}
