/*
 * Read-only environment details: context, channel, version, device id and extra values.
 */
package com.brivazo.tracking;

import android.content.Context;

import java.util.Map;

public interface EnvInfo {
    Context getContext();

    String getChannel();

    String getVersion();

    String getDeviceId();

    Map<String, Object> getExtras();
}
