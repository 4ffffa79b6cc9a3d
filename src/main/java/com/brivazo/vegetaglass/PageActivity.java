/*
 * Activity base that holds the page URI, URL and referrer state and passes its lifecycle events to
 * a PageTracker. The tracker fills and reads that state through the PageHost setters and getters.
 */
package com.brivazo.vegetaglass;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

public class PageActivity extends FragmentActivity implements PageHost {

  /**
   * createPageHelper runs from a field initializer, so a subclass override executes before that
   * subclass's own fields are initialized.
   */
  private PageTracker pageHelper = createPageHelper();

  protected Uri uri;
  protected String url;
  protected String referUrl;
  protected ArrayList<String> referUris;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // The tracker restores URL and referrer state before the framework onCreate runs.
    pageHelper.restore(savedInstanceState, this);
    super.onCreate(savedInstanceState);
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    pageHelper.saveState(outState);
    super.onSaveInstanceState(outState);
  }

  @Override protected void onResume() {
    pageHelper.resume(this);
    super.onResume();
  }

  @Override protected void onStop() {
    // Stop and pause reach the tracker after the framework method; create, save and resume reach
    // it before.
    super.onStop();
    pageHelper.stop();
  }

  @Override protected void onPause() {
    super.onPause();
    pageHelper.pause(this);
  }

  public ArrayList<String> getReferUris2(){
    return pageHelper.getReferUris();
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

  protected PageTracker createPageHelper() {
    return new PageTracker(this);
  }

}
