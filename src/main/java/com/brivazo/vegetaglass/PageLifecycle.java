/*
 * Tracks page paths and session timing for fragments through a PageInfo. restore derives the page
 * URL from the host activity's intent or the saved state. It fills the referrer URL and list from
 * the host activity, the saved state or the global path store. saveState writes these back under
 * the page's keys and marks the next restore as recreated. resume records the path and commits the
 * page record unless the page is recreated, then starts a session, and pause ends it.
 */
package com.brivazo.vegetaglass;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivazo.tracking.service.AppStateManager;
import com.brivazo.tracking.service.PathStatisticsManager;

import java.util.ArrayList;

public class PageLifecycle {

  private PageInfo page;

  /**
   * Read from the saved Bundle in restore and cleared on resume, so only the first resume after
   * recreation skips recording.
   */
  private boolean recreated;

  public PageLifecycle(PageInfo page) {
    this.page = page;
  }

  public void restore(Activity activity, Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      recreated = savedInstanceState.getBoolean(page.getRecreateKey(), false);
    }
    if (activity == null) return;

    if (activity.getIntent() == null) {
      page.setUri(null);
    } else {
      page.setUri(activity.getIntent().getData());
    }
    // The intent URI takes precedence; the saved URI is used only when the intent supplied none.
    if (page.getUri() == null  && savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(page.getUriKey()))){
      page.setUri(Uri.parse(savedInstanceState.getString(page.getUriKey())));
    }

    if (page.getUri() == null) {
      page.setUrl("");
    } else {
      page.setUrl(
          page.getUri().toString().replace("mgjclient://", "mgj://").replace("_mgj_plugin", ""));
      page.setUri(Uri.parse(page.getUrl()));
    }

    boolean isPageActivity = activity instanceof PageActivity;
    if ( isPageActivity || activity instanceof BaseActivity) {
      if (isPageActivity) {
        page.setReferUrl(((PageActivity)activity).getReferUrl());
        // The activity's list is cloned so that later changes to this page's referrer list leave
        // the activity's list untouched.
        page.setReferUris((ArrayList<String>)((PageActivity)activity).getReferUris2().clone());
      } else if (activity instanceof BaseActivity) {
        page.setReferUrl(((BaseActivity)activity).getReferUrl());
        page.setReferUris((ArrayList<String>)((BaseActivity)activity).getPageTags().clone());
      }
    } else if (savedInstanceState != null && !TextUtils.isEmpty(
		savedInstanceState.getString(page.getReferUriKey()))) {
      page.setReferUrl(savedInstanceState.getString(page.getReferUriKey()));
      page.setReferUris(savedInstanceState.getStringArrayList(page.getReferUrisKey()));
    } else {
      page.setReferUrl(PathStatisticsManager.getInstance().getPathFor("current_url"));
      page.setReferUris((ArrayList<String>)PathStatisticsManager.getInstance().getPaths().clone());
      // The referrer URL is appended as the newest entry, then the list is padded or trimmed to
      // five; for example, three stored paths plus the referrer make four, so one "" is prepended.
      page.getReferUris().add(page.getReferUrl());
      padReferUris();
    }
  }

  public void saveState(Bundle outState) {
    outState.putBoolean(page.getRecreateKey(), true);
    outState.putString(page.getReferUriKey(), page.getReferUrl());
    outState.putStringArrayList(page.getReferUrisKey(), page.getReferUris());
    outState.putString(page.getUriKey(), page.getUrl());
  }

  /**
   * A recreated page is neither recorded nor committed again on its first resume, but the session
   * starts either way. An empty URL is taken from the hosting activity.
   */
  public void resume(Activity activity) {
    // A null activity also skips recording, yet onSessionStart is still called with it.
    if(!recreated && !page.isRecreated() && activity != null) {
      if (TextUtils.isEmpty(page.getUrl())) {
        if (activity instanceof PageActivity) {
          page.setUrl(((PageActivity) activity).getUrl());
        } else if (activity instanceof BaseActivity) {
          page.setUrl(((BaseActivity) activity).getUrl());
        }
      }
      PathStatisticsManager.getInstance().recordPath(page.getUrl(), page.getReferUrl(), page.getReferUris());
      if (page.getPageRecord() != null) {
        page.getPageRecord().commit();
      }
    }
    recreated = false;

    AppStateManager.getInstance().onSessionStart(activity, page.getUrl());
  }

  // Keeps exactly five refer entries: pads with "" at the front or drops the oldest ones.
  public void padReferUris() {
    if (page.getReferUris() == null) {
      page.setReferUris(new ArrayList<String>());
    }

    if (page.getReferUris().size() < 5) {
      // Example: a two-entry list gets three "" inserted at index 0, giving five entries with the
      // original two last.
      int missing = 5 - page.getReferUris().size();
      for (int i = 0; i < missing; i++) {
        page.getReferUris().add(0, "");
      }
    } else if (page.getReferUris().size() > 5) {
      int extra = page.getReferUris().size() - 5;
      for (int i = 0; i < extra; i++) {
        page.getReferUris().remove(0);
      }
    }
  }

  public void pause(Activity activity) {
    AppStateManager.getInstance().onSessionEnd(activity, page.getUrl());
  }

}
