/*
 * Sends the pay SDK's network requests: fetching the service configuration, creating and reading
 * payment tickets, and querying payment results. getConfigData keeps the configuration in a static
 * field, seeds it from ConfigStore and refreshes it from the config server. The API host and port
 * in that configuration decide where every ticket and result request goes, with a built-in base
 * URL as fallback. Every call passes through request, which posts the parameters and wraps the
 * outcome in a status/res JSON envelope that Hashon turns into the requested bean.
 */
package com.mob.paysdk.utils;

import android.text.TextUtils;

import com.mob.MobCommunicator;
import com.mob.MobSDK;
import com.mob.commons.PAYSDK;
import com.mob.commons.authorize.DeviceAuthorizer;
import com.mob.commons.eventrecoder.EventRecorder;
import com.mob.paysdk.PayOrder;
import com.mob.paysdk.PaySDK;
import com.mob.paysdk.beans.ConfigData;
import com.mob.paysdk.beans.QueryData;
import com.mob.paysdk.beans.ServerData;
import com.mob.paysdk.beans.TicketData;
import com.mob.tools.RxMob;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;

public class PayApi {
    private final static String CONF_BASE_URL = "https://config-host.example";
    private final static String API_BASE_URL = "https://api-host.example";

    private static DeviceHelper deviceHelper = DeviceHelper.getInstance(MobSDK.getContext());
    /**
     * Last configuration seen; once it holds a status-200 response, getConfigData returns it
     * without fetching again.
     */
    private static ConfigData cachedConfigData;
    private static Hashon hashon = new Hashon();

