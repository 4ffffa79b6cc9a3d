/*
 * Keeps one in-memory map of component configs keyed by category. initData rebuilds it. It clears
 * the map and turns each entry with a category in the shipped asset list into an MGJComConfig.
 * Then, if dynamic resources are supported, it lays the configs stored in SharedPreferences over
 * it. setConfig and addConfig update the map and also persist through Pre, so their configs come
 * back on the next initData with dynamic resources on. The map is a ConcurrentHashMap, so it
 * rejects null keys and can be read while another thread writes it.
 */
package com.brivazo.commanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The component configs by category: those shipped in assets/dynamic/plugin_config.json and, where
 * dynamic resources are supported, those installed by an upgrade, which are kept in preferences
 * and win over the shipped ones.
 */
class MGJComCoreData {

    static final String CONFIG_ASSET = "dynamic/plugin_config.json";

    /**
     * A component as described by the shipped config or by an upgrade.
     */
    static class MGJComInfo {
        String packageName;
        String version;
        String fileName;
        String filePath;
        /**
         * Gson maps the JSON keys protocolVersion and category onto these two fields; every other
         * field uses its own name as the key.
         */
        @SerializedName("protocolVersion")
        String mProtocalVersion;
        @SerializedName("category")
        String mCatagory;
        String entryName;
        String type;
        List<String> services;

        @Override
        public String toString() {
            return "MGJComInfo{category='" + mCatagory + "', packageName='" + packageName + "', version='" + version
                    + "', filePath='" + filePath + "'}";
        }
    }

    /**
     * The configs an upgrade installed, one JSON per category.
     */
    static class Pre {
        private final SharedPreferences prefs;
        private final Gson gson = new Gson();

        Pre(Context context) {
            // One private preferences file, where each key is a category and each value is that
            // category's MGJComConfig as JSON.
            prefs = context.getSharedPreferences("mgj_com_config", Context.MODE_PRIVATE);
        }

        Map<String, MGJComConfig> getAllConfig() {
            Map<String, MGJComConfig> configs = new ConcurrentHashMap<>();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                // Each stored value is cast to String before parsing, so a non-string entry in
                // this file throws ClassCastException.
                configs.put(entry.getKey(), gson.fromJson((String) entry.getValue(), MGJComConfig.class));
            }
            return configs;
        }

        void save(MGJComConfig config) {
            // apply writes in the background; saving again with the same category replaces the
            // earlier entry.
            prefs.edit().putString(config.catagory, gson.toJson(config)).apply();
        }
    }

    private final Context mContext;
    private final String mConfigUrl;
    private final Pre mPre;
    private final Map<String, MGJComConfig> mConfigs = new ConcurrentHashMap<>();

    MGJComCoreData(Context context, String configUrl) {
        mContext = context;
        mConfigUrl = configUrl;
        mPre = new Pre(context);
    }

    String getConfigUrl() {
        return mConfigUrl;
    }

    void initData(boolean supportDynamicRes) {
        // Clearing first makes each call a full reload rather than a merge with what earlier calls
        // loaded.
        mConfigs.clear();
        try (InputStream in = mContext.getAssets().open(CONFIG_ASSET);
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            List<MGJComInfo> infos = new Gson().fromJson(reader, new TypeToken<List<MGJComInfo>>() {
            }.getType());
            if (infos != null) {
                for (MGJComInfo info : infos) {
                    // Entries without a category are skipped, because the map is keyed by category
                    // and a null key would throw.
                    if (TextUtils.isEmpty(info.mCatagory)) {
                        continue;
                    }
                    MGJComConfig config = new MGJComConfig();
                    initConfigByInfo(info, config);
                    mConfigs.put(config.catagory, config);
                }
            }
        } catch (Exception e) {
            // A missing or unreadable asset list is only logged, leaving the map with just the
            // stored configs, or empty.
            MGJComLog.w(MGJComCore.tag, "no component config in assets/" + CONFIG_ASSET + ": " + e);
        }
        if (supportDynamicRes) {
            // putAll runs after the asset loop, so a stored config replaces a shipped one. For
            // example, shipped version 1 and stored version 2 of category A leave version 2.
            mConfigs.putAll(mPre.getAllConfig());
        }
    }

    /**
     * Copies each field by reference, so the services list is shared with the info; location keeps
     * its default of LOCATION_ASSETS.
     */
    static void initConfigByInfo(MGJComInfo info, MGJComConfig config) {
        config.catagory = info.mCatagory;
        config.packageName = info.packageName;
        config.version = info.version;
        config.fileName = info.fileName;
        config.filePath = info.filePath;
        config.protocolVersion = info.mProtocalVersion;
        config.entryName = info.entryName;
        config.type = info.type;
        config.services = info.services;
    }

    MGJComConfig getConfig(String category) {
        // Null is checked here because ConcurrentHashMap.get throws on a null key.
        return category == null ? null : mConfigs.get(category);
    }

    Map<String, MGJComConfig> getAllConfig() {
        return mConfigs;
    }

    void addConfig(MGJComConfig config) {
        setConfig(config);
    }

    void setConfig(MGJComConfig config) {
        // Writes memory first, then preferences; a config with a null category throws from put
        // before anything is saved.
        mConfigs.put(config.catagory, config);
        mPre.save(config);
    }

    Pre testGetPre() {
        return mPre;
    }
}
