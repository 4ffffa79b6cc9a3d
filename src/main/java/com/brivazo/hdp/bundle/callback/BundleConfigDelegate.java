package com.brivazo.hdp.bundle.callback;

/**
 * Fetches the offline packages' config for HDPBundle and hands the result back to it
 * (configFetchSuccess or configFetchFail). HDPBundle calls it on a background thread.
 */
public interface BundleConfigDelegate {
    void fetchRemoteBundleConfig();
}
