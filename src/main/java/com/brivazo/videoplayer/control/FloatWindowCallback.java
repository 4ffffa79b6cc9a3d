/*
 * Receives connectivity changes from FloatWindowHelper's receiver, reporting that mobile data or
 * Wi-Fi is now the connected network.
 */
package com.brivazo.videoplayer.control;

public interface FloatWindowCallback {
	void onWifiConnected();

	void onMobileConnected();
}
