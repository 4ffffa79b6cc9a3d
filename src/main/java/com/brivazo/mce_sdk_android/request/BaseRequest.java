/*
 * Subclasses send via request, given the callback and whether they run as the fallback; a priority
 * string rides along.
 */
package com.brivazo.mce_sdk_android.request;

public abstract class BaseRequest {

    protected String mPriority;

    public abstract void request(ResponseCallback callback, boolean isFallback);

    public String getPriority() {
        return mPriority;
    }

    public void setPriority(String priority) {
        mPriority = priority;
    }
}
