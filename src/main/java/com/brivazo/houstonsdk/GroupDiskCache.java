/*
 * Stores group configs as encrypted SharedPreferences files, one per group named
 * houston_<group>_<app version name>, plus houston_server_extra_<app version name> for the config
 * version. update writes a container on a single background thread, getConfig reads every
 * current-version group file back into a GroupContainer, and getValue reads one group's file to
 * answer a single key. Once getConfig finishes it sets disabled, and from then on getValue returns
 * empty strings. isEnabled and setEnabled only read and write a boolean in app-wide preferences.
 */
package com.brivazo.houstonsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.MGInfo;
import com.ixronex.utils.MGPreferenceManager;
import com.ixronex.utils.Reflector;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.brivazo.tracking.service.EventCollectionManager;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Houston的分组磁盘缓存主要依赖SharePreference进行处理，通常SharePreference的各个子key，也就是xx.xml(xx就是子key)之间是相对独立的
 * </p>
 * 同时使用了两级缓存的方式：分组文件 + 分组文件内容缓存(SharedPreference本身一次性将文件加载至内存)
 * </p>
 */
class GroupDiskCache implements ConfigSwitch {

    private Context context;
    private Encryptor encryptor;
    private ValueResolver<JsonElement, String> resolver;
    /**
     * Set by getConfig when it finishes and cleared only at its start.
     */
    private AtomicBoolean disabled = new AtomicBoolean(false);

    /**
     * Static single thread, so updates from every instance run one at a time in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Static, so every instance uses the directory set by the most recently built one.
     */
    private static File cacheDir;

