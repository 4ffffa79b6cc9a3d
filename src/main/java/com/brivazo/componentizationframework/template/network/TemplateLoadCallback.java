package com.brivazo.componentizationframework.template.network;

/**
 * The outcome of loading a template from a URL.
 */
public interface TemplateLoadCallback {
    void onSuccess(String rawData);

    void onFailure(int errorCode, String errorMsg);
}
