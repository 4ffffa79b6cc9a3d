/*
 * Keeps running byte totals per protocol and current network type in one singleton map, ignoring
 * lengths of zero or less.
 */
package com.brivazo.vegetaglass;

import com.ixronex.utils.MGInfo;
import com.brivazo.commanager.service.MGService;

import java.util.HashMap;
import java.util.Map;

public class NetStateService extends MGService {

    private static NetStateService instance = new NetStateService();

    public static NetStateService getInstance() {
        return instance;
    }

    Map<String, Long> counts;

    private NetStateService() {
        counts = new HashMap<String, Long>();
    }

    /**
     * Protocol 1 on network 3 gives "1_3"; adding 100 then 50 bytes there leaves 150.
     */
    String key(int protocol, int network) {
        return protocol + "_" + network;
    }

    /**
     * Synchronized on the singleton, so concurrent updates to the same key are not lost.
     */
    public synchronized void accumulate(int protocol, long byteLen) {
        if (byteLen <= 0) {
            return;
        }
        String key = key(protocol, MGInfo.getNetworkType());
        Long size = counts.get(key);
        if (size == null) {
            size = byteLen;

        } else {
            size += byteLen;
        }
        counts.put(key, size);
    }

}
