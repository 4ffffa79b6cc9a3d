/*
 * Tracks which kind of network the device is on (Wi-Fi, 2G/3G/4G, none or unknown) and calls
 * registered listeners when that changes. refresh() reads the active network once, then registers
 * a connectivity broadcast receiver that runs the same refreshNetworkState path on every later
 * broadcast. That path asks updateNetworkState to compare the new NetworkInfo with the cached
 * Wi-Fi or mobile snapshot under stateLock, and listeners are notified only when it reports a
 * change or when a connected network is lost. getNetKey turns the current class into a key: the
 * cached SSID for Wi-Fi, the SIM operator code for mobile networks, or fixed strings otherwise.
 */
package com.brivazo.mwcs.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

public class NetworkManagerImpl implements NetworkMonitor {
    private Context context;
    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;

    /**
     * Starts as NET_UNKONWN until the first refresh. These fields are volatile so getters on other
     * threads can read them without taking stateLock.
     */
    private volatile NetworkClassEnum networkClass = NetworkClassEnum.NET_UNKONWN;
    private volatile WifiInfo cachedWifiInfo = null;
    private volatile NetworkInfo networkInfo = null;
    private volatile IspInfo ispInfo = null;
    /**
     * Remembers whether the previous refresh saw a connected network, so losing the network
     * notifies listeners once, on the true-to-false transition, and repeated no-network broadcasts
     * stay silent.
     */
    private volatile boolean connected = false;

    /**
     * Guards the compare-then-replace of the Wi-Fi and mobile snapshots and the one-time creation
     * of ispInfo.
     */
    private final Object stateLock = new Object();
    /**
     * Copy-on-write, so notifyNetworkChange can iterate while addListener runs on another thread
     * without a ConcurrentModificationException.
     */
    private List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

    /**
     * Every Throwable is caught and logged, so a failed refresh never escapes into the broadcast
     * dispatch.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 注册广播时，会立即回调一次
            try {
                refreshNetworkState();
            } catch (Throwable t) {
                PlatformEnv.getInstance().log(Level.SEVERE, "networkStateReceiver onReceive error", t);
            }
        }
    };

    /**
     * Only stores the context; system services are fetched lazily, and nothing is monitored until
     * refresh() is called.
     */
    public NetworkManagerImpl(Context ctx) {
        context = ctx;

    }

    @Override
    public boolean isNetworkAvailable() {
        // Lazy first read: a refresh runs only while nothing has been read yet. After a refresh
        // that finds no network, the class is NET_NO, so this does not repeat on every call.
        if (isNetworkUnknown() && networkInfo == null) {
            refreshNetworkState();
        }
        NetworkClassEnum networkClassTmp = getNetworkClass();
        // Only NET_NO counts as unavailable; NET_UNKONWN, for example from an unrecognised mobile
        // subtype, still returns true.
        if (networkClassTmp == NetworkClassEnum.NET_NO) {
            return false;
        }
        return true;
    }

    private boolean isNetworkUnknown() {
        NetworkClassEnum c = getNetworkClass();
        if (c == NetworkClassEnum.NET_UNKONWN) {
            return true;
        }
        return false;
    }

    public NetworkClassEnum getNetworkClass() {
        return networkClass;
    }

