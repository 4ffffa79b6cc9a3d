/*
 * Collects web performance data (webview kernel type and version, memory before and after creating
 * webviews, containers and pages, and creation and load timings) and hands each item to one static
 * StatisticsListener. Callers register the listener with setStatisticsListener, and every collect
 * method reports nothing until then. The webview-based overloads derive the kernel from the
 * webview's class name and user agent into two shared static fields, then report them. The String
 * overloads pass the caller's type and an empty version.
 */
package brivazo.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brivazo.Interface.WebViewInterface;
import brivazo.Interface.XCoreWebViewInterface;

/**
 * 用于web性能统计与监控
 */
public class WebStatistics {
    private static String TAG = "XWalkStatistics";
    /**
     * Last detected kernel type and version, shared by every webview-based collect call; each
     * detection overwrites them, and a branch that finds no version leaves VERSION as it was.
     */
    private static String TYPE = "";
    private static String VERSION = "";
    protected static StatisticsListener sListener;

    /**
     *获取当前已使用内存
     */
    public static long currentUsedMemory(Context context) {
        long result = 0;
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            long nAvailMemSize = outInfo.availMem;
            long nTotalMemSize = 0;
            // Before API 16 totalMem is not read, so the total stays 0 and the result is the
            // negative of available memory.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                nTotalMemSize = outInfo.totalMem;
            // Example: 3,000,000,000 bytes total and 1,200,000,000 available gives 1,800,000,000
            // used; any exception makes the result 0.
            result = nTotalMemSize - nAvailMemSize;
        }
        catch (Throwable e) {
            return 0;
        }
        return result;
    }

    public static void setStatisticsListener(StatisticsListener listener) {
        sListener = listener;
    }

    private static void getWebViewTypeVersion(WebViewInterface webview) {

        if (webview == null) {
            return;
        }
        // 通过类名判断webview内核类型
        if (webview.getClass().toString().contains("XCoreWebView"))
        {
            TYPE = "xcore";
            VERSION = ((XCoreWebViewInterface)webview).getVersion();
        }
        else if (webview.getClass().toString().contains("X5WebView"))
        {
            TYPE = "x5";
            String uastr = webview.getWebSettings().getUserAgentString();

            // Pulls the Chrome version out of the user agent: for "... Chrome/66.0.3359.126 Mobile
            // ..." the match is "Chrome/66.0.3359.126" and VERSION becomes "66.0.3359.126"; with
            // no match VERSION is untouched.
            Pattern pattern = Pattern.compile("Chrome/[[0-9]+.]+[0-9]");
            Matcher matcher = pattern.matcher(uastr);
            if(matcher.find()) {
                VERSION = matcher.group();
                VERSION = VERSION.replace("Chrome/", "");
            }
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            TYPE = "androidwebview";
            String uastr = webview.getWebSettings().getUserAgentString();
            Pattern pattern = Pattern.compile("Chrome/[[0-9]+.]+[0-9]");
            Matcher matcher = pattern.matcher(uastr);
            if(matcher.find()) {
                VERSION = matcher.group();
                VERSION = VERSION.replace("Chrome/", "");
            }
        }
        else
        {
            TYPE = "webview";
        }
    }

    /**
     * 记录web类型
     */
    public static void collectWebViewType(WebViewInterface webview){
        // Detection runs even with no listener, so TYPE and VERSION are updated regardless.
        getWebViewTypeVersion(webview);
        if(sListener != null){
            sListener.onWebViewType(TYPE,VERSION);
        }
    }

    /**
     * Reports the given type as-is with an empty version, skipping detection and leaving TYPE and
     * VERSION unchanged.
     */
    public static void collectWebViewType(String type){
        if(sListener != null){
            sListener.onWebViewType(type,"");
        }
    }

    /**
     * 内存较低时记录web类型
     */
    public static void collectLowMemory(String webType){
        if(sListener != null){
            sListener.onLowMemory(webType);
        }
    }

    /**
     * 实例化webview内存
     */
    public static void collectInstanceWebViewMemory(WebViewInterface webview,long before,long after){
        getWebViewTypeVersion(webview);
        if(sListener != null){
            sListener.onInstanceWebViewMemory(TYPE,VERSION,before,after);
        }
    }

    public static void collectInstanceWebViewMemory(String webType,long before,long after){
        if(sListener != null){
            sListener.onInstanceWebViewMemory(webType,"",before,after);
        }
    }

    /**
     * 实例化webcontainer类型内存
     */
    public static void collectInstanceWebContainerMemory(String webType,long before,long after){
        if(sListener != null){
            sListener.onInstanceWebContainerMemory(webType,before,after);
        }
    }

    /**
     * load页面时内存
     */
    public static void collectPageLoadMemory(String webType, String url, long before, long after){
        if(sListener != null){
            sListener.onPageLoadMemory(webType,url,before,after);
        }
    }

    /**
     *实例化webview时间
     */
    public static void collectMakeWebViewTime(WebViewInterface webview,long time){
        getWebViewTypeVersion(webview);
        if(sListener != null){
            sListener.onMakeWebViewTime(TYPE,VERSION,time);
        }
    }

    public static void collectMakeWebViewTime(String type,long time){
        if(sListener != null){
            sListener.onMakeWebViewTime(type,"",time);
        }
    }

    /**
     *实例化webContainer时间
     */
    public static void collectWebContainerTime(String webType, long time){
        if(sListener != null){
            sListener.onWebContainerTime(webType,time);
        }
    }

    /**
     * 页面加载完成时间
     */
    public static void collectPageLoadFinishedTime(String webType,long time,String url){
        if(sListener != null){
            sListener.onPageLoadFinishedTime(webType,time,url);
        }
    }

    /**
     * Base listener with empty callbacks, so subclasses override only the events they want;
     * before/after values and time units are whatever the caller passed.
     */
    public static class StatisticsListener {

        public void onWebViewType(String type, String version){

        }

        public void onLowMemory(String webType){

        }

        public void onInstanceWebViewMemory(String webType,String webVersion,long before,long after){

        }

        public void onInstanceWebContainerMemory(String webContainer,long before,long after){

        }

        public void onPageLoadMemory(String webContainer,String url,long before,long after)
        {

        }

        public void onMakeWebViewTime(String webType,String webVersion,long time)
        {

        }

        public void onWebContainerTime(String webContainer,long time)
        {

        }

        public void onPageLoadFinishedTime(String webContainer,long time,String url)
        {

        }
    }
}
