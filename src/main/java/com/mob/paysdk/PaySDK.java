/*
 * Holds the SDK-wide settings: its tag, a version code derived from SDK_VERSION, and a static
 * sandbox flag read when UnionPay starts a payment. It also has a factory that maps a channel
 * class to a new channel API instance.
 */
package com.mob.paysdk;

import com.mob.paysdk.utils.SdkLogger;
import com.mob.tools.proguard.ProtectedMemberKeeper;
import com.mob.tools.proguard.PublicMemberKeeper;

/**
 * 支付SDK的入口，本类用于管理SDK的参数
 */
public class PaySDK implements ProtectedMemberKeeper, PublicMemberKeeper {

	/** 当前SDK的版本号 */
	public static final String SDK_VERSION = "1.1.0";

	/** 标记是否启动DEBUG模式的常量 */
	public static final boolean DEBUGGABLE = false;

	// 初始化日志
	static {
		SdkLogger.create();
	}

	/** 获取本产品的标签信息 */
	public static String getSdkTag() {
		return "PAYSDK";
	}

	/** 获取当前产品的版本号 */
	public static int getSdkVersion() {
		// Each dotted segment becomes two decimal digits, so "1.1.0" gives ((1)*100+1)*100+0 =
		// 10100. A non-numeric segment makes parseInt throw.
		int code = 0;
		String[] sdkvers = SDK_VERSION.split("\\.");
		for (String ver : sdkvers) {
			code = code * 100 + Integer.parseInt(ver);
		}
		return code;
	}

	// 是否启用了沙箱
	private static boolean sandboxEnabled = false;

	// 不允许实例化
	private PaySDK() {}

	/** 是否启用沙盒 */
	public static void useSandbox(boolean enable) {
		PaySDK.sandboxEnabled = enable;
	}

	/** 判断是否设置了使用沙盒环境 */
	public static boolean isSandbox() {
		return PaySDK.sandboxEnabled;
	}

	/**
	 * 根据指定的支付渠道创建统一支付接口管理实例
	 * 
	 * @param channel 指定支付渠道定义的常量
	 * @return 支付接口管理实例。如果指定的支付渠道当前版本支持，此为非null对象。否则为null
	 */
	@SuppressWarnings("unchecked")
	public static <T extends MobPayAPI> T createMobPayAPI(Class<T> channel) {
		// Matches the requested class or any subclass of each channel API, and each call builds a
		// new instance. A class that matches none, such as MobPayAPI itself, gives null.
		if (AliPayAPI.class.isAssignableFrom(channel)) {
			return (T) new AliPayAPI();
		} else if (WXPayAPI.class.isAssignableFrom(channel)) {
			return (T) new WXPayAPI();
		} else if (UnionPayAPI.class.isAssignableFrom(channel)) {
			return (T) new UnionPayAPI();
		}
		return null;
	}

}
