/*
 * An Order carrying only the ID of a ticket to pay.
 */
package com.mob.paysdk;

/**
 * 票据信息，用于支付服务器先前已创建的支付票据。
 */
public class TicketOrder extends Order {

	private String ticketId;

	/** 获取票据ID */
	public String getTicketId() {
		return ticketId;
	}

	/** 设置票据ID */
	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

}
