/*
 * Runs one payment for any channel. pay hands executePay to RxMob and forwards its PayResult to
 * the listener's onPayEnd; if executePay throws, it forwards a channel-error result instead.
 * executePay checks the server config, confirms the subclass's channel id is enabled, creates or
 * loads a ticket and lets the listener veto. It then calls the subclass's payByChannel and finally
 * asks the server for the outcome.
 */
package com.mob.paysdk;

import android.app.Activity;

import com.mob.MobSDK;
import com.mob.paysdk.beans.ConfigData;
import com.mob.paysdk.beans.QueryData;
import com.mob.paysdk.beans.ServerData;
import com.mob.paysdk.beans.TicketData;
import com.mob.paysdk.utils.PayApi;
import com.mob.tools.RxMob;
import com.mob.tools.proguard.PublicMemberKeeper;
import com.mob.tools.utils.DeviceHelper;

import java.util.Map;

/**
 * 支付API抽象类，统一调用逻辑，不同支付渠道通过继承本类更改调用逻辑
 */
public abstract class MobPayAPI implements PublicMemberKeeper {

	public <T extends Order> void pay(final T order, final OnPayListener<T> listener) {
		RxMob.create(new RxMob.QuickSubscribe<PayResult>() {
			protected void doNext(RxMob.Subscriber<PayResult> subscriber) throws Throwable {
				PayResult result = executePay(order, listener);
				subscriber.onNext(result);
			}
		}).subscribeOnNewThreadAndObserveOnUIThread(new RxMob.Subscriber<PayResult>() {
			public void deliverResult(PayResult payResult) {
				if (null != listener) {
					listener.onPayEnd(payResult, order, MobPayAPI.this);
				}
			}
			@Override
			public void onError(Throwable t) {
				super.onError(t);
				PayResult result = new PayResult();
				result.setPayCode(PayResult.PAYCODE_CHANNEL_ERROR);
				result.setPayMessage(t.getMessage());
				deliverResult(result);
			}
			@Override
			public void onNext(PayResult obj) {
				deliverResult(obj);
			}
		});
	}

	protected <T extends Order> PayResult executePay(T order, OnPayListener<T> listener) {
		// 获取SDK服务器配置信息，判断SDK权限
		ConfigData config = PayApi.getConfigData();
		PayResult result = new PayResult();
		if (!ServerData.isSuccess(config)) {
			fillResultFromServer(config, result);
			return result;
		}

		// 判断渠道权限
		int channelId = getChannelId();
		if (!isChannelSupported(config, channelId)) {
			result.setPayCode(PayResult.PAYCODE_INVALID_CHANNEL);
			return result;
		}

		// 获取/申请支付票据
		TicketData ticket = null;
		// A PayOrder asks the server for a new ticket on this channel and a TicketOrder reloads an
		// existing one by id. Any other Order subtype leaves ticket null for the check below.
		if (order instanceof PayOrder) {
			ticket = PayApi.createTicket((PayOrder) order, channelId);
		} else if (order instanceof TicketOrder) {
			ticket = PayApi.getTicket(order.getTicketId());
		}
		if (!ServerData.isSuccess(ticket)) {
			fillResultFromServer(ticket, result);
			return result;
		}
		// The id stays empty when the ticket has no res. It is written back to the order before
		// onWillPay, so the listener sees it.
		String ticketId = null != ticket.getRes() ? ticket.getRes().getId() : "";
		order.setTicketId(ticketId);

		// 准备支付和获取结果
		boolean stopped = false;
		if (null != listener) {
			stopped = listener.onWillPay(ticketId, order, this);
		}
		if (stopped) {
			// 支付流程被取消
			result.setPayCode(PayResult.PAYCODE_CANCEL);
			return result;
		}

		// 按渠道支付
		int payCode = payByChannel(order, config, ticket, result);
		result.setPayCode(payCode);
		// Unsupported and channel-error outcomes return at once. OK and CANCEL from the channel
		// still go to the server query, which can overwrite them.
		if (PayResult.PAYCODE_UNSUPPORT == payCode) {
			return result;
		}
		if (PayResult.PAYCODE_CHANNEL_ERROR == payCode) {
			return result;
		}

		// 从服务器获取结果
		QueryData query = PayApi.queryResult(ticketId);
		QueryData.Res q = null != query ? query.getRes() : null;
		int resultCode = null != q ? q.getResult() : 0;
		// Server result 2 gives OK, and 1 or 10 give CANCEL. Anything else, including 0 when the
		// query has no res, goes to fillResultFromServer, which changes nothing if the query
		// itself succeeded; a channel OK followed by a successful query with result 0 therefore
		// stays OK.
		if (2 == resultCode) { // 付款成功
			result.setPayCode(PayResult.PAYCODE_OK);
		} else if (10 == resultCode || 1 == resultCode) { // 视为取消
			result.setPayCode(PayResult.PAYCODE_CANCEL);
		} else { // 其它错误
			fillResultFromServer(query, result);
		}

		return result;
	}

	/** 按指定支付渠道支付 */
	protected abstract int payByChannel(Order order, ConfigData configData, TicketData ticket, PayResult result);

	/** 获取当前渠道的ID */
	protected abstract int getChannelId();

	/** 判断本地配置是否支持指定渠道支付 */
	private boolean isChannelSupported(ConfigData config, int channel) {
		// A null config, res or channel array counts as no channels and returns false, and null
		// entries compare as code 0. For example, channels 22 and 50 with a request for 53 give
		// false.
		ConfigData.Res res = null != config ? config.getRes() : null;
		ConfigData.ChannelData[] chArray = null != res ? res.getChannel() : null;
		int length = null != chArray ? chArray.length : 0;
		int code = 0;
		for (int i = 0; i < length; i++) {
			ConfigData.ChannelData ch = chArray[i];
			code = null != ch ? ch.getCode() : 0;
			if (code == channel) {
				return true;
			}
		}
		return false;
	}

	/** 获取正在显示的本地Activity实例 */
	protected Activity getTopActivity() {
		DeviceHelper dh = DeviceHelper.getInstance(MobSDK.getContext());
		return dh.getTopActivity();
	}

	/** 获取map中指定元素的字符形式值 */
	protected static String getMapString(Map map, String key) {
		if (null == map) {
			return "";
		}
		return String.valueOf(map.get(key));
	}

	/** 把【SDK服务器返回】的错误信息装载为【payment操作返回的支付结果】 */
	private void fillResultFromServer(ServerData server, PayResult result) {
		if (!ServerData.isSuccess(server)) {
			result.setPayCode(server.getStatus());
			result.setPayMessage(server.getError());
		}
	}

}
