package com.brivazo.uploader;

/**
 * Told how a CDNUploader upload ended: on success the file's url and its path on the CDN host, on
 * failure a code (the HTTP status, or "-1" when no answer came) and a message.
 */
public interface UploadCallback {
    void onSuccess(String url, String path);

    void onFailure(String code, String message);
}
