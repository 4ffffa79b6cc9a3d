package com.brivazo.vegetaglass;

import android.net.Uri;
import android.text.TextUtils;

import com.ixronex.utils.UriUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class UrlParamMerger {

  /**
   * 参数合并流程
   * 解析url中的query， 与原始参数uri中的query分别获得对应的参数map，将原始参数Map中不存在的参数追加到url尾部
   */
  static String appendQueryParams(String url, Uri rawUri) {
    if (rawUri == null) {
      return url;
    }
    try {
      Map<String, String> queryMapInUrl = UriUtils.getQueryParams(url);
      Set<String> keySet = new HashSet<>(rawUri.getQueryParameterNames());
      if (keySet == null || keySet.isEmpty()) {
        return url;
      } else if (keySet.contains("url")) {
        if (1 == keySet.size()) {
          return url;
        } else {
          keySet.remove("url");
        }
      }

      // Keys already in url keep url's own value.
      for (Map.Entry<String, String> entry : queryMapInUrl.entrySet()) {
        String key = entry.getKey();
        if (!TextUtils.isEmpty(key) && keySet.contains(key)) {
          keySet.remove(key);
        }
      }

      if (keySet.size() == 0) return url;

      boolean hasQuery = url.contains("?");
      for (String key : keySet) {
        if(TextUtils.isEmpty(key)) continue;
        String value = rawUri.getQueryParameter(key);
        if (TextUtils.isEmpty(value))continue;
        if (!hasQuery) {
          url += "?";
          hasQuery = true;
        } else {
          url += "&";
        }
        url += key + "=" + value;
      }
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    return url;
  }

}
