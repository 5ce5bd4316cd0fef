// Stand-in for the maker's device authorizer: a device id, made once and kept in the app's preferences.
package com.mob.commons.authorize;

import android.content.Context;
import android.content.SharedPreferences;

import com.mob.MobSDK;
import com.mob.commons.MobProduct;

import java.util.UUID;

public class DeviceAuthorizer {

	public static synchronized String authorize(MobProduct product) {
		SharedPreferences prefs = MobSDK.getContext().getSharedPreferences("mob_device", Context.MODE_PRIVATE);
		String duid = prefs.getString("duid", null);
		if (null == duid) {
			duid = UUID.randomUUID().toString();
			prefs.edit().putString("duid", duid).commit();
		}
		return duid;
	}

}
