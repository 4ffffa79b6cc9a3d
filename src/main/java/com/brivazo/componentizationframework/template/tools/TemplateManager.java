/*
 * Keeps template configurations keyed by template id and serves them from three layers: an
 * in-memory cache, strings stored in the "template_preference" SharedPreferences, and JSON files
 * bundled under componentConfig in the assets. A lazily built singleton loads the bundled version
 * map and the registered component classes, then creates one TemplateLoader per group name whose
 * callback passes maps of id to version and md5 into updateConfigs. For each id, updateTemplate
 * either deletes the stored copy, falls back to the asset copy, or downloads a new one. A verified
 * download is written to preferences and replaces any in-memory entry. Readers call
 * getTemplateConfigByBizDomain2 or getTempConfig, and each read result and download result is sent
 * as a tracking event.
 */
package com.brivazo.componentizationframework.template.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixronex.utils.ApplicationContextGetter;
import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.CryptoHelper;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGInfo;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.brivazo.componentizationframework.core.component.BaseComponent;
import com.brivazo.componentizationframework.core.tools.Logger;
import com.brivazo.componentizationframework.template.download.DownloadCallback;
import com.brivazo.componentizationframework.template.download.TemplateDownloader;
import com.brivazo.componentizationframework.template.data.RegisterJson;
import com.brivazo.componentizationframework.template.data.TemplateData;
import com.brivazo.componentizationframework.template.tools.loader.ConfigLoadCallback;
import com.brivazo.componentizationframework.template.tools.loader.TemplateLoaderFactory;
import com.brivazo.componentizationframework.template.tools.loader.impl.TemplateLoader;
import com.brivazo.componentizationframework.template.tools.b3tmp.ComponentPrefixes;
import com.brivazo.componentizationframework.template.tools.b3tmp.TemplateConverter;
import com.brivazo.houstonsdk.HoustonStub;
import com.brivazo.tracking.service.EventCollectionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TemplateManager {
    private static final String TAG = "d";
    private static final String storeTag = TAG + "_STORE";

    /**
     * Declared volatile so the double-checked locking in ensureInitialized never lets another
     * thread see a partly constructed instance.
     */
    private static volatile TemplateManager instance;

    // Key = TEMPLATE_ID
    private ConcurrentHashMap<String, TemplateData> assetTemplateCache = new ConcurrentHashMap<>();
    // Key = TEMPLATE_ID
    private ConcurrentHashMap<String, TemplateData> templateConfigCache = new ConcurrentHashMap<>();
    // Key = TEMPLATE_ID, Value = Version
    private ConcurrentHashMap<String, String> versionMap = new ConcurrentHashMap<>();
    // 用来解析字符串得到我们需要的对象
    private Gson gson = AppGlobals.getGson();
    /**
     * Holds downloaded configs under KEY_TEMPLATE_ID_CONFIG_<id> and their versions under
     * KEY_TEMPLATE_ID_VERSION_<id>. The version key is written only after the matching config has
     * been stored and verified.
     */
    private SharedPreferences preferences;
    /**
     * One loader per group name. They are kept so getTemplateConfigByBizDomain2 can inspect their
     * listeners' entities and tell whether an id is still published.
     */
    private ArrayList<TemplateLoader> observers;
    /**
     * Component id to component class, merged from every registry class listed in
     * register_lego.json.
     */
    private Map<String, Class<? extends BaseComponent>> componentMap = new HashMap<>();

    private TemplateManager() {
        // Must be assigned before checkAppVersion runs, because that method clears this
        // preferences file.
        preferences = ApplicationContextGetter.instance().get().getSharedPreferences("template_preference", Context.MODE_PRIVATE);
        observers = new ArrayList<>(TemplateFileNames.groupNames.length);
        checkAppVersion();
        // The version map and the component registry are loaded before any loader exists, since
        // loader callbacks reach updateTemplate, which compares remote versions against
        // versionMap.
        loadVersionMap();
        loadRegisterComponents();
        for (final String groupName : TemplateFileNames.groupNames) {
            // Each callback captures its own groupName, so the logs and failure events for a
            // download name the group that announced it.
            TemplateLoader observer = TemplateLoaderFactory.create(groupName, new ConfigLoadCallback() {
                @Override
                public void onConfigLoaded(Map<String, LinkedTreeMap> keys) {
                    Logger.d(storeTag, groupName + " onKeys " + keys);
                    updateConfigs(keys, groupName);
                }
            });
            observers.add(observer);
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static void ensureInitialized() {
        if (instance == null) {
            synchronized (TemplateManager.class) {
                if (instance == null) {
                    instance = new TemplateManager();
                }
            }
        }
    }

    public static TemplateManager getInstance() {
        ensureInitialized();
        return instance;
    }

    /**
     * The version code is kept in a separate preferences file so the clear below does not erase
     * it. The default of -1 makes the first launch always count as a change. Example: stored 120
     * and current 121 means every stored template and version is wiped. The next updates then
     * download again, or read from assets when the remote version equals the asset version.
     */
    public void checkAppVersion() {
        int appVersion = MGInfo.getVersionCode();
        SharedPreferences versionPre = ApplicationContextGetter.instance().get().getSharedPreferences("template_preference_app_version", Context.MODE_PRIVATE);
        int preVersion = versionPre.getInt("app_version", -1);
        if (appVersion != preVersion) {
            // 如果不是同一个版本，就清除所有之前SP中存的值
            // 之后client会更新下来最新的配置，没有的会走assets中的配置
            preferences.edit().clear().commit();
            // 把本版本的号码存下来
            versionPre.edit().putInt("app_version", appVersion).apply();
        }
    }

    /**
     * 不可并发
     */
    private synchronized void updateConfigs(Map<String, LinkedTreeMap> keys, String groupName) {
        // Each entry maps a template id to a tree with "version" and "md5" strings. A null tree is
        // skipped. A missing version reaches updateTemplate as null and is treated there as a
        // removal. The method is synchronized, so callbacks from different groups apply their
        // updates one at a time.
        if (null == keys || keys.isEmpty()) {
            return;
        }
        for (Map.Entry<String, LinkedTreeMap> entry : keys.entrySet()) {
            String id = entry.getKey();
            LinkedTreeMap configs = entry.getValue();
            if (null == configs) {
                continue;
            }
            String version = (String) configs.get("version");
            String md5 = (String) configs.get("md5");
            Logger.d(storeTag, "updateTemplateConfigs with id = " + id +
                    ", newVersion = " + version +
                    ", newMD5 = " + md5 +
                    ", groupName = " + groupName);
            updateTemplate(id, version, md5, groupName);
        }
    }

    /**
     * Decides per id. An empty remote version removes the stored copy. A remote version equal to
     * the stored version does nothing. A remote version equal to the asset version drops the
     * stored copy so assets are used. Any other version is downloaded. Example: stored "3", remote
     * "4", asset "2" leads to a download. Stored "3", remote "2", asset "2" deletes the stored
     * copy.
     */
    private void updateTemplate(final String templateId, final String version, final String md5, final String groupName) {
        if (TextUtils.isEmpty(templateId)) {
            return;
        }

        // Returns "" when nothing is stored. That never equals a non-empty remote version, so a
        // first update always goes on to the asset comparison.
        String localVersion = getPreference("KEY_TEMPLATE_ID_VERSION_" + templateId);
        // All three layers except assets are cleared, so later reads for this id fall through to
        // the bundled file.
        if (TextUtils.isEmpty(version)) { // 为空,需要删除对应的沙盒文件
            removeIdConfig(templateId);
            removeIdVersion(templateId);
            templateConfigCache.remove(templateId);
            Logger.d(storeTag, "updateTemplate delete with empty version");
        } else {
            if (!version.equals(localVersion)) { // 与本地版本不相同
                String assetVersion = getTemplateVersion(templateId);
                if (version.equals(assetVersion)) { //与asset中的版本号相同,作废本地的沙盒文件,删除本地所有相关信息
                    // Removal is needed only when a downloaded copy was stored earlier, because
                    // that copy would otherwise shadow the asset version in getTempConfig.
                    if (!TextUtils.isEmpty(localVersion)) {
                        removeIdConfig(templateId);
                        removeIdVersion(templateId);
                        templateConfigCache.remove(templateId);
                    }
                    Logger.d(storeTag, "updateTemplate new version = assets version = " + version);
                } else {
                    // Captured before the request starts, so both callbacks report the full
                    // elapsed download time.
                    final long start = System.currentTimeMillis();
                    TemplateDownloader.download(templateId, version, new DownloadCallback() {
                        @Override
                        public void onSuccess(String content) {
                            // Empty content is neither saved nor reported.
                            if (!TextUtils.isEmpty(content)) {
                                // Returns false when the md5 does not match or the conversion
                                // fails. That result is reported as the download's success flag,
                                // so a transfer that completes but fails checks counts as
                                // unsuccessful.
                                boolean cacheResult = saveTemplate(templateId, content, version, md5);

                                long end = System.currentTimeMillis();
                                long diff = end - start;
                                reportDownload(templateId, version, cacheResult, diff);
                                Logger.d(storeTag, "updateTemplate DOWNLOAD templateId = " + templateId +
                                        ", version = " + version +
                                        ", md5 = " + md5 +
                                        ", update cache result = " + cacheResult);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            long end = System.currentTimeMillis();
                            long diff = end - start;
                            // A failure produces two events: the download event with success 0,
                            // and a separate event carrying the group, the id and the error code
                            // and message.
                            reportDownload(templateId, version, false, diff);

                            Map<String, Object> params = new HashMap<>();
                            params.put("groupName", groupName);
                            params.put("templateId", templateId);
                            params.put("templateVersion", version);
                            params.put("msg", "code:" + errorCode + ",msg:" + errorMsg);

                            EventCollectionManager.getInstance().logEventWithParams("000100015", params);
                            Logger.i("STATS", "download template onFailed with: " + params);
                            Logger.d(storeTag, "updateTemplate DOWNLOAD failed with: " + params);
                        }
                    });
                    Logger.d(TAG, "updateTemplate DOWNLOAD new version = " + version);
                }
            }
        }
    }

    /**
     * 读取version_map.json的内容，获得初始化的各个模板的版本号
     */
    private void loadVersionMap() {
        // Returns null when the asset is missing or unreadable. The method then leaves versionMap
        // as its initial empty map.
        String assetsCache = readAssetFile("componentConfig/version_map.json");
        if (TextUtils.isEmpty(assetsCache)) {
            return;
        }
        try {
            // If parsing throws, the assignment never happens and the field keeps its empty map.
            // The finally block only replaces a null result, such as a JSON literal null.
            versionMap = gson.fromJson(assetsCache, ConcurrentHashMap.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null == versionMap) {
                versionMap = new ConcurrentHashMap<>();
            }
        }
    }

    /**
     * Each class listed in the registry must expose a public static no-argument getComponentMap,
     * because invoke is called with a null receiver. If one class fails to load or invoke, the
     * exception is printed and that class contributes an empty map, while the remaining classes
     * are still merged.
     */
    private void loadRegisterComponents() {
        Long start = System.currentTimeMillis();
        String assetsCache = readAssetFile("component_register/register_lego.json");
        if (TextUtils.isEmpty(assetsCache)) {
            return;
        }
        RegisterJson registerJson = null;
        try {
            registerJson = gson.fromJson(assetsCache, RegisterJson.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == registerJson) {
            return;
        }
        for (String className : registerJson.registerMap) {
            Map<String, Class<? extends BaseComponent>> map = new HashMap<>();
            try {
                Class<?> clz = Class.forName(className);
                Method method = clz.getMethod("getComponentMap");
                map = (Map<String, Class<? extends BaseComponent>>) method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (Map.Entry<String, Class<? extends BaseComponent>> entry : map.entrySet()) {
                // When logging is enabled, a duplicate component id throws. Otherwise the later
                // class silently replaces the earlier one.
                if (componentMap.containsKey(entry.getKey())) {
                    if (LogUtils.enabled) {
                        throw new RuntimeException("√√√√√√ Lego: same component id! ---> " + entry.getKey());
                    }
                }
                componentMap.put(entry.getKey(), entry.getValue());
            }
        }
        // The Long start is auto-unboxed for the subtraction, so the logged cost is in
        // milliseconds.
        Logger.d(storeTag, "resolve cost " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * 获取分组模板的版本号
     */
    private String getTemplateVersion(String templateId) {
        // Returns "" for an empty id or an unknown template. Callers compare it with equals, so ""
        // never matches a real remote version.
        if (TextUtils.isEmpty(templateId)) {
            return "";
        }
        String assetVersion = "";
        // The bundled version map is consulted first to avoid parsing the template file. Otherwise
        // the version is read from lego_template_<id>.json, which is parsed once and then kept in
        // assetTemplateCache.
        if (versionMap.containsKey(templateId)) {
            assetVersion = versionMap.get(templateId);
        } else {
            TemplateData assetTemplateData = getAssetsTemplateData(templateId);
            if (assetTemplateData != null) {
                assetVersion = assetTemplateData.version;
            }
        }
        return assetVersion;
    }

    /**
     * Returns the field itself, so callers see, and can change, the same map this manager holds.
     */
    public Map<String, Class<? extends BaseComponent>> getComponentMap() {
        return componentMap;
    }

    private boolean saveTemplate(String templateId, String content, String version, String md5) {
        // md5 校验
        if (TextUtils.isEmpty(templateId) || TextUtils.isEmpty(content) || TextUtils.isEmpty(version) || TextUtils.isEmpty(md5)) {
            return false;
        }
        // The md5 sent with the update must match the hex md5 of the downloaded text, or nothing
        // is stored.
        if (!md5.equals(CryptoHelper.getInstance().md5Hex(content))) {
            return false;
        }

        // 本地缓存
        if (ComponentPrefixes.prefixSet.contains(templateId)) {
            // For ids in the prefix set, the stored text is the converted JSON rather than the
            // download. An empty conversion result rejects the whole save.
            content = TemplateConverter.convertJson(content, gson);
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            // Recomputed over the converted text, because saveIdVersion checks the md5 against the
            // stored string. Without this, the version would never be recorded, and every later
            // update with the same version would download again.
            md5 = CryptoHelper.getInstance().md5Hex(content);
        }
        // The order matters. The config is stored first, then the version (which reads that config
        // back and verifies it), and the memory cache is refreshed last.
        saveIdConfig(templateId, content);
        saveIdVersion(templateId, md5, version);
        refreshCache(templateId, content);

        return true;
    }

    /**
     * 若内存中有templateId的数据，这执行至此说明数据有更新，需要更新内存中的数据。
     */
    private void refreshCache(String templateId, String content) {
        if (TextUtils.isEmpty(templateId) || TextUtils.isEmpty(content)) {
            return;
        }
        // Only entries already held in memory are replaced. Others are picked up from preferences
        // on the next getTempConfig call.
        if (templateConfigCache.containsKey(templateId)) {
            // If the content fails to parse, cacheTemplateConfig ignores the null and the previous
            // in-memory entry stays.
            cacheTemplateConfig(templateId, parseTemplate(content));
        }
    }

    /**
     * Both key pairs, componentId/templateId and version/templateVersion, carry the same values.
     * The success flag is sent as 1 or 0.
     */
    private void reportDownload(String templateId, String version, boolean success, long duration) {
        Map<String, Object> params = new HashMap<>();
        params.put("componentId", templateId);
        params.put("templateId", templateId);
        params.put("version", version);
        params.put("templateVersion", version);
        params.put("success", success ? 1 : 0);
        params.put("duration", duration);

        EventCollectionManager.getInstance().logEventWithParams("000000164", params);
        Logger.d(storeTag, "Template " + templateId + "_" + version + " download:" + success);
        Logger.i("STATS", "download template onSuccess with: " + params);
    }

    private void saveIdConfig(String id, String configStr) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(configStr)) {
            return;
        }
        String idItem = "KEY_TEMPLATE_ID_CONFIG_" + id;

        putPreference(idItem, configStr);
    }

    /**
     * 下线配置时，会向后台传入一个空的字符串，客户端则从KV中删掉原有的内容
     */
    private void removeIdConfig(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String idItem = "KEY_TEMPLATE_ID_CONFIG_" + id;
        removePreference(idItem);
    }

    /**
     * Reads back the config just stored and checks its md5. The version key is written only on a
     * match, so a recorded version always describes the stored config. On a mismatch the old
     * version key is left unchanged.
     */
    private void saveIdVersion(String id, String md5, String version) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(version) || TextUtils.isEmpty(md5)) {
            return;
        }

        String configStrItem = getPreference("KEY_TEMPLATE_ID_CONFIG_" + id);
        if (TextUtils.isEmpty(configStrItem)) {
            Logger.d(storeTag, "IdVersions writes fail:configStr is empty!");
            return;
        }
        String checkItem = CryptoHelper.getInstance().md5Hex(configStrItem);
        if (TextUtils.isEmpty(checkItem) || !checkItem.equals(md5)) {
            Logger.d(storeTag, "IdVersions writes fail:configStr's MD5 is wrong!");
            return;
        }

        String versionItem = "KEY_TEMPLATE_ID_VERSION_" + id;
        putPreference(versionItem, version);
    }

    /**
     * 下线整个模板时，需要将对应的版本号信息删除，防止客户端以后也不会去更新该模板
     */
    private void removeIdVersion(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String versionItem = "KEY_TEMPLATE_ID_VERSION_" + id;
        removePreference(versionItem);
    }

    private void putPreference(String key, String value) {
        if (null != preferences) {
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            preferences.edit().putString(key, value).commit();
        }
    }

    private String getPreference(String key) {
        if (null != preferences) {
            // Missing keys come back as "", which callers treat as absent through
            // TextUtils.isEmpty.
            return preferences.getString(key, "");
        } else {
            return "";
        }
    }

    private void removePreference(String key) {
        if (null != preferences) {
            preferences.edit().remove(key).commit();
        }
    }

    /**
     * 根据bizDomain匹配对应的TemplateId，本地缓存->houston->assets中取
     */
    public TemplateData getTemplateConfigByBizDomain2(String bizDomain) {
        Logger.i(TAG, "--- [START] getTemplateConfigByBizDomain(" + bizDomain + ") ---");

        long start = System.currentTimeMillis();
        // The matcher maps the bizDomain to a template id. A null or empty id makes getTempConfig
        // return null, so the fallbacks below still run.
        String id = TemplateMatcher.getInstance().getTemplateId(bizDomain);

        Logger.i(TAG, "[1] TemplateMatcher.getTemplateId with bizDomain = " + bizDomain + ", result = " + id);
        Logger.visual("TEMPLATE", "----------------");
        Logger.visual("TEMPLATE", "bizDomain = " + bizDomain + " 通过模版 matcher 匹配获得 templateId = " + id);

        // 检查 Houston 配置中是否仍存在该 templateId 或 bizDomain
        boolean isOnline = false;
        // The id counts as online when any loader listener's entity map holds a non-empty map
        // under either the matched id or the bizDomain. Example: an entity {"a": {"version": "2"}}
        // with id "a" is online, while {"a": {}} is not.
        if (observers != null) {
            for (TemplateLoader item : observers) {
                if (item != null) {
                    for (HoustonStub stub : item.getListeners()) {
                        if (stub != null && stub.getEntity() instanceof Map) {
                            Map map = (Map) stub.getEntity();
                            if ((map != null && map.containsKey(id) && map.get(id) != null && !((Map) map.get(id)).isEmpty()) ||
                                    (map != null && map.containsKey(bizDomain) && map.get(bizDomain) != null && !((Map) map.get(bizDomain)).isEmpty())) {
                                isOnline = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // When offline, stored and in-memory downloaded configs are ignored, and only the bundled
        // asset for the id, then for the bizDomain, is returned.
        if (!isOnline) {
            Logger.i(TAG, "[2] Houston offline templateId = " + id + ", and read local assets");
            Logger.visual("TEMPLATE", "templateId = " + id + " 的配置在 Houston 紧急下线，读取兜底模版");


            Logger.i(TAG, "[2.1] Houston offline templateId = " + id + ", and read local assets by templateId");
            TemplateData result = getAssetsTemplateData(id);
            if (result == null) {
                Logger.i(TAG, "[2.2] Houston offline templateId = " + id + ", and read local assets by bizDomain as templateId");
                result = getAssetsTemplateData(bizDomain);
            }

            reportRead(result, bizDomain, id, start, "[2.3]", true);
            Logger.visual("TEMPLATE", "Houston 紧急下线，读取兜底模版, bizDomain = " + bizDomain + ", templateId = " + (result == null ? null : result.templateId) + ", templateVersion = " + (result == null ? null : result.version));
            return result;
        } else {
            Logger.i(TAG, "[3.1] use match templateId getTempConfig(" + id + ") ---");

            TemplateData result = null;
            // When online, three lookups run in order, each going through memory, then
            // preferences, then assets: the matched id, then the matcher's allow-all id, then the
            // bizDomain used as an id.
            result = getTempConfig(id);

            // 如果模版文件没下载完或者为失败状态，tempConfig为空，就用兜底字段去取一下
            if (result == null) {
                // 兜底字段
                String allowAllId = TemplateMatcher.getInstance().getTemplateIdAllowAll(bizDomain);
                Logger.i(TAG, "[3.2] use default templateId getTempConfig(" + allowAllId + ") ---");
                Logger.visual("TEMPLATE", "templateId = " + id + " 的模版文件未完成下载，使用兜底 templateId = " + allowAllId + " 重新读取");
                result = getTempConfig(allowAllId);
            }

            if (result == null) {
                // 兜底bizDomain，防止模版匹配没匹配上，templateID映射表用到的是bizDomain
                Logger.i(TAG, "[3.3] use bizDomain as templateId getTempConfig(" + bizDomain + ") ---");
                Logger.visual("TEMPLATE", "读取模版文件失败，使用 bizDomain = " + bizDomain + " 作为 templateId 重新读取");
                result = getTempConfig(bizDomain);
            }

            // Exactly one read event is sent per call, marked with the path that produced the
            // result.
            reportRead(result, bizDomain, id, start, "[4]", false);
            return result;
        }
    }

    /**
     * 上报性能埋点
     *
     * @param tag       日志前缀
     * @param isOffline Houston 是否已下线该配置
     */
    private void reportRead(TemplateData result, String bizDomain, String id, long start, String tag, boolean isOffline) {
        // A null result sends the failure event without a duration. A found template sends the
        // success event with its version and the time since start.
        if (result == null) {
            Logger.i(TAG, tag + " EXCEPTION read template failed, bizDomain = " + bizDomain + ", templateId = " + id);
            Logger.visual("TEMPLATE", "读取模版失败，bizDomain = " + bizDomain + ", templateId = " + id);
            Map<String, Object> params = new HashMap<>();
            params.put("bizDomain", bizDomain);
            params.put("templateId", id);
            params.put("isOffline", isOffline);
            EventCollectionManager.getInstance().logEventWithParams("000100016", params);
            Logger.i("STATS", "read template failed with: " + params);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("bizDomain", bizDomain);
            params.put("templateId", id);
            params.put("templateVersion", result.version);
            params.put("isOffline", isOffline);
            params.put("duration", System.currentTimeMillis() - start);
            EventCollectionManager.getInstance().logEventWithParams("000100010", params);
            Logger.i("STATS", "read template success with: " + params);

            if (!isOffline) {
                Logger.visual("TEMPLATE", "读取模版成功，bizDomain = " + bizDomain + ", templateId = " + id + ", templateVersion = " + result.version);
            }
        }
    }

    /**
     * 处理访问请求，对指定ID的TemplateConfig进行访问
     */
    public TemplateData getTempConfig(String id) {
        // Lookup order is memory cache, then the stored preference string, then the bundled asset.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        TemplateData data = null;
        if (templateConfigCache.containsKey(id) && templateConfigCache.get(id) != null) {
            Logger.i(TAG, "getTempConfig(" + id + ") from mTemplateConfigsCaches");
            data = templateConfigCache.get(id);
        } else {
            Logger.i(TAG, "getTempConfig(" + id + ") from mTemplatePreference entry = KEY_TEMPLATE_ID_CONFIG_" + id);
            // A missing key yields "", which parseTemplate turns into null, so the asset file is
            // tried next.
            data = parseTemplate(getPreference("KEY_TEMPLATE_ID_CONFIG_" + id));
            if (null == data) {
                Logger.i(TAG, "getTempConfig(" + id + ") from assets with filename = componentConfig/lego_template_" + id + ".json");

                // An asset result is also placed in templateConfigCache, so later calls return it
                // from memory until refreshCache replaces it or updateTemplate removes it. A null
                // result is not cached, so a miss reads preferences and assets again on every
                // call.
                data = getAssetsTemplateData(id);
            }
            // 缓存该结构
            cacheTemplateConfig(id, data);
        }
        return data;
    }

    /**
     * Null data and empty ids are dropped, so neither cache ever holds a null value.
     */
    private void cacheTemplateConfig(String id, TemplateData data) {
        if (TextUtils.isEmpty(id) || data == null) {
            return;
        }

        templateConfigCache.put(id, data);
    }

    private void cacheAssetTemplate(String id, TemplateData data) {
        if (TextUtils.isEmpty(id) || data == null) {
            return;
        }
        assetTemplateCache.put(id, data);
    }

    private String getAssetTemplateJson(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // Example: id "feed" reads componentConfig/lego_template_feed.json.
        String filename = "componentConfig/lego_template_" + id + ".json";
        return readAssetFile(filename);
    }

    /**
     * Joins all lines with their line breaks dropped. Returns "" for an empty file, and null on
     * any exception, such as a missing asset.
     */
    private String readAssetFile(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        InputStreamReader is = null;
        BufferedReader br = null;
        String response = null;
        try {
            is = new InputStreamReader(ApplicationContextGetter.instance().get().getAssets().open(filename));
            br = new BufferedReader(is);
            // 读取文件
            response = "";
            while (true) {
                String data = br.readLine();

                if (data == null) {
                    break;
                }

                response += data;
            }

            // Returning from inside try still runs the finally block, which closes the reader.
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * Kept in a separate cache from templateConfigCache, so the bundled copy stays available for
     * version checks and offline reads even after a download replaces the memory entry. A null
     * parse is not cached, so a missing asset is read again on each call.
     */
    private TemplateData getAssetsTemplateData(String id) {
        if (TextUtils.isEmpty(id)) {
            Logger.e(storeTag, "[getAssetsTemplateData]Template id is empty!");
            return null;
        }
        if (assetTemplateCache.get(id) != null) {
            Logger.d(storeTag, "[getAssetsTemplateData]Get in memory cache!");
            return assetTemplateCache.get(id);
        }
        long start = System.currentTimeMillis();
        TemplateData data = parseTemplate(getAssetTemplateJson(id));
        cacheAssetTemplate(id, data);
        long end = System.currentTimeMillis();

        Logger.d(storeTag, "[getAssetsTemplateData]Get in assets file! TemplateId=" + id + ", Duration=" + (end - start) + "ms");
        return data;
    }

    /**
     * Returns null for empty input and for JSON that Gson cannot map to TemplateData.
     */
    private TemplateData parseTemplate(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        TemplateData data = null;
        try {
            data = gson.fromJson(json, TemplateData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
