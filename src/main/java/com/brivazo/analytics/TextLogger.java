/*
 * Separate upload path that sends a single event as one tab-separated text line straight through
 * NetworkUploader, skipping the database and batching. It is off by default and no code in this
 * class sets enabled, so log returns at once unless the field is changed; upload results are
 * ignored.
 */
package com.brivazo.analytics;

import com.google.gson.Gson;

/**
 * 将事件格式化为文本行并上传
 */
public class TextLogger {

    private Gson gson;
    private boolean enabled = false;

    private TextLogger() {
        gson = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();
    }

    public static TextLogger getInstance() {
        return LoggerHolder.INSTANCE;
    }

    public void log(AnalyticsEvent event) {
        if (!enabled) {
            return;
        }
        // content is refreshed from ext with the same Gson settings EventRouter uses.
        event.content = gson.toJson(event.ext);
        NetworkUploader.getInstance().upload(formatLine(event),
                new NetworkUploader.UploadCallback(0, 0) {
                    @Override
                    void onSuccess() {
                    }

                    @Override
                    void onFailure(int errCode, String errMsg) {
                    }
                });
    }

    /**
     * Example: sum 3, did "k", type "e" and content {} give "3\tk\te\t{}\n".
     */
    private String formatLine(AnalyticsEvent event) {
        StringBuilder builder = new StringBuilder();
        builder.append(event.sum)
                .append('\t')
                .append(event.did)
                .append('\t')
                .append(event.type)
                .append('\t')
                .append(event.content)
                .append('\n');
        return builder.toString();
    }

    private static class LoggerHolder {
        private static final TextLogger INSTANCE = new TextLogger();
    }

}
