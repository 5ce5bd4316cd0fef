/*
 * Holds the response of a payment result query, filled from JSON by PayApi.queryResult; the only
 * readable value in res is result.
 */
package com.mob.paysdk.beans;

import com.mob.tools.proguard.PrivateMemberKeeper;

public class QueryData extends ServerData {

    public static class Res implements PrivateMemberKeeper {
        private String ticketId;
        private int result;
        private long payAt;

        public int getResult() {
            return result;
        }
    }

    private Res res;

    public Res getRes() {
        return res;
    }
}