    public TelephonyManager getTelephonyManager() {
        // Fetched once and cached; stays null while context is null.
        if (telephonyManager == null && context != null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }


    /**
     * Maps a TelephonyManager subtype to a class, for example subtype 13 (LTE) to NET_4G. IWLAN
     * counts as Wi-Fi, and any unlisted subtype gives NET_UNKONWN.
     */
    public static NetworkClassEnum classifyNetworkSubtype(int subType) {
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT: // 7, 移动/联通1x
            case TelephonyManager.NETWORK_TYPE_CDMA: // 4, 电信2G
            case TelephonyManager.NETWORK_TYPE_EDGE: // 2, 移动/联通2g
            case TelephonyManager.NETWORK_TYPE_GPRS: //1, 移动/联通2g
            case TelephonyManager.NETWORK_TYPE_IDEN: // 11, 移动/联通对讲
            case TelephonyManager.NETWORK_TYPE_GSM: // 16
                return NetworkClassEnum.NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS: // 3, 移动/联通3G
            case TelephonyManager.NETWORK_TYPE_EVDO_0:// 5, 电信3G
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // 6, 电信3G
            case TelephonyManager.NETWORK_TYPE_HSDPA: // 8, 移动/联通3G
            case TelephonyManager.NETWORK_TYPE_HSPA:// 10, 移动/联通3.5G
            case TelephonyManager.NETWORK_TYPE_HSUPA: // 9, 移动/联通3G
            case TelephonyManager.NETWORK_TYPE_EHRPD://14
            case TelephonyManager.NETWORK_TYPE_EVDO_B: //12
            case TelephonyManager.NETWORK_TYPE_HSPAP: //15
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: // 17,
                return NetworkClassEnum.NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE: // 13, 移动/联通4G
            case 19: // LTE_CA, 移动/联通4G
                return NetworkClassEnum.NET_4G;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkClassEnum.NET_WIFI;
            default:
                return NetworkClassEnum.NET_UNKONWN;
        }
    }

    @Override
    public void refresh() {
        // The first read happens synchronously, before the receiver exists. Any failure, including
        // one in that first read, is only logged as a warning.
        try {
            refreshNetworkState();
            if (context != null) {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(networkReceiver, filter);
            }
        } catch (Throwable e) {
            PlatformEnv.getInstance().logFormatted(Level.WARNING, " Failed to register network receiver! ");
        }
    }

    /**
     * Re-reads the active network and notifies the listeners when it changed
     */
    private void refreshNetworkState() {
        // Null when the connectivity manager is missing or throws; that case is handled like
        // having no network.
        NetworkInfo info = getActiveNetworkInfo2();
        if (info != null && info.isConnected()) {
            connected = true;
            // False when the snapshot matches the cached one, so repeated broadcasts for the same
            // network cause no callbacks.
            boolean changed = updateNetworkState(info);
            if (changed) {
                notifyNetworkChange();
            }
            return;
        }
        PlatformEnv.getInstance().logFormatted(Level.INFO, " NO network ");
        synchronized (stateLock) {
            cachedWifiInfo = null;
            networkInfo = null;
        }
        // networkClass is set to NET_NO before listeners run, so a listener reading it sees the
        // new class.
        networkClass = NetworkClassEnum.NET_NO;
        // Notify only when the previous state was connected.
        if (connected) {
            notifyNetworkChange();
        }
        connected = false;
    }

