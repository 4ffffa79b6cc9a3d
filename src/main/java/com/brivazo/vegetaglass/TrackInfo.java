/*
 * Holds tracking data for one visit: URL, referrer, device id and creation time. Getters return ""
 * instead of null.
 */
package com.brivazo.vegetaglass;

import android.content.Context;
import android.text.TextUtils;

import com.ixronex.utils.MGInfo;

public class TrackInfo {

  private static String defaultKey = "mgj_2012";

  Context context;
  String url;
  String referUrl;
  String deviceId;
  long timestamp;

  int retryCount;

  public String getUrl() {
    if (url == null) {
      return "";
    }
    return url;
  }

  public String getReferUrl() {
    if (referUrl == null) {
      return "";
    }
    return referUrl;
  }

  public String getDeviceId() {
    // The device id is read again when it is empty or equals defaultKey, at most twice per
    // instance and only when a context exists; after that the stored value is returned as it is.
    if ((TextUtils.isEmpty(deviceId) || defaultKey.equals(deviceId))
        && retryCount < 2 && context != null) {
      deviceId = readDeviceId(context);
      retryCount++;
    }
    if (deviceId == null) {
      return "";
    }
    return deviceId;
  }

  public static TrackInfo create(Context context, String url, String referUrl) {
    final TrackInfo trackData = new TrackInfo();
    trackData.context = context;
    trackData.url = url;
    trackData.referUrl = referUrl;
    trackData.deviceId = readDeviceId(context);
    // Stored in seconds, not milliseconds.
    trackData.timestamp = System.currentTimeMillis() / 1000L;

    return trackData;
  }

  private static String readDeviceId(Context context) {
    return MGInfo.getDid();
  }
}
