// Stand-in for the maker's MobUIShell: the Activity that hosts a FakeActivity.
package com.mob.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MobUIShell extends Activity {

	private FakeActivity fake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fake = FakeActivity.attach(this);
		fake.onCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fake.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fake.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		fake.beforeStartActivityForResult(intent, requestCode, options);
		super.startActivityForResult(intent, requestCode, options);
	}

}