    /**
     * @param info is not null
     */
    private boolean updateNetworkState(NetworkInfo info) {
        // For types other than Wi-Fi and mobile, neither branch runs: the class is left as it was,
        // networkInfo is replaced and true is returned, so listeners are notified.
        final int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            // wifi网络发生变化，需要设置网络类型
            synchronized (stateLock) {
                WifiInfo newWifiInfo = getWifiConnectionInfo();
                // Wi-Fi counts as unchanged only when the class is already NET_WIFI and both infos
                // have non-null, equal BSSID and SSID and the same network id. Any null field is
                // treated as a change. On no change, networkInfo is not replaced either.
                if (!(networkClass.equals(NetworkClassEnum.NET_WIFI) && newWifiInfo != null
                        && cachedWifiInfo != null && newWifiInfo.getBSSID() != null
                        && cachedWifiInfo.getBSSID() != null
                        && newWifiInfo.getBSSID().equals(cachedWifiInfo.getBSSID())
                        && newWifiInfo.getSSID() != null && cachedWifiInfo.getSSID() != null
                        && newWifiInfo.getSSID().equals(cachedWifiInfo.getSSID())
                        && newWifiInfo.getNetworkId() == cachedWifiInfo.getNetworkId())) {
                    cachedWifiInfo = newWifiInfo;
                    networkClass = NetworkClassEnum.NET_WIFI;
                    PlatformEnv.getInstance().logFormatted(Level.INFO, " WIFI network ");
                } else {
                    // 不用回调处理
                    return false;
                }
            }
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // mobile网络发生变化，需要设置网络类型
            synchronized (stateLock) {
                // Compare only when the previous class was mobile, so a switch from Wi-Fi or an
                // unknown class to mobile always counts as a change.
                if (networkClass.isMobileNetwork()) {
                    // Unchanged when type and subtype match and the extra info is equal. The
                    // second branch covers both extra infos being null. One null and one non-null
                    // counts as a change.
                    if (networkInfo != null
                            && networkInfo.getExtraInfo() != null
                            && info.getExtraInfo() != null
                            && networkInfo.getExtraInfo().equals(info.getExtraInfo())
                            && networkInfo.getType() == info.getType()
                            && networkInfo.getSubtype() == info.getSubtype()) {
                        return false;
                    } else if (networkInfo != null
                            && networkInfo.getExtraInfo() == null
                            && info.getExtraInfo() == null
                            && networkInfo.getType() == info.getType()
                            && networkInfo.getSubtype() == info.getSubtype()) {
                        return false;
                    }
                }
                // An unrecognised subtype yields NET_UNKONWN, which is not a mobile class, so the
                // next mobile broadcast is always treated as a change.
                networkClass = classifyNetworkSubtype(info.getSubtype());
                PlatformEnv.getInstance().logFormatted(Level.INFO, " MOBILE network: %s ", getNetworkClass().getNetClass());
            }
        }

