/*
 * Serves images from the app's bundled assets. canHandle accepts file URIs whose first path
 * segment is android_asset, and load strips the fixed prefix from the URI string to open that
 * asset as a stream reported as loaded from disk.
 */
package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

class AssetRequestHandler extends RequestHandler {

  private static final int prefixLength = ("file:///android_asset/").length();
  private final AssetManager assets;

  public AssetRequestHandler(Context context) {
    assets = context.getAssets();
  }

  @Override public boolean canHandle(Request request) {
    Uri uri = request.uri;
    return (
        "file".equals(uri.getScheme()) && //
        !uri.getPathSegments().isEmpty() && //
        "android_asset".equals(uri.getPathSegments().get(0)) //
    );
  }

  @Override public Result load(Request request, int networkPolicy) throws IOException {
    InputStream is = assets.open(assetPath(request));
    return new Result(is, Picasso.LoadedFrom.DISK);
  }

  static String assetPath(Request request) {
    return request.uri.toString().substring(prefixLength);
  }
}
