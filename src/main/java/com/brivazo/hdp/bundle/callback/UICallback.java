package com.brivazo.hdp.bundle.callback;

/**
 * The caller's side of a config fetch (HDPBundle.getServerBundleList), typed by its result.
 */
public interface UICallback<T> {
}
