/*
 * Intercepts URL loads in the WebView and routes them by scheme and host. Telephone links open the
 * dialer, and a ready signal injects the cordova script bundle. A pevent signal forwards its query
 * parameters for tracking, and an apkdownload request opens or downloads an app. HTTP(S) and
 * app-local file URLs are left to the WebView, and other URLs go to UriNavigator. ApkHelper holds
 * the package and download utilities that flow uses, MGApkDownloadManager keeps a process-wide map
 * from download request id to saved file name, and each page start resets the container's
 * pevent-done flag to false.
 */
package com.brivazo.web.plugin;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ixronex.utils.ApplicationContextGetter;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGPreferenceManager;
import com.google.gson.Gson;
import com.bellano.app.AppHolder;
import com.bellano.uri.UriNavigator;
import com.brivazo.data.WelcomePopData;
import com.brivazo.hdp.framework.extend.HDPBasePlugin;
import com.brivazo.hdp.framework.util.PluginsInjectUtil;
import com.brivazo.hdp.framework.util.WebFileHandler;
import com.brivazo.hdp.plugins.mitengine.MITWebView;
import com.brivazo.hybrid.util.HybridConfig;
import com.brivazo.hybrid.util.WhitelistManager;
import com.brivazo.mgpermission.PermissionRequest;
import com.brivazo.mgpermission.base.PermissionGroups;
import com.brivazo.tracking.service.EventCollectionManager;
import com.brivazo.web.ScriptInjector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

public class NavigatePlugin extends HDPBasePlugin {

    private static final String TAG = "NavigatePlugin";

    public static final String KEY_WELCOME_POP_DATA = "key_welcome_pop_data";

    /**
     * Process-wide cache of the wrapped cordova script, built on the first ready signal and reused
     * for every later page and plugin instance.
     */
    public static String m_cordovaJs = null;

