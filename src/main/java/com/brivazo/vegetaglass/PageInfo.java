/*
 * Page state that a PageLifecycle reads and writes, plus the Bundle key names used to save it, a
 * recreate flag and an optional PageTrackState committed on resume.
 */
package com.brivazo.vegetaglass;

import android.net.Uri;

import com.brivazo.track.PageTrackState;

import java.util.ArrayList;

public interface PageInfo {

  void setUri(Uri uri);

  void setReferUris(ArrayList<String> referUris);

  void setUrl(String url);

  String getUrl();

  void setReferUrl(String referUrl);

  String getReferUrl();

  boolean isRecreated();

  Uri getUri();

  String getRecreateKey();

  ArrayList<String> getReferUris();

  String getReferUriKey();

  PageTrackState getPageRecord();

  String getReferUrisKey();

  String getUriKey();

}
