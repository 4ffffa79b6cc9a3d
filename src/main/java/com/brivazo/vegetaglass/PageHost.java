/*
 * Accessors a PageTracker uses to store and read a page's URI, URL, referrer URL and referrer list
 * on its host.
 */
package com.brivazo.vegetaglass;

import android.net.Uri;

import java.util.ArrayList;

public interface PageHost {

  void setUri(Uri uri);

  void setReferUris(ArrayList<String> referUris);

  void setUrl(String url);

  void setReferUrl(String url);

  Uri getUri();

  String getUrl();

  String getReferUrl();

  ArrayList<String> getReferUris();
}
