/*
 * Holds the caller's payment parameters for a new ticket request. The string getters turn unset
 * fields into empty strings.
 */
package com.mob.paysdk;

/**
 * 支付信息，用于确定支付的详细参数。
 */
public class PayOrder extends Order {

	private String orderNo;
	private int amount;
	private String subject;
	private String body;
	private String description;
	private String metadata;

	private String ticketId;

	/** 获取订单号 */
	public String getOrderNo() {
		return emptyIfNull(orderNo);
	}

	/** 设置订单号 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	/** 获取支付金额 */
	public int getAmount() {
		return amount;
	}

	/** 设置支付金额 */
	public void setAmount(int amount) {
		this.amount = amount;
	}

	/** 获取主题 */
	public String getSubject() {
		return emptyIfNull(subject);
	}

	/** 设置主题 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/** 获取内容信息 */
	public String getBody() {
		return emptyIfNull(body);
	}

	/** 设置内容信息 */
	public void setBody(String body) {
		this.body = body;
	}

	/** 获取描述 */
	public String getDescription() {
		return emptyIfNull(description);
	}

	/** 设置描述 */
	public void setDescription(String description) {
		this.description = description;
	}

	/** 获取额外提供的元数据信息 */
	public String getMetadata() {
		return emptyIfNull(metadata);
	}

	/** 设置额外提供的元数据信息 */
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	/** 获取票据ID */
	public String getTicketId() {
		// Unlike the other strings, this is returned as stored: null until executePay sets it, and
		// empty when the server's ticket has no res.
		return ticketId;
	}

	/** 设置票据ID */
	void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

}
