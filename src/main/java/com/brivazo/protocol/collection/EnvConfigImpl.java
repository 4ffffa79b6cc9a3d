package com.brivazo.protocol.collection;

import android.content.Context;

import com.brivazo.tracking.EnvInfo;
import com.ixronex.utils.ApkChannel;
import com.ixronex.utils.ApplicationContextGetter;
import com.ixronex.utils.MGInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's environment for event collection, filled into vegetaglass's ComEntry through
 * {@code @ComImpl}: the application, its channel, version and device id.
 */
public class EnvConfigImpl implements EnvInfo {

    @Override
    public Context getContext() {
        return ApplicationContextGetter.instance().get();
    }

    @Override
    public String getChannel() {
        return ApkChannel.getChannel();
    }

    @Override
    public String getVersion() {
        return MGInfo.getVersionNameCached();
    }

    @Override
    public String getDeviceId() {
        return MGInfo.getDid();
    }

    @Override
    public Map<String, Object> getExtras() {
        return new HashMap<String, Object>();
    }
}
