/*
 * Redirects WebView resource requests to offline bundle files or, for plain HTTP, to DNS-resolved
 * IP addresses. onPageStarted stores the page URL and its bundle info, and remapUri later uses
 * them for that page's scripts, styles and media. Other URLs are looked up as HTML bundles in
 * their own right. Bundle lookups take MState's corrected time divided by 1000. remapUri returns a
 * local Uri, a rewritten Uri, null or the superclass result, and custom requests get a Cookie
 * header from MITCookieManager.
 */
package com.brivazo.web.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.brivazo.dns.DnsResolver;
import com.brivazo.dns.Record;
import com.brivazo.hdp.bundle.HDPBundle;
import com.brivazo.hdp.bundle.entity.BundleInfo;
import com.brivazo.hdp.framework.extend.HDPBasePlugin;
import com.brivazo.hdp.plugins.mitengine.MITCookieManager;
import com.brivazo.hybrid.util.HybridConfig;
import com.brivazo.hybrid.util.PackageReporter;
import com.brivazo.mwpsdk.api.MState;
import com.brivazo.tracking.service.EventCollectionManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProxyPlugin extends HDPBasePlugin {

    /**
     * Bundle info of the current page, refreshed on each page start and left unchanged when the
     * URL is null.
     */
    private BundleInfo bundleInfo;
    protected String currentUrl = null;

    @Override
    public Object onMessage(String id, Object data) {
        if (id.equals("onPageStarted")) {
            onPageStarted((String) data);
        }
        super.onMessage(id, data);

        return null;
    }

    public void onPageStarted(String url) {
        currentUrl = url;
        long curTime = MState.getState().getCorrectionTime()/1000L;
        if(url != null){
            bundleInfo = com.brivazo.hdp.bundle.HDPBundle.getInstance(cordova.getActivity()).getBundleInfo4Html(url, curTime);
        }
    }

    @Override
    public Uri remapUri(Uri uri) {


        try {
            SharedPreferences sp = cordova.getActivity().getSharedPreferences("hybrid_debug", Context.MODE_PRIVATE);
            // The debug preference defaults to true. Turning it off, disabling virtual URLs in
            // config or having an uncorrected clock sends every URL to the default mapping.
            boolean use_virtualHost = sp.getBoolean("use_virtual_host", true);
            if(!use_virtualHost){
                return super.remapUri(uri);
            }
            long curTime = MState.getState().getCorrectionTime()/1000L;
            if(!HybridConfig.isVirtualUrlEnabled() || !MState.getState().isTimeCorrected()){
                return super.remapUri(uri);
            }

            // Only http and https are remapped; other schemes use the superclass mapping.
            if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {

                String url = uri.toString();

                // Matches URLs ending with the text js or css; a dot is not required, and a
                // trailing query prevents the match.
                if (url.endsWith("js") || url.endsWith("css")) {
                    //静态资源类型切入
                    if (HybridConfig.getVirtualUrlBlacklist().isEnable() ) {

                        // With the blacklist enabled, a page without valid bundle info gets null
                        // for all its scripts and styles, skipping the shared and asset lookups
                        // below.
                        if(bundleInfo == null || !bundleInfo.isValid){
                            return null;
                        }
                        else{
                            // The URL without query or trailing slash is the rules key, so
                            // '…/a.js?v=2' is looked up as '…/a.js'. A hit returns the mapped
                            // local path, and a miss continues to the shared lookups.
                            String[] arr = url.split("(/?\\?)|(/$)");
                            String assetsLocalPath = null;
                            assetsLocalPath = (String) HybridConfig.getVirtualUrlBlacklist().getRules().get(arr[0]);
                            if (!TextUtils.isEmpty(assetsLocalPath)) {
                                return Uri.parse(assetsLocalPath);
                            }
                        }
                    }
                    // Shared dependencies of the current page are tried before its own assets, and
                    // the first non-null path wins.
                    ArrayList<String> commonDependency =  com.brivazo.hdp.bundle.HDPBundle.getInstance(cordova.getActivity()).getCommonDependency(currentUrl, curTime);
                    if(commonDependency != null && commonDependency.size() > 0){
                        String commonAssetsPath = com.brivazo.hdp.bundle.HDPBundle.getInstance(cordova.getActivity()).getCommonAssetsPath(url, commonDependency, curTime);
                        if(commonAssetsPath != null){
                            return Uri.parse(commonAssetsPath);
                        }
                    }
                    String assetsPath = com.brivazo.hdp.bundle.HDPBundle.getInstance(cordova.getActivity()).getAssetsPath(currentUrl, uri.toString(), curTime);
                    if(assetsPath != null){
                        return Uri.parse(assetsPath);
                    }
                } else {


                    //遍历所有的离线文件类型列表，进行离线文件切入
                    Map<String, ArrayList> offlineTypesWhiteList = null;
                    offlineTypesWhiteList = HybridConfig.getOfflineTypes();
                    if (offlineTypesWhiteList != null) {
                        // Each configured file type maps to a list of suffixes, and only images,
                        // audios and videos have lookups. The first matching suffix with a found
                        // file returns.
                        for (Map.Entry<String, ArrayList> entry : offlineTypesWhiteList.entrySet()) {
                            String fileType = entry.getKey();
                            ArrayList suffixList = entry.getValue();
                            for (Object obj : suffixList) {
                                String suffix = (String) obj;
                                String localFilePath = null;
                                if (url.endsWith(suffix)) {
                                    if ("images".equals(fileType)) {
                                        localFilePath = com.brivazo.hdp.bundle.HDPBundle.getInstance(cordova.getActivity()).getImagePath(currentUrl, uri.toString(), curTime);
                                    } else if ("audios".equals(fileType)) {
                                        localFilePath = com.brivazo.hdp.bundle.HDPBundle.getInstance(cordova.getActivity()).getAudioPath(currentUrl, uri.toString(), curTime);
                                    } else if ("videos".equals(fileType)) {
                                        localFilePath = com.brivazo.hdp.bundle.HDPBundle.getInstance(cordova.getActivity()).getVideoPath(currentUrl, uri.toString(), curTime);
                                    }
                                    if (localFilePath != null) {
                                        return Uri.parse(localFilePath);
                                    }

                                }
                            }
                        }
                    }


                    // Media files with no offline copy use the default mapping instead of falling
                    // into the HTML and DNS handling.
                    if (uri.toString().endsWith(".jpg") ||
                            uri.toString().endsWith(".jpeg") ||
                            uri.toString().endsWith(".png") ||
                            uri.toString().endsWith(".webp") ||
                            uri.toString().endsWith(".gif") ||
                            uri.toString().endsWith(".ogg") ||
                            uri.toString().endsWith(".mp3") ||
                            uri.toString().endsWith(".mp4")) {

                        return super.remapUri(uri);
                    } else {
                        //查询compose是否存在
                        BundleInfo cordovaBundleInfo = null;

                        // Other URLs are treated as pages, and the bundle is looked up by this URL
                        // itself, not currentUrl. The access is reported whether or not a local
                        // file was found.
                        cordovaBundleInfo = com.brivazo.hdp.bundle.HDPBundle.getInstance(cordova.getActivity()).getBundleInfo4Html(uri.toString(), curTime);

                        //1.存在compose zip包，则返回本地路径
                        String localCachePath = null;
                        if (cordovaBundleInfo != null && cordovaBundleInfo.isValid) {
                            localCachePath = com.brivazo.hdp.bundle.HDPBundle.getInstance(cordova.getActivity()).getHtmlPath(uri.toString(), curTime);
                        }

                        PackageReporter.reportPackageAccess(cordovaBundleInfo, uri.toString(), localCachePath);

                        if (localCachePath != null) {
                            return Uri.parse(localCachePath);
                        }

                        //2.不存在compose zip包，则开启HttpDns，访问模式

                        if (url.startsWith("http://") && !url.contains("jsonp")) {
                            //http目前只走域名到固定Ip 的切入切入
                            if (HybridConfig.isHttpDnsEnabled()) {
                                // Reached only for plain http URLs without jsonp, and only when
                                // HTTP DNS is on.
                                URL urlHost = new URL(uri.toString());
                                String host = urlHost.getHost();
                                Record record = DnsResolver.getInstance().resolve(host);
                                if (record != null) {
                                    String recordIP = record.getIp();
                                    // Replaces the host with the resolved IP and keeps any
                                    // explicit port, path and query. Port 8080 gives the IP plus
                                    // ':8080', while a getPort() of -1 leaves just the IP.
                                    String authority = urlHost.getPort() == -1 ? recordIP : recordIP + ":" + urlHost.getPort();
                                    return uri.buildUpon().encodedAuthority(authority).build();
                                }
                            }
                        }

                    }
                }

                // Reached when no rule applies to an http(s) URL; null leaves the request
                // unmapped.
                return null;

            } else {
                return super.remapUri(uri);
            }
        } catch (Exception e) {
            // Any exception is printed, its message is sent to event tracking, and the default
            // mapping is used.
            e.printStackTrace();
            Map<String, Object> errorMap = new HashMap<String, Object>();
            errorMap.put("msg", e.getMessage());
            EventCollectionManager.getInstance().logEventWithParams("021000007", errorMap);
            return super.remapUri(uri);
        }
    }

    /**
     * 获取自定义发起http请求时的cookie header
     */
    @Override
    public Map<String, String> getExtraRequestHeaders(String url) {
        // A new map on each call, holding only the Cookie header with whatever the cookie manager
        // returns for this URL.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", MITCookieManager.getInstance().getCookie(url));
        return headers;
    }
}