    /**
     * Initialize the plugin.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Only onPageStarted is handled; every message is still forwarded to super and null is
        // returned.
        if (id.equals("onPageStarted")) {
            onPageStarted((String) data);
        }
        super.onMessage(id, data);

        return null;
    }

    public void onPageStarted(final String url) {

        try {
            if (cordova.getContainerDelegate() != null) {
                // Clears the flag for the new page; the catch keeps a delegate failure from
                // breaking page-start dispatch.
                cordova.getContainerDelegate().performActionWithObject("setPeventDone", null, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOverrideUrlLoading(String url) {
        // Returning false, here on null and in the outer catch on any exception, lets the WebView
        // load the URL itself; true means this method took the URL over.
        if (url == null) return false;

        try {
            Uri uri = Uri.parse(url);
            Map<String, String> params = new HashMap<String, String>();

            String scheme = uri.getScheme();
            // getQueryParameterNames throws for opaque URIs such as tel: ones, so this check must
            // stay ahead of the parameter loop.
            if (url.startsWith("tel:")) {
                Intent dial = new Intent(Intent.ACTION_VIEW, uri);
                cordova.getActivity().startActivity(dial);
                return true;
            }

            // Copies each query parameter into params. For a repeated name, getQueryParameter
            // returns the first value, so only that one is kept.
            Set<String> names = uri.getQueryParameterNames();
            for (String name : names) {
                String value = uri.getQueryParameter(name);
                params.put(name, value);
            }
            String host = uri.getHost();
            if ("meili".equals(scheme) && "ready".equals(host)) {
                // The wrapper is built only once per process. The early return inside the injected
                // script stops a second definition when the ready signal arrives again on the same
                // page.
                if (m_cordovaJs == null) {
                    String cordovaJs = WebFileHandler.getScriptFile(cordova.getActivity(),
                            "js/cordova.android.js");
                    String pluginsJs = PluginsInjectUtil.getPluginsJs();
                    m_cordovaJs =
                            ";(function(){\n" +
                                    "if (window.cordova && !(window.cordova instanceof HTMLElement)) {\n" +
                                    "    console.log('cordova already defined');\n" +
                                    "    return;\n" +
                                    "}\n" +
                                    cordovaJs +
                                    pluginsJs + "\n" +
                                    "})();";
                }
                ScriptInjector.injectScript(((MITWebView) webView.getView()), m_cordovaJs);

                return true;
            } else if (HybridConfig.isPEventEnabled() && "meili".equals(scheme) && "pevent".equals(host) && !TextUtils.isEmpty(params.get("param"))) {
                if (cordova.getContainerDelegate() != null) {
                    cordova.getContainerDelegate().performActionWithObject("pEventTrackIframe", null, params);
                }

                return true;
            } else if (scheme.equals("mgj") && host.equals("apkdownload")) {
                HashMap<String, Object> extra = new HashMap<String, Object>();
                extra.put("pos", "apkdownload");

                EventCollectionManager.getInstance().logEventWithParams("021300011", extra);

                String apkUrl = params.get("url");
                // Gson returns null for a null or empty JSON string, which the null checks below
                // cover.
                String json = MGPreferenceManager.getInstance().getString(KEY_WELCOME_POP_DATA);
                Gson gson = new Gson();
                WelcomePopData welcomePopData = gson.fromJson(json, WelcomePopData.class);

                if (welcomePopData != null && welcomePopData.getResult() != null
                        && welcomePopData.getResult().getHomePopup() != null
                        && ApkHelper.checkApkExist(AppHolder.appContext, welcomePopData.getResult().getHomePopup().pkgname)) {
                    ApkHelper.openApk(AppHolder.appContext, welcomePopData.getResult().getHomePopup().pkgname);
                } else if (new WhitelistManager().isUrlAllowed(apkUrl)) {
                    ApkHelper.downloadTheApk(apkUrl, cordova.getActivity());
                }
                return true;
            }



            try {
                // The scheme used below is taken from the URL as resolved by UriNavigator; if
                // resolving throws, the original scheme is kept.
                scheme = Uri.parse(UriNavigator.resolveUri(url)).getScheme();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (scheme.equals("http") || scheme.equals("https") ||
                    url.startsWith("file:///data/data/com.brivazo") ||
                    url.startsWith("file:///android_asset/www") ||
                    (url.contains("file:///") && url.contains("app_WebCache"))) {
                return false;
            }

            // Anything else is opened through UriNavigator. With popself=1 in the query, the
            // current activity is then finished so the new screen replaces it.
            UriNavigator.openUri(cordova.getActivity(), url);

            if (params.containsKey("popself") && params.get("popself").equals("1")) {
                cordova.getActivity().finish();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    ;


    //ApkHelper is the utility methods for downloading, installing, uninstalling, and checking the version and existence of APKs.
    public static class ApkHelper {
        /** The package is installed and up to date. */
        public static final int INSTALLED = 0;
        /** The package is not installed. */
        public static final int UNINSTALLED = 1;

        /**
         * The package is installed, but its versionCode is lower than the one required.
         */
        public static final int NEED_UPDATE = 2;


        @Deprecated
        public static void installTheApk(String apkName, Context context) {
            installTheApk(apkName);
        }

