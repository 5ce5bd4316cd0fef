/*
 * Models the configuration response: ServerData supplies status and error, and res carries channel
 * entries plus server host tables. PayApi fills it from JSON and reads server.conf and server.api
 * for their "host" and "port" values to build service URLs.
 */
package com.mob.paysdk.beans;

import com.mob.tools.proguard.PrivateMemberKeeper;

import java.util.HashMap;

public class ConfigData extends ServerData {
    private Res res;

    public Res getRes() {
        return res;
    }

    public static class Server implements PrivateMemberKeeper {
        /**
         * PayApi reads "host" and "port" from each map; if either is missing or empty, PayApi uses
         * its built-in base URL.
         */
        private HashMap<String, String> conf;
        private HashMap<String, String> api;

        public HashMap<String, String> getConf() {
            return conf;
        }

        public HashMap<String, String> getApi() {
            return api;
        }
    }

    public static class Res implements PrivateMemberKeeper {
        private long timestamp;
        private ChannelData[] channel;
        private Server server;

        public ChannelData[] getChannel() {
            return channel;
        }

        public Server getServer() {
            return server;
        }
    }


    public static class ChannelData implements PrivateMemberKeeper {
        private int code;
        private String name;
        private String id;

        public int getCode() {
            return code;
        }
    }
}
