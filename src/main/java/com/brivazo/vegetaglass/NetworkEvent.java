/*
 * Represents a timed network request as an event and serializes it into one tab-separated upload
 * line. create fills a ClientLog with timing, sequence, retry, host and error data. init, run by
 * EventManager before upload, appends the next persisted snum. toString adds the network value,
 * normalizes the action and category URLs and appends params as JSON.
 */
package com.brivazo.vegetaglass;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixronex.utils.MGInfo;
import com.ixronex.utils.ServerTime;
import com.ixronex.utils.UriUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brivazo.utils.AppEnvironment;
import com.brivazo.utils.CrashReportConfig;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NetworkEvent extends BaseEvent2 {

    /**
     * Shared by all instances and built on the first toJson call with HTML escaping off, so
     * characters such as < and = stay literal.
     */
    protected static Gson gson;

    public static NetworkEvent create(String action, int code, long tStart, long tEnd, int sequence, int retries, String hostPort, String exception, int netType, Map<String, Object> params) {
        ClientLog cl = new ClientLog();
        cl.eventType = EventType.NetWork;
        cl.page = action;
        cl.code = code;
        // Elapsed time: a request from 1000 to 1250 ms stores 250.
        cl.size = tEnd - tStart;
        cl.sequence = sequence;
        cl.retries = retries;// 重试次数
        cl.tag = hostPort;
        cl.error = exception;
        cl.network = netType;// 记录网络类型
        cl.params = params == null ? new HashMap<String, Object>() : params;
        cl.version = AppEnvironment.getInstance().getVersionName();

        // seconds holds server time and duration the device clock, both cut to whole seconds.
        cl.seconds = ServerTime.getServerTime() / 1000; // 取秒
        cl.duration = System.currentTimeMillis() / 1000; // 保存当前时间（精确到秒）
        return cl;
    }

    @Override
    public void init(Context context) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        // Reads the stored counter, tags this event with it and stores one more, so successive
        // events get 0, 1, 2 and so on.
        Long sequence = EventManager.getInstance(context).getSnum();
        params.put("snum", sequence);
        EventManager.getInstance(context).setSnum(sequence + 1);
    }

    @Override
    public String toString() {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        // Any caller-supplied network param is overwritten with priority on each call.
        params.put("network", priority);
        StringBuilder builder = new StringBuilder();
        builder.append(duration).append("\t");
        builder.append(time).append("\t");
        builder.append(getEventType().type).append("\t");
        builder.append(CrashReportConfig.getInstance().getVersionFilter()).append("\t");
        builder.append(MGInfo.getVersionNameCached()).append("\t");
        builder.append(params.get("eventid")).append("\t");
        builder.append(getName()).append("\t");
        builder.append(getLabel()).append("\t");
        builder.append(normalizeUrl(getAction())).append("\t");
        builder.append(normalizeUrl(getCategory())).append("\t");
        builder.append(params == null ? "" : toJson(params)).append("\n");
        return builder.toString();
    }

    protected String toJson(Map<String, Object> map) {
        if (gson == null) {
            GsonBuilder g = new GsonBuilder();
            g.disableHtmlEscaping();
            gson = g.create();
        }

        // A serialization failure yields an error string in place of the JSON, so the line is
        // still produced.
        try {
            return gson.toJson(map, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (Throwable e) {
            e.printStackTrace();
            return "error:map2Json -> " + e.toString();
        }
    }

    /**
     * 正规化url,
     * 对参数值使用utf-8进行url encode, 并按照参数名进行字典序排序
     */
    protected String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        // 解析参数
        Map<String, String> params = UriUtils.getUrlParams(url);
        // URLs with no parsed params are returned unchanged.
        if (params == null || params.size() == 0) {
            return url;
        }
        ArrayList<String> listKey = new ArrayList<String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            listKey.add(entry.getKey());
        }
        Collections.sort(listKey);
        StringBuilder result = new StringBuilder(128);
        for (String key : listKey) {
            if (TextUtils.isEmpty(params.get(key))) {
                continue;
            }
            try {
                String encodedValue = URLEncoder.encode(params.get(key), "UTF-8");
                result.append(key);
                result.append('=');
                result.append(encodedValue);
                result.append('&');
            } catch (Exception e) {
            }
        }
        // Removes the trailing ampersand left by the loop.
        int len = result.length();
        if (len > 0) {
            result.deleteCharAt(len - 1);
        }
        // 拼接
        String newUrl = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath() + "?" + result.toString();
        String fragment = "";
        // The fragment is added back whenever the raw text contains #.
        if (url.contains("#")) {
            fragment = "#" + uri.getFragment();
            newUrl = newUrl + fragment;
        }
        return newUrl;
    }

    @Override
    public boolean isValid() {
        return sampled;
    }
}
