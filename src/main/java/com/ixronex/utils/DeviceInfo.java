/*
 * Collects device facts for request building: URL-encoded model and OS release, a root check, wifi
 * state, MAC address, serial, SDK level, a settable channel and the telephony device id. The
 * device id is cached in a static field once non-empty. When phone and storage permissions are
 * missing, the first call starts a chained permission request whose callbacks fill the cache,
 * report the id or an empty string through MGInfo.initDid, and open a one-shot latch that
 * getDeviceIdWithTimeout can wait on. The permissionRequested flag keeps that chain from starting
 * more than once per process.
 */
package com.ixronex.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brivazo.mgpermission.PermissionManager;
import com.brivazo.mgpermission.PermissionRequest;
import com.brivazo.mgpermission.base.PermissionGroups;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * util about device info
 */
class DeviceInfo {

    /**
     * Encoded once at class load with the single-argument URLEncoder.encode, which uses the
     * platform default charset, so the value can go straight into query strings.
     */
    public static final String model = URLEncoder.encode(Build.MODEL);

    /**
     * Encoded the same way as model; it is not final, so other code may replace it.
     */
    public static String osVersion = URLEncoder.encode(Build.VERSION.RELEASE);

    /**
     * Only the two su paths below are checked. The result is true only when one of them exists and
     * this process may execute it.
     */
    static boolean isRooted() {

        // check for an executable su binary
        if (canExecuteFile("/system/bin/su")
                || canExecuteFile("/system/xbin/su")) {
            return true;
        }

        return false;
    }

    /**
     * File.canExecute needs API level 9, hence the target annotation. The exists check makes a
     * missing path return false.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static boolean canExecuteFile(String filePath) {
        File file = new File(filePath);
        return file.exists() && file.canExecute();
    }

    /**
     * Empty until an id is obtained. Both getters return it directly once it is non-empty, so no
     * permission check or telephony call is repeated after that.
     */
    private static String deviceId = "";

    // released once the phone permission request has finished
    private static CountDownLatch deviceIdLatch = new CountDownLatch(1);

    /**
     * Never reset. After the chain has run once, later calls while the permission is still missing
     * only return the cached id, which may be empty.
     */
    private static boolean permissionRequested = false;

