/*
 * Builds, once per process, a map of common request parameters: identifiers, network type, screen
 * width, OS and SDK level, model, app version and channels. The constructor runs on the first
 * getInstance call, and later channel arguments have no effect. The device id is resolved through
 * a static cache, then a one-time debug override, then a persisted id, then MGInfo, and non-empty
 * results are persisted. "_did2" is a random UUID kept in EnhancedStorage, after any legacy uuid
 * from preferences or an external file has been moved there. getParams re-resolves "_did" when it
 * holds a placeholder.
 */
package com.ixronex.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求参数工具类
 */
public final class RequestParams {
    private static RequestParams instance;
    /**
     * Returned directly by getParams, so callers share this map and see later "_did" updates.
     */
    private final Map<String, String> params;

    /**
     * Static and shared by both loaders. Once it is non-empty, preferences and MGInfo are not
     * consulted again.
     */
    private static String cachedDeviceId;

    /**
     * Legacy location under external storage, read only by migrateUuidFile.
     */
    private static final String uuidFilePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/brivazo/uuid";

    private RequestParams(String channel) {

        Application context = ApplicationContextGetter.instance().get();
        ScreenUtils su = ScreenUtils.getInstance(context);
        String width = String.valueOf(su.getScreenWidth());
        // "1" means not on wifi and "2" means wifi. "_saveMode" is derived from it below: wifi
        // gives "0", anything else "1".
        String network = "1";
        if (DeviceInfo.isWifi(context)) {
            network = "2";
        }

        String deviceId = loadDeviceId();

        String newdid = "";
        try {
            // Any failure leaves "_newdid" as "".
            newdid = MGInfo.getDidLegacy(context);
        } catch (Exception e) {
        }


        DeviceInfo.setChannel(channel);

        String apkChannel = ApkChannel.getChannel();

        params = new HashMap<String, String>();
        params.put("_atype", "android");
        // A null channel is sent as an empty string.
        params.put("_app", channel == null ? "" : channel);
        params.put("_did", deviceId);
        params.put("_newdid", newdid);
        params.put("_network", network);
        params.put("_fs", MGInfo.getFirstSource());
        params.put("_swidth", width);
        params.put("_saveMode", network.equals("2") ? "0" : "1");
        params.put("_sdklevel", String.valueOf(DeviceInfo.getSdkInt()));
        params.put("_msys", DeviceInfo.osVersion);
        params.put("minfo", DeviceInfo.model);

        String version = MGInfo.getVersionNameCached();

        // "_av" carries the trimmed form of the version and "_version" the full one.
        params.put("_av", MGInfo.trimVersion(version));
        params.put("_version", version);

        params.put("_channel", apkChannel);

        // Must run before did2 is read, so that a legacy uuid takes precedence over a newly
        // generated one.
        migrateUuidFile();

        String storedDid2 = EnhancedStorage.readStoredValue("did2");

        // A UUID is generated only when nothing is stored, and it is saved so later processes send
        // the same value.
        if (TextUtils.isEmpty(storedDid2)) {
            storedDid2 = generateUuid();
            EnhancedStorage.writeStoredValue("did2", storedDid2);
        }

        params.put("_did2", storedDid2);


        String cpsSource = MGInfo.getCpsSource();

        // The key is added only when the source is non-empty; otherwise it is absent from the map.
        if (!TextUtils.isEmpty(cpsSource)) {
            params.put("_cpsSource", cpsSource);
        }


    }

    /**
     * Prefer to use {@link #getInstance(String)}.
     */
    @Deprecated
    public static RequestParams getInstance(Context context, String channel) {
        return getInstance(channel);
    }

    /**
     * The channel matters only on the first call. getInstance("a") followed by getInstance("b")
     * both return a map whose "_app" is "a".
     */
    public static RequestParams getInstance(String channel) {
        if (instance == null) {
            synchronized (RequestParams.class) {
                if (instance == null) {
                    instance = new RequestParams(channel);
                }
            }
        }
        return instance;
    }

