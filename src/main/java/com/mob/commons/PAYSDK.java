/*
 * Reports the payment SDK's product tag and numeric version by forwarding to PaySDK's static
 * methods.
 */
package com.mob.commons;

import com.mob.paysdk.PaySDK;
import com.mob.tools.proguard.ClassKeeper;

/**
 * 支付SDK的摘要信息
 */
public class PAYSDK implements MobProduct, ClassKeeper {

	@Override
	public String getProductTag() {
		return PaySDK.getSdkTag();
	}

	@Override
	public int getSdkver() {
		return PaySDK.getSdkVersion();
	}

}