    /**
     * Does not block. Without permissions it returns the current cache, usually empty, and the id
     * arrives later through the callback. For example, a first call before the grant returns "",
     * and calls made after onSuccessful return the encoded id.
     */
    public static String getDeviceId(){

        if(!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        try {

            String mDeviceId = "";
            // Both the phone and the storage groups must already be granted before the id is read
            // directly.
            if (PermissionManager.hasPermissions(PermissionGroups.phonePermissions)
                    && PermissionManager.hasPermissions(PermissionGroups.storagePermissions)) {
                TelephonyManager tm = (TelephonyManager) ApplicationContextGetter.instance().get().getSystemService(Context.TELEPHONY_SERVICE);
                // The id may be null or empty; the check further down skips caching and reporting
                // in that case.
                mDeviceId = tm.getDeviceId();
            } else {
                // In both outcomes the callback counts the latch down, so any thread waiting in
                // getDeviceIdWithTimeout is released whether the id was read or not.
                final PermissionRequest phoneRequest = new PermissionRequest(new PermissionRequest.RequestCallback() {
                    @Override
                    public void onSuccessful(){
                        TelephonyManager tm = (TelephonyManager) ApplicationContextGetter.instance().get().getSystemService(Context.TELEPHONY_SERVICE);
                        String temDeviceId = tm.getDeviceId();
                        if (!TextUtils.isEmpty(temDeviceId)) {
                            deviceId = URLEncoder.encode(temDeviceId);
                            MGInfo.initDid(deviceId);
                        }
                        else{
                            MGInfo.initDid("");
                        }
                        deviceIdLatch.countDown();
                    }
                    @Override
                    public void onFailure() {
                        MGInfo.initDid("");
                        deviceIdLatch.countDown();
                    }
                }, PermissionGroups.phonePermissions);

                // This first request is built from the callback alone. Its success and its failure
                // both lead to the phone-permission request with retry, which shows a title and an
                // explanatory message.
                final PermissionRequest secRequest = new PermissionRequest(new PermissionRequest.RequestCallback() {
                    @Override
                    public void onSuccessful() {
                        phoneRequest.requestWithRetry("权限申请", "为了更好地为您提供定制化服务，示例商城希望获取您的手机状态");
                    }

                    @Override
                    public void onFailure() {
                        phoneRequest.requestWithRetry("权限申请", "为了更好地为您提供定制化服务，示例商城希望获取您的手机状态");
                    }
                });

                // Flag and request stay together so that repeated calls during the prompt do not
                // start the chain again.
                if(!permissionRequested) {
                    permissionRequested = true;
                    secRequest.request();
                }
            }

            // On the direct path the id is encoded before caching, and MGInfo.initDid is called
            // only when the id is non-empty.
            if (!TextUtils.isEmpty(mDeviceId)) {
                deviceId = URLEncoder.encode(mDeviceId);
                MGInfo.initDid(deviceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is cached on an exception, so a later call tries again from the start.
            return "";
        }

        return deviceId;
    }



    /**
     * Same flow as getDeviceId, but waits up to timeout for the permission callbacks. The latch
     * counts down only once, so calls made after it opens do not wait.
     */
    public static String getDeviceIdWithTimeout(long timeout, TimeUnit unit){
        // Returns at once when the id is already known, so the latch is never touched.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        try {

            String mDeviceId = "";
            if (PermissionManager.hasPermissions(PermissionGroups.phonePermissions)
                    && PermissionManager.hasPermissions(PermissionGroups.storagePermissions)) {
                TelephonyManager tm = (TelephonyManager) ApplicationContextGetter.instance().get().getSystemService(Context.TELEPHONY_SERVICE);
                mDeviceId = tm.getDeviceId();
            } else {
                final PermissionRequest phoneRequest = new PermissionRequest(new PermissionRequest.RequestCallback() {
                    @Override
                    public void onSuccessful(){
                        TelephonyManager tm = (TelephonyManager) ApplicationContextGetter.instance().get().getSystemService(Context.TELEPHONY_SERVICE);
                        String temDeviceId = tm.getDeviceId();
                        if (!TextUtils.isEmpty(temDeviceId)) {
                            deviceId = URLEncoder.encode(temDeviceId);
                            MGInfo.initDid(deviceId);
                        }
                        else{
                            MGInfo.initDid("");
                        }
                        deviceIdLatch.countDown();
                    }
                    @Override
                    public void onFailure() {
                        MGInfo.initDid("");
                        deviceIdLatch.countDown();
                    }
                }, PermissionGroups.phonePermissions);

                final PermissionRequest secRequest = new PermissionRequest(new PermissionRequest.RequestCallback() {
                    @Override
                    public void onSuccessful() {
                        phoneRequest.requestWithRetry("权限申请", "为了更好地为您提供定制化服务，示例商城希望获取您的手机状态");
                    }

                    @Override
                    public void onFailure() {
                        phoneRequest.requestWithRetry("权限申请", "为了更好地为您提供定制化服务，示例商城希望获取您的手机状态");
                    }
                });

                if(!permissionRequested) {
                    permissionRequested = true;
                    secRequest.request();
                }

                // The return value of await is ignored. On timeout the method falls through and
                // returns whatever the cache holds, often "". When a callback opens the latch
                // first, the cache already holds the id it set. An interrupt is handled by the
                // generic catch and yields "".
                deviceIdLatch.await(timeout, unit);
            }

            if (!TextUtils.isEmpty(mDeviceId)) {
                deviceId = URLEncoder.encode(mDeviceId);
                MGInfo.initDid(deviceId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return deviceId;
    }

    /**
     * Use {@link #isWifi()} instead.
     */
    @Deprecated
    public static boolean isWifi(Context ctx) {
        // The context argument is not used; the application context is taken instead.
        return isWifi();
    }

    /**
     * judge if using Wifi
     *
     * @return true if using wifi
     */
    public static boolean isWifi() {
        // True only when the active network is of type TYPE_WIFI. A missing service, no active
        // network, any other type such as mobile data, or any exception gives false.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) ApplicationContextGetter.instance().get()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity == null) {
                return false;
            }

            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }

            if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                return true;
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * get mac address
     *
     * @return mac address without ":"
     */
    public static String getMacAddress() {
        try {
            // Colons are stripped, so six colon-separated pairs become twelve characters. A null
            // WifiManager throws inside the try and gives "".
            WifiManager wifi = (WifiManager) ApplicationContextGetter.instance().get().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress().replaceAll(":", "");
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Set by RequestParams when it builds its parameters, so getChannel reflects the channel given
     * there.
     */
    private static String channel;

    public static void setChannel(String channel) {
        DeviceInfo.channel = channel;
    }

    /**
     * Null and empty values both fall back to "mgj".
     */
    public static String getChannel() {
        if(!TextUtils.isEmpty(channel)) {
            return channel;
        } else {
            return "mgj";
        }
    }

    static String getSerial() {
        return Build.SERIAL;
    }

    static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
