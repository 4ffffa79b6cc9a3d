package com.brivazo.componentizationframework.template.download;

/**
 * The outcome of a template download.
 */
public interface DownloadCallback {
    void onSuccess(String content);

    void onFailure(int errorCode, String errorMsg);
}