    private static String resolveConfHost(ConfigData configData) {
        String serviceHost = null;
        if (isValid(configData)) {
            ConfigData.Res res = configData.getRes();
            ConfigData.Server server = null == res ? null : res.getServer();
            HashMap<String, String> conf = null == server ? null : server.getConf();
            String host = null == conf ? null : conf.get("host");
            String port = null == conf ? null : conf.get("port");
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
                serviceHost = "https://" + host + ":" + port;
            }
        }
        if (TextUtils.isEmpty(serviceHost)) {
            serviceHost = CONF_BASE_URL;
        }
        return serviceHost;
    }

    /**
     * Same as resolveConfHost but reads server.api; every ticket and result URL is built on this
     * host.
     */
    private static String resolveApiHost(ConfigData configData) {
        String serviceHost = null;
        if (isValid(configData)) {
            ConfigData.Res res = configData.getRes();
            ConfigData.Server server = null == res ? null : res.getServer();
            HashMap<String, String> apiServer = null == server ? null : server.getApi();
            String host = null == apiServer ? null : apiServer.get("host");
            String port = null == apiServer ? null : apiServer.get("port");
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
                serviceHost = "https://" + host + ":" + port;
            }
        }

        if (TextUtils.isEmpty(serviceHost)) {
            serviceHost = API_BASE_URL;
        }
        return serviceHost;
    }

    /**
     * With defaultHost true the fixed base URL is used without consulting getConfigData.
     */
    private static String buildConfUrl(boolean defaultHost) {
        String result;
        if (defaultHost) {
            result = CONF_BASE_URL + "/conf";
        } else {
            result = resolveConfHost(getConfigData()) + "/conf";
        }
        return result;
    }

    public static ConfigData getConfigData() {
        // Runs only while the cached config is missing or not status 200.
        if (!ServerData.isSuccess(cachedConfigData)) {
            final String sdkTag = PaySDK.getSdkTag();
            //上次还未上报
            String oldEventId = EventRecorder.checkRecord(sdkTag);
            // An earlier fetch that began but never ended clears the stored config, so loadConfig
            // yields an empty string and this run uses the fixed host.
            if ("event_id_config".equals(oldEventId)) {
                ConfigStore.saveConfig("");
            }
            EventRecorder.prepare();
            EventRecorder.clear();
            // Closed by addEnd in onNext; a fetch that never delivers leaves this begin record for
            // checkRecord to find next time.
            EventRecorder.addBegin(sdkTag, "event_id_config");

            ConfigData lastData = null;
            String value = ConfigStore.loadConfig();
            if (!TextUtils.isEmpty(value)) {
                lastData = hashon.fromJson(value, ConfigData.class);
            }
            // The stored config is exposed at once, even when it is invalid, until the fetch below
            // replaces it.
            cachedConfigData = lastData;

            // When defaultHost is false, cachedConfigData already holds the valid stored config,
            // so buildConfUrl(false) gets it back without starting another fetch.
            final boolean defaultHost = !isValid(lastData);
            RxMob.Subscribable<ConfigData> subscribable = RxMob.create(new RxMob.QuickSubscribe<ConfigData>() {
                protected void doNext(RxMob.Subscriber<ConfigData> subscriber) throws Throwable {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("apppkg", deviceHelper.getPackageName());
                    params.put("appkey", MobSDK.getAppkey());
                    params.put("appver", deviceHelper.getAppVersionName());
                    params.put("sdkver", PaySDK.getSdkVersion());
                    params.put("plat", 1);
                    ConfigData result = request(params, buildConfUrl(defaultHost), true, ConfigData.class);
                    subscriber.onNext(result);
                }
            });

            // With a valid stored config the fetch is subscribed on NEW_THREAD while
            // cachedConfigData already holds that stored config for the return below.
            subscribable.subscribeOn(defaultHost ? RxMob.Thread.IMMEDIATE : RxMob.Thread.NEW_THREAD);
            subscribable.observeOn(RxMob.Thread.IMMEDIATE);
            subscribable.subscribe(new RxMob.Subscriber<ConfigData>() {
                public void onNext(ConfigData configData) {
                    if (isValid(configData)) {
                        // Only status-200 configs are persisted, but cachedConfigData takes even a
                        // failed result, so the next call fetches again.
                        ConfigStore.saveConfig(hashon.fromObject(configData));
                    }
                    EventRecorder.addEnd(sdkTag, "event_id_config");
                    cachedConfigData = configData;
                }
            });

        }
        return cachedConfigData;
    }

    private static boolean isValid(ConfigData configData) {
        return null != configData && 200 == configData.getStatus();
    }


    /**
     * Authorizes the device once and keeps the id; the method is synchronized, so concurrent first
     * calls do not both authorize.
     */
    private static synchronized String getDuid() {
        if (null == duid) {
            duid = DeviceAuthorizer.authorize(new PAYSDK());
        }
        return duid;
    }

    /**
     * Only the config fetch sets needDuid. Success puts the raw response under res with status
     * 200; any failure other than NetworkError gives status 1000 and no res, so isSuccess reports
     * false. The map goes through JSON to become an instance of clazz.
     */
    private static <T> T request(HashMap<String, Object> params, String url, boolean needDuid, Class<T> clazz) {
        if (needDuid) {
            params.put("duid", getDuid());
        }
        HashMap<String, Object> result = new HashMap<>();
        try {
            Object res = new MobCommunicator(1024,
                    "009cbd92ccef123be840deec0c6ed0547194c1e471d11b6f375e56038458fb18833e5bab2e1206b261495d7e2d1d9e5aa859e6d4b671a8ca5d78efede48e291a3f",
                    "1dfd1d615cb891ce9a76f42d036af7fce5f8b8efaa11b2f42590ecc4ea4cff28f5f6b0726aeb76254ab5b02a58c1d5b486c39d9da1a58fa6ba2f22196493b3a4cbc283dcf749bf63679ee24d185de70c8dfe05605886c9b53e9f569082eabdf98c4fb0dcf07eb9bb3e647903489ff0b5d933bd004af5be4a1022fdda41f347f1")
                    .requestSynchronized(params, url, false);
            result.put("status", 200);
            result.put("res", res);
        } catch (Throwable t) {
            // A network error carries the server's JSON error body as its message
            if (t instanceof MobCommunicator.NetworkError) {
                // This replaces the whole map, so status and error come straight from the server
                // body.
                result = hashon.fromJson(t.getMessage());
            } else {
                result.put("status", 1000);
            }
        }
        String json = hashon.fromHashMap(result);
        return hashon.fromJson(json, clazz);
    }

    private static String duid;

    /**
     * Calling getConfigData here may run a config fetch first when no successful config is cached.
     */
    private static String buildTicketUrl() {
        return resolveApiHost(getConfigData()) + "/ticket";
    }

    private static String buildTicketIdUrl() {
        return resolveApiHost(getConfigData()) + "/ticket/tid";
    }

    /**
     * The amount is sent as a string and the channel as an int; the returned res holds the
     * per-channel parameter maps.
     */
    public static TicketData createTicket(PayOrder payOrder, int channel) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appkey", MobSDK.getAppkey());
        params.put("orderId", payOrder.getOrderNo());
        params.put("amount", String.valueOf(payOrder.getAmount()));
        params.put("subject", payOrder.getSubject());
        params.put("body", payOrder.getBody());
        params.put("channel", channel);
        params.put("description", payOrder.getDescription());
        params.put("metadata", payOrder.getMetadata());
        params.put("plat", 1);
        return request(params, buildTicketUrl(), false, TicketData.class);
    }

    /**
     * Looks up an existing ticket by id at the /ticket/tid path.
     */
    public static TicketData getTicket(String ticketId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appkey", MobSDK.getAppkey());
        params.put("ticketId", ticketId);
        return request(params, buildTicketIdUrl(), false, TicketData.class);
    }

    private static String buildResultUrl() {
        return resolveApiHost(getConfigData()) + "/result";
    }

    /**
     * A request failure shows up as a status other than 200 rather than as an exception.
     */
    public static QueryData queryResult(String ticketId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appkey", MobSDK.getAppkey());
        params.put("ticketId", ticketId);
        return request(params, buildResultUrl(), false, QueryData.class);
    }
}
