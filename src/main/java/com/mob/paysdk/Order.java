/*
 * Base for payment orders: it holds a ticket id that only package code may set, and it renders the
 * order as JSON through Hashon for toString.
 */
package com.mob.paysdk;

import com.mob.tools.proguard.PrivateMemberKeeper;
import com.mob.tools.proguard.PublicMemberKeeper;
import com.mob.tools.utils.Hashon;

/**
 * 订单信息
 */
public abstract class Order implements PrivateMemberKeeper, PublicMemberKeeper {

	protected static String emptyIfNull(String value) {
		return null == value ? "" : value;
	}

	/** 获取票据ID */
	public abstract String getTicketId();

	/** 设置票据ID */
	abstract void setTicketId(String ticketId);

	@Override
	public String toString() {
		return toJsonString();
	}

	public String toJsonString() {
		Hashon h = new Hashon();
		return h.fromObject(this);
	}

}
