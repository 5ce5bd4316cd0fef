/*
 * Supplies the pay SDK's logger: getInstance asks NLog for the instance under the SDK tag, while
 * create builds one whose constructor attaches a LogsCollector that reports the SDK tag and
 * version.
 */
package com.mob.paysdk.utils;

import com.mob.commons.logcollector.LogsCollector;
import com.mob.paysdk.PaySDK;
import com.mob.tools.log.NLog;

public class SdkLogger extends NLog {

    private SdkLogger() {
        // The collector is registered under the same tag that getSDKTag returns.
        setCollector(PaySDK.getSdkTag(), new LogsCollector() {
            protected int getSDKVersion() {
                return PaySDK.getSdkVersion();
            }

            protected String getSDKTag() {
                return PaySDK.getSdkTag();
            }
        });
    }

    protected String getSDKTag() {
        return PaySDK.getSdkTag();
    }


   public static NLog create() {
        return new SdkLogger();
    }

    public static NLog getInstance() {
        return getInstanceForSDK(PaySDK.getSdkTag(), true);
    }
}
