// Stand-in for the maker's core SDK entry: keeps the application context and the app key.
package com.mob;

import android.app.Application;
import android.content.Context;

import com.mob.tools.utils.DeviceHelper;

public class MobSDK {

	private static Context context;
	private static String appkey;

	/** 保存应用上下文和appkey，并开始跟踪当前显示的Activity */
	public static void init(Context ctx, String key) {
		Application app = (Application) ctx.getApplicationContext();
		context = app;
		appkey = key;
		app.registerActivityLifecycleCallbacks(DeviceHelper.getInstance(app));
	}

	public static Context getContext() {
		return context;
	}

	public static String getAppkey() {
		return appkey;
	}

}
