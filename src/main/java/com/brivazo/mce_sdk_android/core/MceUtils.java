/*
 * Static helpers for building request strings and reading SDK settings. MceRequestExecutor calls
 * the time stamp, location IP and domain IP getters on each send. Each getter looks first at an
 * in-memory field and, only while that field is empty, loads the preference value if it was saved
 * within the last hour; once loaded, a value stays in memory with no further expiry check.
 * reportRecovery sends the fallback tracking event, and the last two methods read switches through
 * HoustonStub.
 */
package com.brivazo.mce_sdk_android.core;

import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.ixronex.utils.MGPreferenceManager;
import com.brivazo.analytics.report.EventTracker;
import com.brivazo.houstonsdk.HoustonStub;
import com.brivazo.mce_sdk_android.entity.MCEHttpRequestEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MceUtils {
    private static String timeStamp;
    private static String locationIp;
    private static String domainIp;

    /**
     * Keeps only keys that parse as ints and joins them in ascending order with commas, ignoring
     * the map's values. For example, keys 10, 2 and x give 2,10, and a map with no numeric keys
     * gives an empty string.
     */
    public static String sortedIntKeys(Map<String, Type> map) {
        Set<String> allKeys = map.keySet();
        List<Integer> sortedKeys = new ArrayList<Integer>();

        //筛选掉不是数字的key
        for (String key : allKeys) {
            try {
                sortedKeys.add(Integer.parseInt(key));
            } catch (Throwable throwable) {
                //ignore
            }
        }

        Collections.sort(sortedKeys);
        Iterator<Integer> it = sortedKeys.iterator();
        StringBuilder sb = new StringBuilder();
        while (it.hasNext()) {
            int cursor = it.next();
            sb.append(cursor);
            if (it.hasNext()) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Joins entries as key=value with ampersands, in the map's iteration order and without
     * URL-encoding; {time=123} gives time=123, and a null or empty map gives an empty string.
     */
    public static String buildQuery(Map<String, String> map) {
        StringBuilder query = new StringBuilder();
        if (map == null || map.isEmpty()) {
            return "";
        }

        for (String key : map.keySet()) {
            query.append(key).append("=").append(map.get(key)).append("&");
        }
        if (query.length() != 0) {
            if (query.charAt(query.length() - 1) == '&') {
                query.deleteCharAt(query.length() - 1);
            }
        }

        return query.toString();
    }

    /**
     * Appends pid and then pids straight onto the prefix with no separator of their own, so the
     * prefix must end where a parameter belongs, for example after a question mark. Other keys in
     * params are ignored, and only the URL is set on the builder.
     */
    public static MCEHttpRequestEntity.Builder buildUrl(String urlPrefix, Map<String, String> params) {
        MCEHttpRequestEntity.Builder builder = new MCEHttpRequestEntity.Builder();

        //链接后面加pid或者pids
        if (params.containsKey("pid")) {
            urlPrefix = urlPrefix + "pid=" + params.get("pid");
        }
        if (params.containsKey("pids")) {
            urlPrefix = urlPrefix + "pids=" + params.get("pids");
        }
        builder.setUrl(urlPrefix);

        return builder;
    }

    /**
     * Example: a value saved 30 minutes ago gives a difference of 1,800,000 ms, within
     * HOUR_IN_MILLIS (3,600,000), so it is loaded; one saved two hours ago is not, and null or the
     * empty value is returned. A saved time of 0 means nothing was saved, and a negative
     * difference, from a clock set back, is rejected too.
     */
    public static String getTimeStamp() {
        if (TextUtils.isEmpty(timeStamp)) {
            long time = MGPreferenceManager.getInstance().getLong("mce_time_stamp_set_time", 0);
            long diff = System.currentTimeMillis() - time;
            // 保存一个小时
            if (0 != time && diff <= DateUtils.HOUR_IN_MILLIS && diff >= 0) {
                timeStamp = MGPreferenceManager.getInstance().getString("mce_time_stamp");
            }
        }
        return timeStamp;
    }

    public static void setTimeStamp(String timeStamp) {
        // Empty values are ignored, so clearTimeStamp is the only way to clear the stamp.
        if (!TextUtils.isEmpty(timeStamp)) {
            MGPreferenceManager.getInstance().putString("mce_time_stamp", timeStamp);
            MGPreferenceManager.getInstance().putLong("mce_time_stamp_set_time", System.currentTimeMillis());
            MceUtils.timeStamp = timeStamp;
        }
    }

    public static void clearTimeStamp() {
        // The field becomes empty rather than null; the next getTimeStamp finds no saved time and
        // keeps returning the empty value until setTimeStamp is called.
        timeStamp = "";
        MGPreferenceManager.getInstance().remove("mce_time_stamp");
        MGPreferenceManager.getInstance().remove("mce_time_stamp_set_time");
    }

    /**
     * Same one-hour rule as getTimeStamp, under its own keys; this class has no setter for it.
     */
    public static String getLocationIp() {
        if (TextUtils.isEmpty(locationIp)) {
            long time = MGPreferenceManager.getInstance().getLong("mce_location_ip_set_time", 0);
            long diff = System.currentTimeMillis() - time;
            // 保存一个小时
            if (0 != time && diff <= DateUtils.HOUR_IN_MILLIS && diff >= 0) {
                locationIp = MGPreferenceManager.getInstance().getString("mce_location_ip");
            }
        }
        return locationIp;
    }

    public static String getDomainIp() {
        if (TextUtils.isEmpty(domainIp)) {
            long time = MGPreferenceManager.getInstance().getLong("mce_domain_ip_set_time", 0);
            long diff = System.currentTimeMillis() - time;
            // 保存一个小时
            if (0 != time && diff <= DateUtils.HOUR_IN_MILLIS && diff >= 0) {
                domainIp = MGPreferenceManager.getInstance().getString("mce_domain_ip");
            }
        }
        return domainIp;
    }

    /**
     * 上报兜底事件：url 或 mwp 参数中带 pid / pids 的记为 000051801，否则记为 000051802
     */
    public static void reportRecovery(boolean isCDN, String recoveryUrl, Map<String, Object> mwpParameters) {
        Log.v("mce", "isCDN=" + isCDN + ",recoveryUrl=" + recoveryUrl + ",mwpParameters=" + mwpParameters);
        // The CDN branch builds a fresh map. The MWP branch adds its key to the caller's map and
        // sends that map, so mwpParameters must be non-null and hold a Map under mwp_parameter.
        if (isCDN) {
            if (recoveryUrl.contains("pid") || recoveryUrl.contains("pids")) {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("urlWithPids", recoveryUrl);
                EventTracker.getInstance().trackEvent("000051801", params);
            } else {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("recovery_url", recoveryUrl);
                EventTracker.getInstance().trackEvent("000051802", params);
            }

        } else {
            if (((Map<String, String>) mwpParameters.get("mwp_parameter")).containsKey("pid") || ((Map<String, String>) mwpParameters.get("mwp_parameter")).containsKey("pids")) {
                mwpParameters.put("urlWithPids", recoveryUrl);
                EventTracker.getInstance().trackEvent("000051801", mwpParameters);
            } else {
                mwpParameters.put("recovery_url", recoveryUrl);
                EventTracker.getInstance().trackEvent("000051802", mwpParameters);
            }
        }
    }

    public static boolean isForceBackup() {
        HoustonStub<Boolean> isForceBackup = new HoustonStub<Boolean>("mce_sdk", "force_backup", Boolean.class, false);
        return isForceBackup.getEntity();
    }

    /**
     * Example: a global value of OPEN or open returns true and CLOSE returns false, whatever the
     * module says. Otherwise a module value such as {"home":false} with key home returns false. A
     * missing key, an empty module value, unparseable JSON, or a non-boolean value such as "yes"
     * leaves defValue; in the last case the Boolean cast throws inside the try.
     */
    public static boolean resolveCdnUsage(String module, String key, boolean defValue) {
        HoustonStub<String> globalHouston = new HoustonStub<String>("mce_sdk", "global_use_cdn", String.class, null);
        String houstonGlobal = globalHouston.getEntity();
        // 全局开关：open 返回 true，close 返回 false，否则按模块配置
        if ("open".equalsIgnoreCase(houstonGlobal)) {
            return true;
        } else if ("close".equalsIgnoreCase(houstonGlobal)) {
            return false;
        }

        HoustonStub<String> modulesHouston = new HoustonStub<String>("mce_sdk", module, String.class, null);
        String houstonModules = modulesHouston.getEntity();
        try {
            Map<String, Boolean> mapping = !TextUtils.isEmpty(houstonModules)
                    ? (Map<String, Boolean>) MceExecutors.getGson().fromJson(houstonModules, Map.class)
                    : null;
            if (mapping != null && mapping.containsKey(key)) {
                defValue = mapping.get(key);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return defValue;
    }
}
