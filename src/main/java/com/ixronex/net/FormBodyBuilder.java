package com.ixronex.net;

/**
 * Builds a form body ("application/x-www-form-urlencoded"): the pairs in the order added,
 * URL-encoded by OkHttp's FormBody.
 */
public final class FormBodyBuilder {

    private final okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();

    public FormBodyBuilder add(String name, String value) {
        form.add(name, value);
        return this;
    }

    public RequestBody build() {
        return RequestBody.create(form.build());
    }
}
