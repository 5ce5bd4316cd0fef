/*
 * Base of the response beans: status and error come from the JSON envelope that PayApi builds.
 */
package com.mob.paysdk.beans;

import com.mob.tools.proguard.PrivateMemberKeeper;

public abstract class ServerData implements PrivateMemberKeeper {
    private int status;
    private String error;

    protected static String orEmpty(String source) {
        return null == source ? "" : source;
    }

    public int getStatus() {
        return status;
    }

    public String getError() {
        // Returns an empty string instead of null when the JSON had no error.
        return orEmpty(error);
    }

    /**
     * Only a non-null object with status 200 counts as success.
     */
    public static boolean isSuccess(ServerData serverData) {
        return null != serverData && 200 == serverData.getStatus();
    }
}
