/*
 * Reads the device's current network status through the Android connectivity, telephony and Wi-Fi
 * services into public fields of one shared instance. Callers get the instance with getInstance,
 * call refresh to recompute the fields, then read them; the fields keep their values until the
 * next refresh. Helpers map a SIM operator code and a telephony network type to small integer
 * codes used by refresh.
 */
package com.bellano.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 读取网络相关属性
 */
public final class NetworkState {
    private final ConnectivityManager connectivityManager;
    private final TelephonyManager telephonyManager;
    private final WifiManager wifiManager;

    /**
     * 0 means unknown, 1 to 3 come from networkTypeToGeneration on mobile, and 4 is set for Wi-Fi.
     */
    public int networkGeneration = 0;
    /**
     * -1 means unknown or not mobile; 0, 1 and 2 are the operators named by operatorName.
     */
    public int operatorType = -1;
    public boolean wifi = false;
    public boolean wifiConnected = false;
    public boolean mobile = false;
    public boolean mobileConnected = false;
    public String operatorName = null;
    public String networkTypeName = null;
    public String ipAddress = null;


    private static NetworkState instance;

    private NetworkState(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The first call builds the instance from the application context; later calls return that
     * instance and ignore their argument.
     */
    public static NetworkState getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkState.class) {
                if (instance == null) {
                    instance = new NetworkState(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 刷新网络相关属性
     */
    public void refresh() {
        // Every Throwable is caught and printed, so a failure partway through leaves some fields
        // updated and others from the previous refresh.
        try {
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                this.wifi = info != null && (info.getType() == ConnectivityManager.TYPE_WIFI);
                this.wifiConnected = wifi && info.getState() == NetworkInfo.State.CONNECTED;
                // These are cleared on every refresh so values from an earlier network do not
                // carry over; when connectivityManager is null they, and the Wi-Fi and mobile
                // flags, keep their old values and only ipAddress is cleared.
                this.networkGeneration = 0;
                this.networkTypeName = null;
                this.operatorType = -1;
                this.operatorName = null;
                if (wifi) {
                    this.networkGeneration = 4;
                }

                this.mobile = (info != null && (info.getType() == ConnectivityManager.TYPE_MOBILE));
                this.mobileConnected = mobile && info.getState() == NetworkInfo.State.CONNECTED;
                if (mobile) {
                    this.operatorType = operatorCodeToType(telephonyManager.getSimOperator());
                    this.operatorName = operatorName(operatorType);
                    this.networkGeneration = networkTypeToGeneration(telephonyManager.getNetworkType());
                    // Labels run one ahead of the generation number: 1 gives "2G", 2 gives "3G", 3
                    // gives "4G", and 0 gives "UNKNOWN".
                    switch (networkGeneration) {
                        case 1:
                            this.networkTypeName = "2G";
                            break;
                        case 2:
                            this.networkTypeName = "3G";
                            break;
                        case 3:
                            this.networkTypeName = "4G";
                            break;
                        default:
                            this.networkTypeName = "UNKNOWN";
                    }
                }
            }
            this.ipAddress = null;
            if (wifi && wifiManager != null) {
                int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
                // The Wi-Fi address comes as an int with the first octet in the low byte, so bytes
                // are taken from low to high; for example, 0x0101A8C0 becomes 192.168.1.1.
                byte[] ipBytes = new byte[]{
                        (byte) (ipAddress & 0xff),
                        (byte) ((ipAddress >> 8) & 0xff),
                        (byte) ((ipAddress >> 16) & 0xff),
                        (byte) ((ipAddress >> 24) & 0xff)};

                try {
                    InetAddress inetAddress = InetAddress.getByAddress(ipBytes);
                    if (inetAddress != null) {
                        this.ipAddress = inetAddress.getHostAddress();
                    }
                } catch (UnknownHostException e) {
                    // ignore
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike refresh, reads the active network directly on each call and returns false when there
     * is none or the query throws.
     */
    boolean isConnected() {
        try {
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null) {
                    return info.isConnected();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String concat(final String prefix, final String suffix) {
        // A null prefix gives "" even when suffix is set, so concat(null, "x") is ""; a null
        // suffix counts as empty, so concat("a", null) is "a".
        if (prefix == null) return "";
        return prefix + (suffix == null ? "" : suffix);
    }

    /**
     * 返回网络运行商
     *
     * @param operator 运行商编号
     */
    private static int operatorCodeToType(String operator) {
        // Empty or null codes and any code not listed below give -1.
        if (TextUtils.isEmpty(operator)) return -1;
        if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator) || "46020".equals(operator)) {
            return 0;  //中国移动
        }
        if ("46001".equals(operator) || "46006".equals(operator)) {
            return 1;  //中国联通
        }
        if ("46003".equals(operator) || "46005".equals(operator)) {
            return 2;  //中国电信
        }
        return -1;
    }

    /**
     * Maps a TelephonyManager network type to 1, 2 or 3 by generation; NETWORK_TYPE_UNKNOWN and
     * any type not listed fall through to 0.
     */
    public static int networkTypeToGeneration(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:

        }
        return 0;
    }

    private static String operatorName(int operator) {
        switch (operator) {
            case 0:
                return "中国移动";
            case 1:
                return "中国联通";
            case 2:
                return "中国电信";
            default:
                // Any code other than 0, 1 or 2, including -1, gives an empty name.
                return "";
        }
    }
}
