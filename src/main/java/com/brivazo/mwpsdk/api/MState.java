package com.brivazo.mwpsdk.api;

import java.util.concurrent.TimeUnit;

/**
 * The remote's global state: device, app and session values sent as mw-* headers, and the server
 * time offset.
 */
public interface MState {

    /** The remote's state (EasyRemote's). */
    static MState getState() {
        return EasyRemote.getMState();
    }

    void init();

    void unInit();

    String getString(String key);

    void putString(String key, String value);

    Object removeValue(String key);

    String getUserAgent();

    String getAppkey();

    String getAppSecret();

    String getDeviceId();

    String getDeviceIdBlocking(long timeout, TimeUnit unit, String defaultValue);

    String getUid();

    String getSid();

    String getTtid();

    String getTimeOffset();

    String getNetworkQuality();

    String getNetworkType();

    String getProtocolVersion();

    String getLanguage();

    String getDid();

    String getDid2();

    String getDInfo();

    String getFirstSource();

    String getTidToken();

    String getTidFPid();

    long getCorrectionTime();

    boolean isTimeCorrected();

    long getTimeOffsetL();

    abstract class AbsMState implements MState {
    }
}
