/*
 * Collects a device snapshot in create: model, SDK level, a root check, screen size, SIM operator,
 * network generation, a local IP, channel extras from the crash report config and the tracking
 * session. toString writes it as one pipe-separated line with session fields first and a JSON
 * params suffix. Root detection runs ls on two su paths, and the network type turns connectivity
 * and telephony types into small codes. Failures while collecting are swallowed, and the getters
 * give empty defaults for fields left unset.
 */
package com.brivazo.vegetaglass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.MGInfo;
import com.google.gson.reflect.TypeToken;
import com.brivazo.utils.CrashReportConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings({"unused", "deprecation"})
public class DeviceInfo {
    int rooted;
    int sdkVersion;
    // 4 for Wi-Fi, 1 to 3 for mobile generations, 0 otherwise.
    int networkType;

    String model;
    String screenSize;
    String deviceId;
    String ipAddress;

    Map<String, Object> params;
    JSONObject extras;
    TrackInfo session;

    // Returns the deviceId field, which create fills from the SIM operator, while getDeviceId
    // below returns the model; both give an empty string for null.
    public String getModel() {
        return deviceId == null ? "" : deviceId;
    }

    public String getScreenSize() {
        return screenSize == null ? "" : screenSize;
    }

    public String getDeviceId() {
        return model == null ? "" : model;
    }

    public String getIpAddress() {
        return ipAddress == null ? "" : ipAddress;
    }

    public JSONObject getExtras() {
        // When no channel extras were parsed, each call returns a new empty object that is not
        // stored.
        return extras == null ? new JSONObject() : extras;
    }

    public static DeviceInfo create(Context activity, TrackInfo session) {
        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.model = Build.MODEL;
        deviceInfo.sdkVersion = Build.VERSION.SDK_INT;
        // A detected su binary stores 0 and no su binary stores 1.
        deviceInfo.rooted = isRooted() ? 0 : 1;

        // The first exception stops the rest of this block and is dropped; fields not yet reached
        // stay null or 0.
        try {
            DisplayMetrics metric = activity.getResources().getDisplayMetrics();
            // Height comes first: a screen 1080 wide and 2340 tall gives "2340x1080".
            deviceInfo.screenSize = metric.heightPixels + "x" + metric.widthPixels;

            deviceInfo.deviceId = MGInfo.getSimOperator(activity);
            deviceInfo.networkType = getNetworkType(activity);
            deviceInfo.ipAddress = getLocalIp();
            String currChannel = CrashReportConfig.getInstance().getExtraInfo();

            if (!TextUtils.isEmpty(currChannel)) {
                // Needs at least three underscore-separated parts: "a_b_c" stores b as cpschannel
                // and c as feedback, while "a_b" leaves extras null.
                String[] split = currChannel.split("_");
                if (split.length > 2) {
                    deviceInfo.extras = new JSONObject();
                    deviceInfo.extras.put("cpschannel", split[1]);
                    deviceInfo.extras.put("feedback", split[2]);
                }
            }
        } catch (Exception e) {
        }

        // Set outside the try, so the session is kept even when collection failed; toString
        // dereferences it, so a null session makes toString throw.
        deviceInfo.session = session;


        return deviceInfo;
    }

    public static int getNetworkType(Context context) {
        if (context == null) {
            return 0;
        }
        int netWorkType = 0;
        ConnectivityManager connectManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Reading a static constant through telManager does not dereference it, so a null manager
        // does not fail here.
        int type = telManager.NETWORK_TYPE_UNKNOWN;
        // An exception from the connectivity query is ignored, and the starting type is kept.
        try {
            if (connectManager != null
                    && connectManager.getActiveNetworkInfo() != null) {
                type = connectManager.getActiveNetworkInfo().getType();
            }
        }catch(Exception e){
        }
        // Wi-Fi gives 4; a mobile network goes through toGeneration, giving 1 for 2G, 2 for 3G and
        // 3 for LTE; anything else stays 0.
        if (type == ConnectivityManager.TYPE_WIFI) {
            netWorkType = 4; // wifi
        } else {
            if (telManager != null
                    && type == ConnectivityManager.TYPE_MOBILE) {
                int networkType = telManager.getNetworkType();
                netWorkType = toGeneration(networkType);
            }
        }
        return netWorkType;

    }

