/*
 * Watches connectivity broadcasts and sorts the active network into integer codes: 0 for none or
 * unknown, 2 for Wi-Fi, and 3, 4 and 5 for the mobile subtype groups in getNetworkType. After
 * register(), each broadcast except the first is classified and forwarded to the
 * FloatWindowCallback as a mobile or Wi-Fi connection. The static helpers also check the current
 * network on their own.
 */
package com.brivazo.videoplayer.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class FloatWindowHelper {
	private static final String TAG = "h";
	final BroadcastReceiver receiver;
	private final Context context;
	private FloatWindowCallback listener;
	private boolean connected;
	private boolean paused;
	private boolean wifiMode;
	/**
	 * Starts at -1 so the first broadcast after construction is only recorded, not forwarded;
	 * every later one is handled.
	 */
	private int lastState;
	private boolean registered;

	public FloatWindowHelper(Context context) {
		connected = false;
		paused = false;
		wifiMode = true;
		lastState = -1;
		registered = false;
		this.context = context;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "onReceive: ");
				if (lastState == -1) {
					lastState = 0;
				} else {
					ConnectivityManager connectivityService = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (connectivityService == null) {
						return;
					}

					NetworkInfo mobileNet = connectivityService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifiNet = connectivityService.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

					// Both the mobile and the Wi-Fi NetworkInfo must exist; a device lacking
					// either returns here and forwards nothing.
					if (mobileNet == null || wifiNet == null) {
						return;
					}

					int nettype = FloatWindowHelper.getNetworkType(FloatWindowHelper.this.context);

					Log.e(TAG, "WL_DEBUG connectionReceiver getNetWorkType = " + nettype);
					Log.e(TAG, "WL_DEBUG netinfo mobile = " + (mobileNet.isConnected()) + " " + lastState + " "
							+ FloatWindowHelper.isMobileType(nettype) + ", wifi = " + (wifiNet.isConnected()));

					// Mobile is checked first, and isMobileType counts code 0 as mobile, so a
					// connected mobile interface with no classified active network still reports
					// mobile.
					if (mobileNet.isConnected() && FloatWindowHelper.isMobileType(nettype)) { // connect mobile
						Log.i(TAG, "mobile nettype is " + nettype);

						if (listener != null) {
							listener.onMobileConnected();
						}

						if (wifiMode) {
							wifiMode = false;
						}

					} else if (wifiNet.isConnected() && FloatWindowHelper.isWifiType(nettype)) {
						// connect wifi
						Log.i(TAG, "wifi nettype is " + nettype);
						if (!wifiMode) {
							wifiMode = true;
						}
						if (listener != null) {
							listener.onWifiConnected();
						}
					}
				}
			}
		};
	}

	public void setListener(FloatWindowCallback callback) {
		this.listener = callback;
	}

	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(receiver, filter);
		registered = true;
	}

	public void unregister() {
		// Skips when not registered, since unregistering an unknown receiver throws; a platform
		// exception is printed and the flag still cleared.
		if (!registered) {
			return;
		}

		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

			registered = false;
		}
	}

	// nettype == 4  2G || nettype == 3  3G || nettype == 5  4G
	public static boolean isMobileNetwork(Context context) {
		// Only codes 3, 4 and 5 count here; unlike isMobileType, 0 is excluded.
		int netType = getNetworkType(context);
		return netType == 3 || netType == 4 || netType == 5;
	}

	public static boolean isWifiNetwork(Context context) {
		return getNetworkType(context) == 2;
	}

	public static int getNetworkType(Context context)
	{
		if (context == null)
		{
			return 0;
		}

		ConnectivityManager connectivityService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityService.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
		{
			String type = networkInfo.getTypeName();
			// Matched on the type name, case-insensitively; any other name falls through to 0.
			if (type.equalsIgnoreCase("WIFI"))
			{
				return 2;
			}

			if (type.equalsIgnoreCase("MOBILE"))
			{
				// The subtype comes from the mobile NetworkInfo: an LTE subtype returns 5, an EDGE
				// subtype 4, and subtypes not listed give 0.
				networkInfo = connectivityService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					switch (networkInfo.getSubtype())
					{
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						{
							return 3;
						}

						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_IDEN:
						{
							return 4;
						}

						case TelephonyManager.NETWORK_TYPE_LTE:
						{
							return 5;
						}

						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						{
							return 0;
						}

						default:
						{
							return 0;
						}
					}
				}
			}
		}

		return 0;
	}

	public static boolean isMobileType(int nettype) {
		// Includes 0, so an absent or unknown classification counts as mobile for the broadcast
		// handler.
		return nettype == 3 || nettype == 4 || nettype == 5 || nettype == 0;
	}

	public static boolean isWifiType(int nettype) {
		return nettype == 2;
	}

}
