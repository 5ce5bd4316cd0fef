package com.mob.paysdk;

/**
 * 支付监听器
 */
public interface OnPayListener<T> {

	/**
	 * 即将发起支付流程
	 * 
	 * @param ticketId 标记支付票据的ID
	 * @param order MobPayAPI#pay()方法中传入的T的实例
	 * @param api 执行支付预处理的支付SDK接口管理器实例
	 * @return true 表示此过程被取消 
	 * false则表示成功申请支付凭证，并且将发起支付
	 */
	public boolean onWillPay(String ticketId, T order, MobPayAPI api);
	
	/**
	 * 支付结束
	 * 
	 * @param result 支付结果
	 * @param order MobPayAPI#pay()方法中传入的T的实例
	 * @param api 执行支付预处理的支付SDK接口管理器实例
	 */
	public void onPayEnd(PayResult result, T order, MobPayAPI api);
	
}
