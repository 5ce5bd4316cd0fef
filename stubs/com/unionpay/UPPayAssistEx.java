// Stand-in for UnionPay's plugin (no registry serves it): starts the plugin's payment screen for a result.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

	/** 插件支付界面的类名；它以extra "pay_result"（success、fail或cancel）返回结果 */
	public static final String PAY_ACTIVITY = "com.unionpay.uppay.PayActivity";
	public static final int REQUEST_CODE = 10;

	/** 以tn和mode启动插件支付界面，返回0表示已启动 */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent();
		intent.setClassName(activity, PAY_ACTIVITY);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}

	/** 本机没有安全元件支付，总是回调onError */
	public static void getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
		callback.onError(null, null, "-1", "no secure element payment on this device");
	}

}