    GroupDiskCache(Context context) {
        this.context = context;
        this.encryptor = new Encryptor(context);
        Reflector reflector = Reflector.getInstance();
        // Unlike the extension cache, this asks the given context's own base, not the application
        // context's, for its preferences directory; the fallback is shared_prefs beside the files
        // directory.
        try {
            Object contextImpl = reflector.getFieldValue(context, "mBase");
            cacheDir = (File) reflector.invokeMethod("getPreferencesDir", contextImpl, new Class[]{}, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
            cacheDir = new File(this.context.getFilesDir().getParentFile(), "shared_prefs");
        }
        this.resolver = new JsonValueResolver();
    }

    @Override
    public void update(final GroupContainer payload) {
        if (payload == null) {
            return;
        }
        // update returns at once; the write happens later on the executor, and errors are only
        // logged.
        Runnable saveTask = new Runnable() {
            @Override
            public void run() {
                Gson gson = AppGlobals.getGson();
                String version = payload.version;
                // The version is stored first and on its own, so it is written even when the
                // container has no groups.
                if (!TextUtils.isEmpty(version)) {
                    try {
                        SharedPreferences sp = context.getSharedPreferences(serverExtraPrefsName(), Context.MODE_PRIVATE);
                        writeRaw(sp, version);
                    } catch (Throwable error) {
                        error.printStackTrace();
                        Map<String, Object> params = new HashMap<>(2);
                        params.put("error", error.getMessage());
                        params.put("sp", serverExtraPrefsName());
                        EventCollectionManager.getInstance().logEventWithParams("024000003", params);
                    }
                }
                Map<String, GroupEntity> groups = payload.groups;
                if (groups == null || groups.size() == 0) {
                    return;
                }
                Set<Map.Entry<String, GroupEntity>> entries = groups.entrySet();
                String groupName;
                GroupEntity entity;
                String action;
                SharedPreferences sp;
                String json;
                for (Map.Entry<String, GroupEntity> entry : entries) {
                    groupName = entry.getKey();
                    if (TextUtils.isEmpty(groupName)) {
                        continue;
                    }
                    entity = entry.getValue();
                    if (entity == null) {
                        continue;
                    }
                    try {
                        action = entity.action;
                        // The prefs object is opened for every action, including ones that end up
                        // writing nothing.
                        sp = context.getSharedPreferences(groupPrefsName(groupName), Context.MODE_PRIVATE);
                        if ("DELETE".equalsIgnoreCase(action)) {
                            // clear and commit also empty the in-memory SharedPreferences cache,
                            // so reads in this process stop seeing old values once the file itself
                            // is deleted.
                            sp.edit().clear().commit();
                            deleteGroupFiles(groupName);
                        } else if ("MODIFY".equalsIgnoreCase(action)) {
                            // 没有新数据时，本次更新不进行存储
                            if (!entity.isValid()) {
                                // isValid here requires non-null data and a non-empty version, so
                                // a MODIFY missing either leaves the previously stored group in
                                // place.
                                continue;
                            }
                            // The whole entity is stored, action and version included, which is
                            // what GroupEntity's string constructor and Gson parse back later.
                            json = gson.toJson(entity);
                            if (!TextUtils.isEmpty(json)) {
                                writeRaw(sp, json);
                            }
                        } else if ("MERGE".equalsIgnoreCase(action)) {
                            // MERGE is only logged; actions other than the three named fall
                            // through without any write.
                            Log.e(HoustonCenter.class.getSimpleName(),
                                    "don't save to disk use MERGE action");
                        }
                    } catch (Throwable error) {
                        Map<String, Object> params = new HashMap<>(2);
                        params.put("error", error.getMessage());
                        params.put("sp", groupPrefsName(groupName));
                        EventCollectionManager.getInstance().logEventWithParams("024000003", params);
                    }
                }
            }
        };
        executor.submit(saveTask);
    }

    @Override
    public String getValue(HoustonKey key) {
        if (disabled.get()) {
            return "";
        }
        if (key == null || key.getRootKey() == null) {
            return "";
        }
        // A key like home.banner.title is answered from group home, so houston_home_<version>.xml
        // must exist.
        HoustonKey group = key.getRootKey();
        if (TextUtils.isEmpty(group.getPath())) {
            return "";
        }
        if (!groupFileExists(group)) {
            return "";
        }
        try {
            long startTime = System.currentTimeMillis();
            SharedPreferences sp = context.getSharedPreferences(groupPrefsName(group.getPath()),
                    Context.MODE_PRIVATE);
            String rawJson = readRaw(sp);
            Log.e("houston", key.getPath() + " disk read==>" + (System.currentTimeMillis() - startTime));
            if (TextUtils.isEmpty(rawJson)) {
                return "";
            }
            // Parsed with the string constructor rather than Gson; the stored data element,
            // possibly null, goes to the resolver together with the full key.
            GroupEntity entity = new GroupEntity(rawJson);
            JsonElement json = entity.getData();
            return resolver.resolve(key, json);
        } catch (Throwable e) {
        }
        // Every exception thrown in the try ends up here as an empty string.
        return "";
    }

    @Override
    public GroupContainer getConfig() {
        // Clearing disabled first keeps getValue working while the read is in progress.
        disabled.set(false);
        Gson gson = AppGlobals.getGson();
        String version = null;

        try {
            SharedPreferences sp = context.getSharedPreferences(serverExtraPrefsName(), Context
                    .MODE_PRIVATE);
            version = readRaw(sp);
        } catch (Throwable error) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("error", error.getMessage());
            params.put("sp", serverExtraPrefsName());
            EventCollectionManager.getInstance().logEventWithParams("024000002", params);
        }
        // A missing or unreadable version falls back to 0.
        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        GroupContainer resut = new GroupContainer();
        resut.version = version;
        Map<String, GroupEntity> groups = new HashMap<>(10);
        // The filter also deletes group files of other app versions as it lists.
        File[] files = cacheDir.listFiles(new GroupFileFilter());
        if (files != null) {
            for (File file : files) {
                // houston_home_1.2.0.xml gives home when the version name is 1.2.0.
                String groupName = groupNameOf(file);

                if (!TextUtils.isEmpty(groupName)) {
                    try {
                        SharedPreferences sp = context.getSharedPreferences(groupPrefsName(groupName), Context.MODE_PRIVATE);
                        String jsonRaw = readRaw(sp);
                        // Empty, unparsable or invalid groups are logged and left out; one bad
                        // file does not stop the others.
                        if (TextUtils.isEmpty(jsonRaw)) {
                            Map<String, Object> params = new HashMap<>(2);
                            params.put("error", "raw data is empty");
                            params.put("sp", groupPrefsName(groupName));
                            EventCollectionManager.getInstance().logEventWithParams("024000002", params);
                            continue;
                        }
                        GroupEntity entity = gson.fromJson(jsonRaw, GroupEntity.class);
                        if (entity == null || !entity.isValid()) {
                            Map<String, Object> params = new HashMap<>(2);
                            params.put("error", "data is invalid");
                            params.put("sp", groupPrefsName(groupName));
                            EventCollectionManager.getInstance().logEventWithParams("024000002", params);
                            continue;
                        }
                        groups.put(groupName, entity);
                    } catch (Throwable error) {
                        error.printStackTrace();
                        Map<String, Object> params = new HashMap<>(2);
                        params.put("error", error.getMessage());
                        params.put("sp", groupPrefsName(groupName));
                        EventCollectionManager.getInstance().logEventWithParams("024000002", params);
                    }
                }
            }
        }
        resut.groups = groups;
        // 进行一次磁盘读取后之后，不允许再进行磁盘读取
        disabled.set(true);
        return resut;
    }