    /**
     * A debug id is used once: it is cleared from preferences but kept in cachedDeviceId for the
     * rest of the process.
     */
    private String loadDeviceId() {

        if (cachedDeviceId != null && !TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        SharedPreferences preferences = ApplicationContextGetter.instance().get()
                .getSharedPreferences("app_preference", Context.MODE_PRIVATE);

        // load debug device id if have
        String debugDeviceId = preferences.getString("__key_debug_device_id__", "");
        if(!TextUtils.isEmpty(debugDeviceId)) {
            // clear debug device id once it used
            preferences.edit()
                    .putString("__key_debug_device_id__", "")
                    .apply();

            cachedDeviceId = debugDeviceId;

            return debugDeviceId;
        }

        String deviceId = preferences.getString("__key_device_id__", "");
        if (TextUtils.isEmpty(deviceId)) {

            try {
                // On an exception the value from preferences, "", is cached and returned. Because
                // an empty cache fails the check at the top, the next call tries again.
                deviceId = MGInfo.getDid();
            } catch (Exception e) {
                cachedDeviceId = deviceId;

                return deviceId;
            }

            try {
                // Only non-empty ids are persisted, so an empty result is retried on the next
                // load.
                if (!TextUtils.isEmpty(deviceId)) {
                    preferences
                            .edit()
                            .putString("__key_device_id__", deviceId)
                            .apply();
                }
            } catch (Exception e) {
            }

        }

        cachedDeviceId = deviceId;

        return deviceId;
    }


    /**
     * Same order of sources as loadDeviceId, but MGInfo.getDidWithTimeout may block the caller for
     * up to the given timeout. Its result goes into the same static cache.
     */
    public String loadDeviceIdWithTimeout(long timeout, TimeUnit unit) {

        if (cachedDeviceId != null && !TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        SharedPreferences preferences = ApplicationContextGetter.instance().get()
                .getSharedPreferences("app_preference", Context.MODE_PRIVATE);

        // load debug device id if have
        String debugDeviceId = preferences.getString("__key_debug_device_id__", "");
        if(!TextUtils.isEmpty(debugDeviceId)) {
            // clear debug device id once it used
            preferences.edit()
                    .putString("__key_debug_device_id__", "")
                    .apply();

            cachedDeviceId = debugDeviceId;

            return debugDeviceId;
        }

        String deviceId = preferences.getString("__key_device_id__", "");
        if (TextUtils.isEmpty(deviceId)) {
            try {
                deviceId = MGInfo.getDidWithTimeout(timeout, unit);
            } catch (Exception e) {
                cachedDeviceId = deviceId;

                return deviceId;
            }

            try {
                if (!TextUtils.isEmpty(deviceId)) {
                    preferences
                            .edit()
                            .putString("__key_device_id__", deviceId)
                            .apply();
                }
            } catch (Exception e) {
            }

        }

        cachedDeviceId = deviceId;

        return deviceId;
    }

    /**
     * Prefer to use {@link #getParams()}.
     */
    @Deprecated
    public Map<String, String> getParams(Context context) {
        return getParams();
    }

    /**
     * A missing or placeholder id is reloaded and written back. For example, "_did" equal to
     * "default" triggers loadDeviceId, and the new value replaces it in the shared map.
     */
    public Map<String, String> getParams() {
        String deviceIdInParams = params.get("_did");

        if(TextUtils.isEmpty(deviceIdInParams) || "default".equals(deviceIdInParams) || "mgj_2012".equals(deviceIdInParams)) {
            // reload the device id when it is missing or a placeholder
            deviceIdInParams = loadDeviceId();
            params.put("_did", deviceIdInParams);
        }

        return params;
    }

    private String generateUuid() {
        return UUID.randomUUID().toString();
    }


    /**
     * Moves a legacy uuid from preferences or the uuid file into "did2" and removes the old copies.
     */
    private void migrateUuidFile() {

        // When both exist, the preference value wins over the file content.
        SharedPreferences preferences = ApplicationContextGetter.instance().get().getSharedPreferences("uuid", Context.MODE_PRIVATE);

        String storedUuid = preferences.getString("key_uuid", "");
        String uuid = "";

        File file = new File(uuidFilePath);

        if (file.exists() && file.length() != 0) {
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            try {
                inputStream = new FileInputStream(file);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String line = "";
                // Lines are joined without separators, so line breaks inside the file are dropped.
                while ((line = bufferedReader.readLine()) != null) {
                    uuid += line;
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // After copying, the preference key is removed with a synchronous commit and the file is
        // deleted, so a later run finds nothing to migrate.
        if (!TextUtils.isEmpty(storedUuid) || !TextUtils.isEmpty(uuid)) {
            EnhancedStorage.writeStoredValue("did2", TextUtils.isEmpty(storedUuid) ? uuid : storedUuid);

            // 清理原有的
            preferences.edit().remove("key_uuid").commit();
            file.delete();
        }

    }
}
