package com.brivazo.mwpsdk.api;

/**
 * The remote config center (Houston) as the remote sees it.
 */
public interface RemoteConfigCenter {

    String getStringByKey(String key);

    /**
     * Sent as the mw-cmd-v header on every request.
     */
    String getMCommandVersion();
}
