package com.brivazo.uploader;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file to the CDN: a multipart POST (field "file") to uploadUrl, answered with JSON
 * {"code":200,"data":{"url":..,"path":..}}. The callback runs on the HTTP client's thread.
 */
public class CDNUploader {

    /** The CDN's upload endpoint; a setting points it at another host. */
    public static volatile String uploadUrl = "https://s10.cdnhost.example/upload";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void uploadFile2CDN(byte[] data, final UploadCallback callback) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "log.txt", RequestBody.create(MediaType.parse("text/plain"), data))
                .build();
        CLIENT.newCall(new Request.Builder().url(uploadUrl).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure("-1", String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                try {
                    JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
                    if (response.isSuccessful() && answer.has("data") && answer.get("code").getAsInt() == 200) {
                        JsonObject file = answer.getAsJsonObject("data");
                        callback.onSuccess(file.get("url").getAsString(), file.get("path").getAsString());
                        return;
                    }
                } catch (RuntimeException notJson) {
                    // answered below as a failure
                }
                callback.onFailure(String.valueOf(response.code()), text);
            }
        });
    }
}
