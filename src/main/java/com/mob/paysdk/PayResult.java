/*
 * Carries the outcome of one payment to OnPayListener.onPayEnd. The setters are package-private,
 * so only SDK code fills it in.
 */
package com.mob.paysdk;

import com.mob.tools.proguard.PublicMemberKeeper;

/**
 * 支付结果。渠道状态码{@link #getPayChannelCode()}和渠道错误描述{@link #getPayChannelMessage()}
 * 仅在支付渠道返回错误时设置。
 */
public class PayResult implements PublicMemberKeeper {

	/** 支付成功 */
	public static final int PAYCODE_OK = 0;
	/** 网络异常导致支付失败 */
	public static final int PAYCODE_NETWORK_EXCEPTION = 1000;
	/** APP无权使用指定支付渠道 */
	public static final int PAYCODE_INVALID_CHANNEL = 1100;
	/** 当前设备不支持支付接口 */
	public static final int PAYCODE_UNSUPPORT = 1101;
	/** 支付流程被取消 */
	public static final int PAYCODE_CANCEL = 1200;
	/** 支付接口异常 */
	public static final int PAYCODE_CHANNEL_ERROR = 1300;

	/** 支付操作结束时的状态码（包括成功、取消、通道错误等状态） */
	private int payCode = PAYCODE_OK;
	/** 支付操作结束时的错误信息描述 */
	private String payMessage;
	/** 支付渠道操作的状态码 */
	private String payChannelCode;
	/** 支付渠道操作的错误描述 */
	private String payChannelMessage;

	/** 获取支付操作结束时的状态码 */
	public int getPayCode() {
		// Starts as PAYCODE_OK. After fillResultFromServer it holds the server's status, which
		// need not be one of the constants above.
		return payCode;
	}

	/** 获取支付操作结束时的错误信息描述 */
	public String getPayMessage() {
		return payMessage;
	}

	/** 获取支付渠道操作的状态码 */
	public String getPayChannelCode() {
		// Null unless a channel reported an error; it is then set from Alipay's resultStatus,
		// WeChat's errCode, or the UnionPay SE-pay query callback.
		return payChannelCode;
	}

	/** 获取支付渠道操作的错误描述 */
	public String getPayChannelMessage() {
		return payChannelMessage;
	}

	/** 设置支付操作结束时的状态码 */
	void setPayCode(int code) {
		// Package-private: written by MobPayAPI.executePay and its onError path, not by app code.
		this.payCode = code;
	}

	/** 设置支付操作结束时的错误信息描述 */
	void setPayMessage(String message) {
		this.payMessage = message;
	}

	/** 设置支付渠道操作的状态码 */
	void setPayChannelCode(String code) {
		this.payChannelCode = code;
	}

	/** 设置支付渠道操作的错误描述 */
	void setPayChannelMessage(String message) {
		this.payChannelMessage = message;
	}

}
