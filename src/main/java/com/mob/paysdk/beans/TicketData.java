/*
 * Models a payment ticket response, filled from JSON by PayApi.createTicket and getTicket: res
 * carries the ticket id, the channel code and one parameter map for each of wx, alipay and
 * unionpay.
 */
package com.mob.paysdk.beans;

import com.mob.tools.proguard.PrivateMemberKeeper;

import java.util.HashMap;
import java.util.Map;

public class TicketData extends ServerData {

    public static class Res implements PrivateMemberKeeper {
        private String id;
        private int channel;
        private HashMap<String, Object> wx;
        private HashMap<String, Object> alipay;
        private HashMap<String, Object> unionpay;

        /**
         * The id falls back to an empty string, while the channel maps stay null when absent.
         */
        public String getId() {
            return orEmpty(id);
        }

        public Map<String, Object> getWx() {
            return wx;
        }

        public Map<String, Object> getAlipay() {
            return alipay;
        }

        public HashMap<String, Object> getUnionpay() {
            return unionpay;
        }
    }

    private Res res;

    public Res getRes() {
        return res;
    }
}
