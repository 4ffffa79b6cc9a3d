/*
 * Support-library fragment that keeps its own page URI, URL, referrer and recreate state and hands
 * its lifecycle callbacks to a PageLifecycle, which reads and writes these fields through
 * PageInfo. The key getters name the Bundle entries used to save and restore the state. The public
 * recreated and pageRecord fields are not assigned in this class.
 */
package com.brivazo.vegetaglass;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivazo.track.PageTrackState;

import java.util.ArrayList;

public class SupportPageFragment extends Fragment implements PageInfo {

  private PageLifecycle lifecycle = new PageLifecycle(this);

  protected Uri uri;
  protected String url;
  protected String referUrl;
  protected ArrayList<String> referUris;
  public boolean recreated;

  public PageTrackState pageRecord;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restore runs after super.onCreate and needs getActivity; without an activity only the
    // recreate flag is read.
    lifecycle.restore(getActivity(), savedInstanceState);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    lifecycle.saveState(outState);
    super.onSaveInstanceState(outState);
  }

  @Override public void onResume() {
    // Each resume records the path and commits pageRecord unless this fragment or its lifecycle is
    // marked recreated, then starts a session.
    lifecycle.resume(getActivity());
    super.onResume();
  }

  @Override public void onPause() {
    lifecycle.pause(getActivity());
    super.onPause();
  }

  @Override public void setUri(Uri uri) {
    this.uri = uri;
  }

  @Override public void setUrl(String url) {
    this.url = url;
  }

  @Override public void setReferUrl(String url) {
    this.referUrl = url;
  }

  @Override public void setReferUris(ArrayList<String> referUris) {
    this.referUris = referUris;
  }

  @Override public Uri getUri() {
    return uri;
  }

  @Override public String getUrl() {
    return url;
  }

  @Override public String getReferUrl() {
    return referUrl;
  }

  @Override public ArrayList<String> getReferUris() {
    return referUris;
  }

  @Override public boolean isRecreated() {
    return recreated;
  }

  @Override public PageTrackState getPageRecord() {
    return pageRecord;
  }

  @Override public String getRecreateKey() {
    return "key_is_recreate";
  }

  @Override public String getReferUriKey() {
    return "referuri";
  }

  @Override public String getReferUrisKey() {
    return "referuris";
  }

  @Override public String getUriKey() {
    return "currenturi";
  }
}