    @Override
    public String toString() {

        // A non-empty uid is added to params, and the map is created if needed; params is kept on
        // the object, so the uid stays for later calls.
        String uid = com.brivazo.utils.AppEnvironment.getInstance().getUid();
        if (!TextUtils.isEmpty(uid)) {
            if(params==null){
                params = new HashMap<String,Object>();
            }
            params.put("uid",uid);
        }
        StringBuilder builder = new StringBuilder(128);
        // Fixed order: version filter, session url, referrer, session device id, getDeviceId (the
        // model), SDK, rooted, screen, getModel (the SIM operator), network, IP and session
        // timestamp; the extras JSON and params JSON follow with no separator between them.
        builder.append(CrashReportConfig.getInstance().getVersionFilter()).append("|")
                .append(session.getUrl()).append("|")
                .append(session.getReferUrl()).append("|")
                .append(session.getDeviceId()).append("|")
                .append(getDeviceId()).append("|")
                .append(sdkVersion).append("|")
                .append(rooted).append("|")
                .append(getScreenSize()).append("|")
                .append(getModel()).append("|")
                .append(networkType).append("|")
                .append(getIpAddress()).append("|")
                .append(session.timestamp).append("|")
                .append(getExtras().toString())
                .append(params == null?"":toJson2(params))
                .append("\n");
        return builder.toString();
    }

    protected String toJson2(Map<String, Object> params) {

        try{
        	// The TypeToken keeps the generic Map type for Gson; any exception prints its trace
        	// and yields an empty string.
        	Type type = new TypeToken<Map<String, Object>>() {}.getType();
            return AppGlobals.getGson().toJson(params, type);
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }


    private static boolean isRooted() {
        boolean root = false;
        // /system/bin/su is checked first; if it is absent or fails the ls check, /system/xbin/su
        // is tried, and either one passing marks the device rooted.
        if ((!new File("/system/bin/su").exists())
                || !checkSuBinary("/system/bin/su")) {

            if ((!new File("/system/xbin/su").exists())
                    || !checkSuBinary("/system/xbin/su")) {

                root = false;
            } else {
                root = true;
            }
        } else {
            root = true;
        }

        if (root) {
            // Logs the result at error level under the MGROOT tag on every create.
            Log.e("MGROOT", "true");
        } else {
            Log.e("MGROOT", "false");
        }
        return root;
    }

    private static boolean checkSuBinary(final String filename) {
        java.lang.Process process = null;
        try {
            // Reads only the first line of ls -l; its fourth character is the owner execute slot,
            // so "-rwsr-xr-x" has 's' and passes, while "-rw-r--r--" has '-' and fails.
            process = Runtime.getRuntime().exec(
                    new StringBuilder("ls -l ").append(filename).toString());

            final BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            final String line = in.readLine();
            if ((line != null) && (line.length() >= 4)) {
                final char flag = line.charAt(3);

                if ((flag == 's') || (flag == 'x')) {
                    return true;
                }

            }
        } catch (IOException e) {

        } finally {
            if (process != null) {
                // Destroyed on every path, including an IOException, which falls through to false.
                process.destroy();
            }
        }
        return false;

    }

    // Returns the first non-loopback address of any interface as text, dotted for IPv4. Returns
    // null when there is none or enumeration throws.
    public static String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Only loopback is skipped, so the first match may be an IPv6 or link-local
                    // address.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                     }
                }
            }
        } catch (Exception e) {

        }

        return null;

    }

    /**
     * Maps a telephony network type to 1 (2G), 2 (3G), 3 (4G) or 0 (unknown).
     */
    public static int toGeneration(int currentNetType) {
        // For example, EDGE gives 1, HSPAP gives 2 and LTE gives 3, and any type not listed falls
        // to 0.
        int genertationType = 0;
        switch (currentNetType) {

            case TelephonyManager.NETWORK_TYPE_GPRS:
                genertationType = 1;
                break;

            case TelephonyManager.NETWORK_TYPE_EDGE:
                genertationType = 1;
                break;

            case TelephonyManager.NETWORK_TYPE_UMTS:
                genertationType = 2;
                break;

            case TelephonyManager.NETWORK_TYPE_CDMA:
                genertationType = 1;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                genertationType = 2;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                genertationType = 2;
                break;

            case TelephonyManager.NETWORK_TYPE_1xRTT:
                genertationType = 1;
                break;

            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                genertationType = 2;
                break;

            case TelephonyManager.NETWORK_TYPE_IDEN:
                genertationType = 1;
                break;

            case TelephonyManager.NETWORK_TYPE_LTE:
                genertationType = 3;
                break;
            default:
                genertationType = 0;
        }
        return genertationType;
    }
}
