/*
 * Holds one process-wide set of reporting settings and device facts that EventTracker reads when
 * it builds events. On the first getInstance call, the constructor fills baseParams with version,
 * channel, device, OS, operator and launch data, and picks up the app key and cps source. Setters
 * and refreshImei change values afterwards. Package-private fields such as appKey and baseParams
 * are read directly by other classes in the package, and buildExtras supplies the starting ext map
 * for each event.
 */
package com.brivazo.analytics.report;

import android.text.TextUtils;

import com.ixronex.utils.ApkChannel;
import com.ixronex.utils.ApplicationContextGetter;
import com.ixronex.utils.MGInfo;

import java.util.HashMap;
import java.util.Map;

public class AppConfig {
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * An empty or null channel is ignored. Otherwise both the field and the "_channel" entry in
     * baseParams change, so later events report the new value.
     */
    public void setChannel(String channel) {
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
            baseParams.put("_channel", null == channel ? "" : channel);
        }
    }

    /**
     * imei stays an empty string until this is called.
     */
    public void refreshImei() {
        imei = MGInfo.getImeiDid();
    }

    public String getImei() {
        return imei;
    }

    public String getChannel() {
        return channel;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getOid() {
        return oid;
    }

    public String getAppKey() {
        return appKey;
    }

    public interface ExtraProvider {
        Map<String, Object> provideExtras();
    }

    String appKey;
    String channel;
    String oid;
    String sessionKey;
    String cpsSource;
    String imei;
    Map<String, Object> baseParams;
    ExtraProvider extraProvider;

    /**
     * initBaseParams runs before the cps source is read, and it also overwrites channel with
     * ApkChannel's value.
     */
    private AppConfig() {
        appKey = MGInfo.getDid();
        cpsSource = "";
        sessionKey = "";
        imei = "";
        baseParams = new HashMap<String, Object>();
        initBaseParams();

        String appInfo = MGInfo.getCpsSource();
        if (!TextUtils.isEmpty(appInfo)) {
            cpsSource = appInfo;
        }
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that construction happen once.
     */
    private static class Holder {
        private static final AppConfig instance = new AppConfig();
    }

    public static AppConfig getInstance() {
        return Holder.instance;
    }

    /**
     * Builds a fresh map on every call: provider extras first, then cps_source only when the
     * provider gave no non-null value for that key. Callers may mutate the result.
     */
    Map<String, Object> buildExtras() {
        HashMap<String, Object> ext = new HashMap<String, Object>();
        if (null != extraProvider) {
            ext.putAll(extraProvider.provideExtras());
        }

        if (!TextUtils.isEmpty(cpsSource) && null == ext.get("cps_source")) {
            ext.put("cps_source", cpsSource);
        }
        return ext;
    }

    void initBaseParams() {
        channel = ApkChannel.getChannel();
        String version = MGInfo.getVersionNameCached();
        // launchTime is taken once, when the singleton is built, so every event carries the same
        // value.
        long launch = System.currentTimeMillis();
        String device = MGInfo.getSysInfo();
        String osver = MGInfo.getOsVersion();
        int isRoot = (MGInfo.isDebugBuild() ? 1 : 0);
        String provider = MGInfo.getSimOperator(ApplicationContextGetter.instance().get());
        baseParams.put("ver", version);
        baseParams.put("_channel", channel);
        baseParams.put("deviceName", device);
        baseParams.put("os_ver", osver);
        baseParams.put("root", isRoot);
        baseParams.put("provider", provider);
        baseParams.put("launchTime", launch);
        baseParams.put("uid", "");
    }

}
