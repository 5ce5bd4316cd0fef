// Stand-in for the maker's FakeActivity: a screen's logic that MobUIShell hosts and passes its lifecycle to.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class FakeActivity {

	static final String EXTRA_KEY = "com.mob.tools.FakeActivity";
	private static final HashMap<String, FakeActivity> SHOWING = new HashMap<String, FakeActivity>();

	private volatile Activity activity;

	/** 启动MobUIShell并把本对象交给它 */
	public void show(Context context, Intent intent) {
		String key = getClass().getName() + "@" + System.identityHashCode(this);
		synchronized (SHOWING) {
			SHOWING.put(key, this);
		}
		intent.putExtra(EXTRA_KEY, key);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	static FakeActivity attach(Activity shell) {
		FakeActivity fake;
		synchronized (SHOWING) {
			fake = SHOWING.remove(shell.getIntent().getStringExtra(EXTRA_KEY));
		}
		fake.activity = shell;
		return fake;
	}

	public void onCreate() {}

	public void onResume() {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void beforeStartActivityForResult(Intent intent, int requestCode, Bundle options) {}

	public Context getContext() {
		return activity;
	}

	public void finish() {
		activity.finish();
	}

}
