package com.brivazo.hdp.bundle.entity;

import com.brivazo.hdp.bundle.callback.HDPBundleCallback;

/**
 * A page registered with HDPBundle: its URL, whom to tell, and the package state it last saw.
 */
public class BundleListener {

    private final String url;
    private final HDPBundleCallback callback;
    private BundleInfo bundleInfo;

    public BundleListener(String url, HDPBundleCallback callback, BundleInfo bundleInfo) {
        this.url = url;
        this.callback = callback;
        this.bundleInfo = bundleInfo;
    }

    public String getUrl() {
        return url;
    }

    public HDPBundleCallback getHDPBundleCallback() {
        return callback;
    }

    public BundleInfo getBundleInfo() {
        return bundleInfo;
    }

    public void setBundleInfo(BundleInfo bundleInfo) {
        this.bundleInfo = bundleInfo;
    }
}
