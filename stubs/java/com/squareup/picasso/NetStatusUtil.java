package com.squareup.picasso;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the Picasso fork's NetStatusUtil (see Callback): the kind of network the device is
 * on. The last kind read is kept in networkType.
 */
public class NetStatusUtil {

    public enum NetworkType {
        NONE, wifi, mobile
    }

    /** Null until the network was first read. */
    public static volatile NetworkType networkType;

    public static NetworkType getNetworkType(Context context) {
        NetworkType type = NetworkType.NONE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            type = info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET
                    ? NetworkType.wifi : NetworkType.mobile;
        }
        networkType = type;
        return type;
    }
}
