package com.brivazo.hdp.plugins.mitengine;

/**
 * What was hit by a long press on the page, whatever the kernel: a type as in
 * android.webkit.WebView.HitTestResult and its extra (an image or link URL).
 */
public interface HitTestResult {

    int getType();

    String getExtra();
}
