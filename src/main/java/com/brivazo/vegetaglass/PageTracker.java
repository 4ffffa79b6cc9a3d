/*
 * Records page views for an activity host. restore derives the page URL and a five-entry referrer
 * list from the intent, the saved Bundle or the global path store. resume records the path once a
 * page has been entered, commits any pending PageTrackState, restarts the session and, with
 * autoTrack, sends a page-entry event. pause sends the matching exit events. enterPage lets the
 * host name the page explicitly and logs it with a fresh page log id. pageStartTime, inId,
 * pageName and pageLogId carry state from each entry to the next exit.
 */
package com.brivazo.vegetaglass;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixronex.utils.LogUtils;
import com.ixronex.utils.UriUtils;
import com.brivazo.analytics.report.EventTracker;
import com.brivazo.analytics.report.PageContext;
import com.brivazo.analytics.track.token.Placeholder;
import com.brivazo.track.HashEncoder;
import com.brivazo.track.PageTrackState;
import com.brivazo.tracking.service.AppStateManager;
import com.brivazo.tracking.service.EventCollectionManager;
import com.brivazo.tracking.service.PathStatisticsManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PageTracker {

  protected PageTrackState analyticsPage;
  private long inId;
  private long pageStartTime;
  private String pageName;

  private String pageLogId;
  private PageHost host;
  /**
   * Read from the saved Bundle in restore and cleared by enterPage, so only the first enterPage
   * after recreation skips the page log event.
   */
  private boolean recreated = false;
  /**
   * Sent as the entry flag of the next page event; sendPageEnd clears it and enterPage sets it
   * again.
   */
  boolean visible = true;
  boolean autoTrack = true;
  /**
   * Becomes true on the first enterPage with a non-empty URL; until then resume neither records
   * the path nor updates the page context.
   */
  boolean pageOpened = false;
  boolean debug;


  Placeholder eventSender = new Placeholder();

  public PageTracker(PageHost host) {
    this.host = host;
  }

  public void restore(Bundle savedInstanceState, Activity activity) {
    if (savedInstanceState != null) {
      recreated = savedInstanceState.getBoolean("key_is_recreate", false);
    }

    if (activity.getIntent() == null) {
      host.setUri(null);
    } else {
      host.setUri(activity.getIntent().getData());
    }

    if (host.getUri() == null && savedInstanceState != null && !TextUtils.isEmpty(
        savedInstanceState.getString("currenturi"))) {
      host.setUri(Uri.parse(savedInstanceState.getString("currenturi")));
    }

    if (host.getUri() == null) {
      host.setUrl("");
    } else {
      host.setUrl(
          host.getUri().toString().replace("mgjclient://", "mgj://").replace("_mgj_plugin", ""));
      host.setUri(Uri.parse(host.getUrl()));
    }

    // A saved referrer takes priority; otherwise the store's current URL becomes the referrer and
    // is appended to a copy of the stored path list.
    if (savedInstanceState != null && !TextUtils.isEmpty(
        savedInstanceState.getString("referuri"))) {

      host.setReferUrl(savedInstanceState.getString("referuri"));
      host.setReferUris(savedInstanceState.getStringArrayList("referuris"));
    } else {
      host.setReferUrl(getPageStore().getPathFor("current_url"));
      host.setReferUris((ArrayList<String>) getPageStore().getPaths().clone());
      host.getReferUris().add(host.getReferUrl());
      fillReferUris();
    }
  }

  public void saveState(Bundle outState) {
    outState.putBoolean("key_is_recreate", true);
    outState.putString("referuri", host.getReferUrl());
    outState.putStringArrayList("referuris", host.getReferUris());
    outState.putString("currenturi", host.getUrl());
  }

  public void resume(Activity activity) {
    if (pageOpened) {
      getPageStore().recordPath(host.getUrl(), host.getReferUrl(), host.getReferUris());
      PageContext.getInstance().updateCurrentPage(host.getUrl(), host.getReferUrl());
    }
    if (analyticsPage != null) {
      analyticsPage.commit();
    }

    getEventTracker().onAppStop();
    getEventTracker().onSessionStart(activity, host.getUrl());

    if (autoTrack) {
      trackPage(host.getUrl(), null);
    }
  }

  public void stop() {
    getEventTracker().onAppStart();
  }

  protected void pause(Activity activity) {
    if (autoTrack) {
      sendPageEnd(null);
    }
    getEventTracker().onSessionEnd(activity, host.getUrl());
  }

  public ArrayList<String> getReferUris(){
    return host.getReferUris();
  }

  public void trackPage(String url, Map<String, Object> userParams) {
    sendPageEvent(url, userParams, visible);
  }

  void sendPageEvent(String url, Map<String, Object> userParams, boolean entry) {
    try {
      // If the normalizer fails, pageName is cleared so the check below falls back.
      pageName = PageContext.getInstance().normalizeUrl(url);
    } catch (Exception e) {
      pageName = null;
    }

    pageStartTime = System.currentTimeMillis();

    if (TextUtils.isEmpty(pageName) || "null".equals(pageName)) {
      // Falls back to "pio:" plus the host class name, such as "pio:com.example.HomeActivity",
      // when normalizing throws or yields empty text or "null".
      pageName = "pio:" + host.getClass().getName();
    }
    // inId is the current time plus a random 0 to 999 ms offset; for example, entry at 10000 with
    // offset 400 gives inId 10400, and an exit at 15000 then reports 4600.
    inId = System.currentTimeMillis() + (long) (Math.random() * 1000);
    Map<String, Object> event = new HashMap<>();
    String pageRefer = PageContext.getInstance().getPageRefer();
    // The previous refer becomes the previous page URL, and after tracking, this page's name
    // becomes the refer for the next page.
    PageContext.getInstance().setPreviousPageUrl(pageRefer);
    event.put("referUrl", pageRefer);
    event.put("in_id", inId);
    if (userParams != null) {
      event.putAll(userParams);
    }
    EventTracker.getInstance().trackPageEntry(pageName, entry ? 1 : 0, inId, event);
    PageContext.getInstance().setPageRefer(pageName);
  }

  void sendPageEnd(Map<String, Object> userParams) {
    // Marks the page hidden, so the next trackPage sends entry 0 until enterPage sets visible
    // again.
    visible = false;
    Map<String, Object> event = new HashMap<>();
    event.put("_pagelogid", pageLogId);
    // Two exit records are sent: a generic event timed from pageStartTime that carries the page
    // log id, and a page exit timed from inId.
    event.put("sys_page_time", System.currentTimeMillis() - pageStartTime);
    EventTracker.getInstance().trackEvent("013000002", event);
    event = new HashMap<>();
    event.put("in_id", inId);
    event.put("sys_page_time", System.currentTimeMillis() - inId);
    if (userParams != null) {
      event.putAll(userParams);
    }
    EventTracker.getInstance().trackPageExit(pageName, inId, event);
  }

  public void leavePage(String url, Map<String, Object> params) {
    // Sets pageName to the sorted-parameter form of the URL, unlike sendPageEvent, which uses the
    // PageContext normalizer.
    pageName = normalizeUrl(url);

    sendPageEnd(params);
  }

  public void enterPage(String url, String referC2cUrl, Map<String, Object> params,
      String pageSpm) {

    if (TextUtils.isEmpty(url)) {
      return;
    }

    pageOpened = true;
    host.setUrl(url);
    host.setReferUrl(TextUtils.isEmpty(referC2cUrl) ? host.getReferUrl() : referC2cUrl);

    if (host.getReferUris() == null) {
      host.setReferUris(new ArrayList<String>());
    }

    // The new referrer replaces the last entry rather than being added, because restore already
    // appended one there; the list is then forced to five entries.
    if (host.getReferUris().size() == 0) {
      host.getReferUris().add(host.getReferUrl());
    } else {
      host.getReferUris().set(host.getReferUris().size() - 1, host.getReferUrl());
    }
    fillReferUris();

    analyticsPage = new PageTrackState(url, pageSpm);

    try {
      // A ptp_from query value is copied into params; parse errors are swallowed so that tracking
      // continues.
      if (url.contains("ptp_from=")) {
        String ptpFrom = Uri.parse(url).getQueryParameter("ptp_from");
        if (!TextUtils.isEmpty(ptpFrom)) {
          if (params == null) {
            params = new HashMap<>();
          }

          params.put("ptp_from", ptpFrom);
        }
      }
    } catch (Exception e) {

    }
    host.setUrl(UrlParamMerger.appendQueryParams(host.getUrl(), host.getUri()));

    String currentUrl = host.getUrl();
    String currentReferUrl = host.getReferUrl();
    // With an empty URL, enabled logging makes this throw; otherwise the host class's simple name
    // is recorded instead.
    if (!TextUtils.isEmpty(currentUrl)) {
    } else if (LogUtils.enabled) {
      throw new RuntimeException("url is empty");
    } else {
      currentUrl = host.getClass().getSimpleName();
    }
    getPageStore().recordPath(currentUrl, currentReferUrl, host.getReferUris());


    pageLogId = System.currentTimeMillis() + HashEncoder.randomString(3);
    if (params == null) {
      params = new HashMap<>();
    }
    params.put("_pagelogid", pageLogId);

    // Only the first entry after recreation skips this log event; the flag is then cleared.
    if (!recreated) {
      getRecorder().logEvent(currentUrl, currentReferUrl, host.getReferUris(), params);
    }
    recreated = false;
    visible = true;
  }

  // Keeps exactly five refer entries: pads with "" at the front or drops the oldest ones.
  public void fillReferUris() {
    if (host.getReferUris() == null) {
      host.setReferUris(new ArrayList<String>());
    }

    if (host.getReferUris().size() < 5) {
      // Example: a three-entry list gets two "" inserted at the front, giving five.
      int missing = 5 - host.getReferUris().size();
      for (int i = 0; i < missing; i++) {
        host.getReferUris().add(0, "");
      }
    } else if (host.getReferUris().size() > 5) {
      int extra = host.getReferUris().size() - 5;
      for (int i = 0; i < extra; i++) {
        host.getReferUris().remove(0);
      }
    }
  }

  public PathStatisticsManager getPageStore() {
    return PathStatisticsManager.getInstance();
  }

  public AppStateManager getEventTracker() {
    return AppStateManager.getInstance();
  }

  public EventCollectionManager getRecorder() {
    return EventCollectionManager.getInstance();
  }

  private String normalizeUrl(String url) {

    if (TextUtils.isEmpty(url)) {
      return "";
    }

    Uri uri = Uri.parse(url);
    Map<String, String> params = UriUtils.getUrlParams(url);
    if (params == null || params.size() == 0) {
      return url;
    }

    ArrayList<String> keys = new ArrayList<String>();
    for (Map.Entry<String, String> param : params.entrySet()) {
      keys.add(param.getKey());
    }

    Collections.sort(keys);

    StringBuilder stringBuilder = new StringBuilder(128);
    for (String key : keys) {
      if (TextUtils.isEmpty(params.get(key))) {
        continue;
      }
      try {
        String value = URLEncoder.encode(params.get(key), "UTF-8");
        stringBuilder.append(key);
        stringBuilder.append('=');
        stringBuilder.append(value);
        stringBuilder.append('&');
      } catch (Exception ignored) {
      }
    }

    int lastIndex = stringBuilder.length();
    // Drops the trailing '&'; if every value was empty, the result ends in a bare '?'.
    if (lastIndex > 0) {
      stringBuilder.deleteCharAt(lastIndex - 1);
    }
    String result = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath() + "?" + stringBuilder.toString();

    if (url.contains("#")) {
      String fragment = "#" + uri.getFragment();
      result = result + fragment;
    }

    return result;
  }

  /**
   * Replaces the id that the next sendPageEnd reports.
   */
  public String newPageLogId() {
    pageLogId = System.currentTimeMillis() + HashEncoder.randomString(3);
    return pageLogId;
  }

}
