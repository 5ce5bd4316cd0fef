/*
 * Keeps the last fetched configuration JSON in shared preferences opened under the SDK tag, so
 * getConfigData can start from it on the next run.
 */
package com.mob.paysdk.utils;

import com.mob.MobSDK;
import com.mob.paysdk.PaySDK;
import com.mob.tools.utils.SharePrefrenceHelper;

public class ConfigStore {
    private static SharePrefrenceHelper prefs;

    /**
     * Opens the preferences on first use; both callers are synchronized, so only one helper is
     * created.
     */
    private static void ensureOpen() {
        if (null == prefs) {
            prefs = new SharePrefrenceHelper(MobSDK.getContext());
            prefs.open(PaySDK.getSdkTag(), 1);
        }
    }

    public static synchronized void saveConfig(String source) {
        ensureOpen();
        prefs.putString("config_data", source);
        // Saving clears the flag, so what was just written is what loadConfig returns.
        prefs.putBoolean("debuggable", false);
    }

    // A stored config flagged as debuggable is ignored
    public static synchronized String loadConfig() {
        ensureOpen();
        return false == prefs.getBoolean("debuggable") ? prefs.getString("config_data") : "";
    }
}
