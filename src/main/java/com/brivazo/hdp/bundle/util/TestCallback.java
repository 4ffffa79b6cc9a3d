package com.brivazo.hdp.bundle.util;

/** Told when HDPBundle's unpacking of a batch of packages ended. */
public interface TestCallback {
    void onSuccess();

    void onFail();
}