        // This snapshot is what the next mobile comparison uses.
        synchronized (stateLock) {
            networkInfo = info;
        }
        return true;
    }

    private void notifyNetworkChange() {
        PlatformEnv.getInstance().logFormatted(Level.INFO, " Network change ! ");
        if (listeners.isEmpty()) {
            return;
        }
        // Listeners run on the thread that called refresh or on the receiver's thread; null
        // entries are skipped.
        for (ChangeListener listener : listeners) {
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    @Override
    public synchronized void addListener(ChangeListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public NetworkInfo getActiveNetworkInfo2() {
        NetworkInfo result = null;
        try {
            // A null manager makes this throw, and the catch below turns that into a null result.
            result = getConnectivityManager().getActiveNetworkInfo();
        } catch (Exception e) {
        }
        return result;
    }

    public WifiInfo getWifiConnectionInfo() {
        if (context != null) {
            WifiManager wifiManager = null;
            // Uses the application context for WIFI_SERVICE; a null manager throws inside the try
            // and yields null.
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            try {
                return wifiManager.getConnectionInfo();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public WifiInfo getCachedWifiInfo() {
        return cachedWifiInfo;
    }

    public IspInfo getIspInfo() {
        IspInfo result;
        // Double-checked lazy init: a lock-free volatile read first, then a re-check under
        // stateLock. A zero operator code returns null without caching, so the next call tries
        // again.
        try {
            if (ispInfo != null) {
                return ispInfo;
            }
            synchronized (stateLock) {
                if (ispInfo != null) {
                    return ispInfo;
                }
                int simOperatorCode = getSimOperatorCode();
                if (simOperatorCode == 0) {
                    return null;
                }
                // publish only after all fields are filled
                result = new IspInfo();
                result.ispCode = String.valueOf(simOperatorCode);
                result.ispName = getSimOperatorName();
                ispInfo = result;
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Parses up to the first six characters, skipping leading non-digits and stopping at the first
     * non-digit after a digit. "46001" gives 46001; "00101" gives 101 because leading zeros are
     * lost. Fewer than five characters gives 0, and no digits makes Integer.valueOf("") throw,
     * which also gives 0.
     */
    private int getSimOperatorCode() {
        telephonyManager = getTelephonyManager();
        if (telephonyManager == null) {
            return 0;
        }
        String operator = telephonyManager.getSimOperator();
        if (null == operator || operator.length() < 5)
            return 0;
        StringBuilder operator_str_builder = new StringBuilder();
        int operator_int = 0;
        try {
            int numberCount = operator.length();
            if (numberCount > 6) {
                numberCount = 6;
            }
            for (int iii = 0; iii < numberCount; ++iii) {
                if (!Character.isDigit(operator.charAt(iii))) {
                    if (operator_str_builder.length() > 0)
                        break;
                    else
                        continue;
                }
                operator_str_builder.append(operator.charAt(iii));
            }
            operator_int = Integer.valueOf(operator_str_builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operator_int;
    }

    /*
     * the operator name may be very long, so it is cut to 100 characters
     */
    private String getSimOperatorName() {
        // Returns an empty string when there is no telephony manager or the name is null.
        TelephonyManager tm = getTelephonyManager();
        if (tm == null) {
            return "";
        }
        String operatorName = tm.getSimOperatorName();
        if (null == operatorName) {
            return "";
        } else if (operatorName.length() > 100) {
            return operatorName.substring(0, 100);
        } else {
            return operatorName;
        }
    }

    @Override
    public String getNetKey(boolean includeUnknow) {
        // wifi网络，使用wifi连接的SSID
        // mobile网络，使用运营商代号
        // unknown，返回一个unknown常量
        switch (getNetworkClass()) {
            case NET_WIFI:
                // Taken so the read does not interleave with updateNetworkState replacing the
                // cached Wi-Fi info.
                synchronized (stateLock) {
                    WifiInfo wifiInfo = getCachedWifiInfo();
                    if (wifiInfo != null) {
                        return wifiInfo.getSSID();
                    } else {
                        return "no_ssid_wifi";
                    }
                }
            case NET_2G:
            case NET_3G:
            case NET_4G:
                IspInfo ispInfo = getIspInfo();
                if (ispInfo != null) {
                    return ispInfo.ispCode;
                } else {
                    return "no_isp_code_mobile";
                }
            case NET_UNKONWN:
                if (includeUnknow) {
                    return "unknow_network";
                } else {
                    if (isNetworkAvailable()) {
                        return getNetKey(true);
                    } else {
                        return "";
                    }
                }
            case NET_NO:
                return  "";
        }
        // Java needs a return after a switch without a default; each enum constant above already
        // returns.
        return  "";
    }



    /**
     * ispCode is the decimal text of the parsed operator code, so leading zeros are not kept.
     */
    public static class IspInfo {
        public String ispCode;
        public String ispName;
    }

    /**
     * The code value orders the classes from NET_NO (-1) up to NET_WIFI (4); netClass is the text
     * written to the log.
     */
    public enum NetworkClassEnum {
        NET_WIFI("WIFI", 4),
        NET_4G("4G", 3),
        NET_3G("3G", 2),
        NET_2G("2G", 1),
        NET_UNKONWN("UNKONWN", 0),
        NET_NO("NET_NO", -1);

        private String netClass;
        private int code;

        public String getNetClass() {
            return netClass;
        }

        public int getCode() {
            return code;
        }

        /**
         * Only 2G, 3G and 4G; NET_WIFI, NET_UNKONWN and NET_NO are not mobile.
         */
        public boolean isMobileNetwork() {
            return (this.equals(NET_4G) || this.equals(NET_3G) || this.equals(NET_2G));
        }

        NetworkClassEnum(String netClass, int code) {
            this.netClass = netClass;
            this.code = code;
        }
    }

    public ConnectivityManager getConnectivityManager() {
        // Fetched once; stays null without a context, which makes getActiveNetworkInfo2 return
        // null.
        if (connectivityManager == null && context != null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        return connectivityManager;
    }


}
