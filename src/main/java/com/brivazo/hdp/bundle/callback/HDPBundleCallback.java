package com.brivazo.hdp.bundle.callback;

/**
 * Told when the package behind a registered page changed (new version, out of its live window or
 * gone); url is the page it was registered with.
 */
public interface HDPBundleCallback {
    void update(String url);
}