    @Override
    public boolean isEnabled() {
        // Reads a flag in app-wide preferences; nothing in this class consults it.
        return MGPreferenceManager.getInstance().getBoolean("houston_need_reload_all_groups", false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        MGPreferenceManager.getInstance().putBoolean2("houston_need_reload_all_groups", enabled);
    }

    private String readRaw(SharedPreferences sp) {
        // value是历史遗留问题
        String raw = sp.getString("value$encrypted", "");
        // Prefers the decrypted value$encrypted entry and falls back to the plain value key, which
        // this class never writes; with both missing the result is an empty string.
        if (!TextUtils.isEmpty(raw)) {
            return encryptor.decrypt(raw);
        }
        return sp.getString("value", "");
    }

    private void writeRaw(SharedPreferences sp, String data) {
        String encrypted = encryptor.encrypt(data);
        // commit blocks until the file is written; update only calls this from the executor
        // thread.
        sp.edit().putString("value$encrypted", encrypted).commit();
    }

    private boolean groupFileExists(HoustonKey group) {
        return new File(cacheDir, groupFileName(group.getPath())).exists();
    }

    private String groupFileName(String groupName) {
        return groupPrefsName(groupName) + ".xml";
    }

    private String groupPrefsName(String groupName) {
        // Including the app version name means files from another app version are never read and
        // are removed by the group filter.
        return "houston" + "_" + groupName + "_" + MGInfo.getVersionNameCached();
    }

    private void deleteGroupFiles(String groupName) {
        File file1 = new File(cacheDir, groupFileName(groupName));
        // The .bak file is the backup SharedPreferences may leave beside the xml; both are
        // removed, and any failures are reported together in one event.
        File file2 = new File(file1.getPath() + ".bak");
        Map<String, Object> eventParams = new HashMap<>(3);
        if (file1.exists() && !file1.delete()) {
            eventParams.put("file1", file1.getPath());
        }
        if (file2.exists() && !file2.delete()) {
            eventParams.put("file2", file2.getPath());
        }
        if (eventParams.size() > 0) {
            EventCollectionManager.getInstance().logEventWithParams("024000001", eventParams);
        }
    }

    // Houston附加信息
    private String serverExtraPrefsName() {
        return "houston_server_extra" + "_" + MGInfo.getVersionNameCached();
    }

    // Houston分组，从文件名到分组名称的转换
    private String groupNameOf(File file) {
        String name = null;
        // Strips the prefix, the version suffix and the extension in turn; replace removes every
        // occurrence, not just the ends.
        name = file.getName().replace("houston_", "");
        name = name.replace("_" + MGInfo.getVersionNameCached(), "");
        name = name.replace(".xml", "");
        return name;
    }

    // Houston分组文件过滤
    private class GroupFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            String name = file.getName();
            if (!name.startsWith("houston")) {
                return false;
            }
            // Files without the .xml extension, such as .bak backups, are skipped but not deleted.
            if (!".xml".equals(name.substring(name.lastIndexOf(".")))) {
                return false;
            }
            // The file belongs to the current version when its name ends with an underscore, the
            // version and .xml. For example, houston_home_1.2.0.xml matches 1.2.0.
            if (name.endsWith("_" + MGInfo.getVersionNameCached() + ".xml")) {
                // The version file has the same suffix but is not a group.
                if (name.contains("houston_server_extra")) {
                    return false;
                }
                return true;
            }
            // Any other houston xml file, such as one written under another app version name, is
            // deleted while listing.
            file.delete();
            return false;
        }
    }
}
