// Stand-in for the maker's device helper: package facts and the activity resumed now.
package com.mob.tools.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class DeviceHelper implements Application.ActivityLifecycleCallbacks {

	private static DeviceHelper instance;

	private volatile Context context;
	private volatile Activity topActivity;

	public static synchronized DeviceHelper getInstance(Context context) {
		if (null == instance) {
			instance = new DeviceHelper();
		}
		if (null != context) {
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public String getAppVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 当前处于resumed状态的Activity，没有时为null */
	public Activity getTopActivity() {
		return topActivity;
	}

	public void onActivityResumed(Activity activity) {
		topActivity = activity;
	}

	public void onActivityPaused(Activity activity) {
		if (topActivity == activity) {
			topActivity = null;
		}
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	public void onActivityStarted(Activity activity) {}

	public void onActivityStopped(Activity activity) {}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	public void onActivityDestroyed(Activity activity) {}

}