        /**
         * Install ".apk" application file from files/download folder.
         */
        public static void installTheApk(final String apkName) {

            // Nothing runs until the storage permission group is granted, and a denial does
            // nothing. On success, the file apkName in the app's external Downloads directory is
            // offered to the system installer as a package archive. The start comes from the
            // application context, hence FLAG_ACTIVITY_NEW_TASK.
            PermissionRequest request = new PermissionRequest(
                    new PermissionRequest.RequestCallback() {
                        @Override
                        public void onSuccessful() {
                            Context context = ApplicationContextGetter.instance().get();
                            String apkFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + apkName;
                            LogUtils.logErrorDefault(apkFilePath);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(new File(apkFilePath)), "application/vnd.android.package-archive");
                            context.startActivity(intent);
                        }

                        @Override
                        public void onFailure() {

                        }
                    },
                    PermissionGroups.storagePermissions);
            request.request();

        }

        /**
         * Uninstall the application which named by packageName on application.
         */
        public static void uninstallTheApk(String packageName, Context context) {
            // ACTION_DELETE with a package: URI asks the system to uninstall that package, started
            // from the caller's context.
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            context.startActivity(uninstallIntent);
        }

        /**
         * Downloading the apk from $url
         * <p/>
         * The apk named with UUID.random().toString()+".apk" under files/download folder that is outside the internal storage.
         */
        @SuppressLint("NewApi")
        public static void downloadTheApk(final String url, Context context) {
            LogUtils.logErrorDefault(url);
            Uri packageURI = Uri.parse(url);
            // From Gingerbread on, DownloadManager fetches the file over Wi-Fi or mobile data,
            // hidden from the downloads UI. It is saved under a random UUID name plus .apk in the
            // app's external Downloads directory. Older versions open the URL in a viewer instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request reqeust = new DownloadManager.Request(packageURI);
                reqeust.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                reqeust.setVisibleInDownloadsUi(false);
                String sha1 = UUID.randomUUID().toString() + ".apk";
                try {
                    reqeust.setDestinationInExternalFilesDir(context,
                            Environment.DIRECTORY_DOWNLOADS,
                            sha1);
                } catch (Exception ex) {
                    // If the destination cannot be set, nothing is enqueued or recorded.
                    return;
                }
                long requestId = downloadManager.enqueue(reqeust);
                // Maps the request id, stored as a string, to the file name so getApkName can
                // later give the file for that id.
                NavigatePlugin.MGApkDownloadManager.instance().addApk(String.valueOf(requestId), sha1);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, packageURI);
                context.startActivity(intent);
            }

        }

        /**
         * Check whether the package is installed, by looking up its ApplicationInfo.
         */

        @Deprecated
        public static boolean checkApkExist(Context context, String packageName) {
            return checkApkExist(packageName);
        }

        /**
         * Null or empty names return false without querying. Otherwise, existence means
         * getApplicationInfo did not throw NameNotFoundException.
         */
        public static boolean checkApkExist(String packageName) {
            Context context = ApplicationContextGetter.instance().get();
            if (packageName == null || "".equals(packageName))
                return false;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * if installed with at least versionCode return INSTALLED
         * else if the package does not exist, return UNINSTALLED
         * else, return NEED_UPDATE, which mean apk installed but need update
         */

        @Deprecated
        public static int checkApk(Context context, String packageName, int versionCode) {
            return checkApk(packageName, versionCode);
        }

        /**
         * Example: an installed versionCode of 10 with 12 required gives NEED_UPDATE, and 12 or
         * higher gives INSTALLED. A null, empty or unknown package gives UNINSTALLED.
         */
        public static int checkApk(String packageName, int versionCode) {
            Context context = ApplicationContextGetter.instance().get();
            if (packageName == null || "".equals(packageName))
                return UNINSTALLED;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                if (info.versionCode < versionCode) {
                    return NEED_UPDATE;
                } else {
                    return INSTALLED;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return UNINSTALLED;
            }
        }

        /**
         * Open an application which named packageName on mobile phone.
         */

        @Deprecated
        public static void openApk(Context context, String packageName) {
            PackageManager packageManager = context.getPackageManager();
            // Any failure to build or start the launch intent is ignored, so the call then opens
            // nothing.
            try {
                Intent openPackageName = packageManager.getLaunchIntentForPackage(packageName);
                context.startActivity(openPackageName);
            } catch (Exception ignored) {
            }
        }

        /**
         * Return the PackageInfo of ".apk" file.
         */

        @Deprecated
        public static PackageInfo getApkInfo(Context context, String fullApkPath) {
            return getApkInfo(fullApkPath);
        }

        public static PackageInfo getApkInfo(String fullApkPath) {
            Context context = ApplicationContextGetter.instance().get();
            try {
                PackageManager pm = context.getPackageManager();
                // return PackageInfo of .apk path
                return pm.getPackageArchiveInfo(fullApkPath, PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (Exception e) {
                // Null is returned if the package-manager lookup throws.
                return null;
            }
        }
    }

    /**
     * Lazily created process-wide holder. Its map lives as long as the process and gains an entry
     * for every enqueued download.
     */
    static class MGApkDownloadManager {
        private static MGApkDownloadManager instance;

        public static MGApkDownloadManager instance() {
            if (instance == null) {
                instance = new MGApkDownloadManager();
            }
            return instance;
        }

        private Map<String, String> apkMap = new HashMap<String, String>();

        public void addApk(String downloadId, String apkUrl) {
            apkMap.put(downloadId, apkUrl);
        }

        public String getApkName(String downloadId) {
            // Gives an empty string, never null, for an unknown id or an empty stored name.
            return TextUtils.isEmpty(apkMap.get(downloadId)) ? "" : apkMap.get(downloadId);
        }

        public Map<String, String> getDownloadedApks() {
            // Returns the live map, so changes made by callers affect later lookups.
            return apkMap;
        }
    }
}
