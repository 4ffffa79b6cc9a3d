/*
 * Keeps one process-wide clock override for the template rules: once a nonzero millisecond value
 * is stored, getCurrentTimeMillis returns it unchanged, and while the stored value is 0 it asks
 * the utility ServerTime class instead. The single instance is created lazily by the holder class.
 */
package com.brivazo.componentizationframework.template.tools;

import com.ixronex.utils.LogUtils;

/**
 * 该类用于获取当前服务器时间.
 */
public class ServerTime {
    private static final String TAG = "f";

    private static class SingletonHolder {
        private static final ServerTime INSTANCE = new ServerTime();
    }

    /**
     * Zero is the "not set" marker, so storing "0", null or any non-numeric string all fall back
     * to the server time.
     */
    private long cachedTime;

    private ServerTime() {

        cachedTime = 0;
    }


    public static ServerTime getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The time machine's time (TimeMachineActivity), in milliseconds; an unparsable value unsets it.
     */
    public void setCurrentTimeMillis(String millis) {
        try {
            cachedTime = Long.parseLong(millis);
        } catch (NumberFormatException e) {
            cachedTime = 0;
        }
    }

    /**
     * 获取当前时间, cachedTime未设置时返回服务器时间
     *
     * @return 毫秒
     */
    public long getCurrentTimeMillis() {
        if (cachedTime == 0) {
        	LogUtils.logDebug(TAG, "getCurrentTimeMillis (ServerTimeUtil) = " + com.ixronex.utils.ServerTime.getServerTime());
            return com.ixronex.utils.ServerTime.getServerTime();
        } else {
        	LogUtils.logDebug(TAG, "getCurrentTimeMillis (TimeMachine?) = " + cachedTime);
            return cachedTime;
        }
    }
}
