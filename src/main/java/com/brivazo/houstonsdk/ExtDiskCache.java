/*
 * Keeps per-key extension data on disk, each key and sign pair in its own SharedPreferences file
 * named ext-houston_<key path>_<md5Hex of cacheSign>. register copies a stored value into
 * entity.extData, unregister removes files of the same key path under other signs and then writes
 * the entity's extData encrypted, and syncKey deletes the files for a key path. Because the sign
 * is part of the name, a value is only read back by an entity carrying the sign it was written
 * with.
 */
package com.brivazo.houstonsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixronex.utils.CryptoHelper;
import com.ixronex.utils.Reflector;
import com.brivazo.tracking.service.EventCollectionManager;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;

/**
 * Houston拓展数据磁盘缓存管理，拓展缓存全部使用了SharePreference的处理方式（不区分分组，所有key都使用独立的文件存储）
 */
class ExtDiskCache implements ReceiverRegistry {

    private Context context;

    private Encryptor encryptor;

    /**
     * Static, so every instance uses the directory set by the most recently built one.
     */
    private static File cacheDir;

    ExtDiskCache(Context context) {
        this.context = context;
        this.encryptor = new Encryptor(context);
        Reflector reflector = Reflector.getInstance();
        // Asks the application context's base for its preferences directory by reflection; on any
        // failure shared_prefs beside the files directory is used instead.
        try {
            Object contextImpl = reflector.getFieldValue(context.getApplicationContext(), "mBase");
            cacheDir = (File) reflector.invokeMethod("getPreferencesDir", contextImpl, new Class[]{}, new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
            cacheDir = new File(this.context.getFilesDir().getParentFile(), "shared_prefs");
        }
    }

    // 从磁盘读取缓存到entity.extData
    @Override
    public void register(CacheEntity2 entity) {
        // Null input, an empty key or an empty sign leave extData untouched, since no file name
        // can be formed from them.
        if (entity == null) {
            return;
        }
        if (entity.key == null || entity.key == HoustonKey.EMPTY) {
            return;
        }
        if (TextUtils.isEmpty(entity.cacheSign)) {
            return;
        }
        // Checking the file first returns early for never-written entries without opening a
        // SharedPreferences instance for them.
        if (!extFileExists(entity)) {
            return;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(extPrefsName(entity),
                    Context.MODE_PRIVATE);
            // The current extData is the fallback, so with neither stored key present the value
            // stays as it was.
            entity.extData = readRawExt(sp, entity.extData);
        } catch (Throwable e) {
            // On failure the event log gets the message and prefs name, and extData keeps its old
            // value.
            Map<String, Object> params = new HashMap<>(2);
            params.put("error", e.getMessage());
            params.put("sp", extPrefsName(entity));
            EventCollectionManager.getInstance().logEventWithParams("024000002", params);
        }
    }

    @Override
    public void unregister(CacheEntity2 localEntity) {
        if (localEntity == null) {
            return;
        }
        if (localEntity.key == null || localEntity.key == HoustonKey.EMPTY) {
            return;
        }
        if (TextUtils.isEmpty(localEntity.cacheSign)) {
            return;
        }
        // Stale files are removed before the empty check, so even an entity with no data clears
        // out copies stored under other signs.
        deleteStaleExt(localEntity);
        if (TextUtils.isEmpty(localEntity.extData)) {
            return;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences(extPrefsName(localEntity), Context.MODE_PRIVATE);
            writeRawExt(sp, localEntity.extData);
        } catch (Throwable error) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("error", error.getMessage());
            params.put("sp", extPrefsName(localEntity));
            EventCollectionManager.getInstance().logEventWithParams("024000003", params);
        }
    }

    @Override
    public void syncKey(final HoustonKey key) {
        if (key == null || key == HoustonKey.EMPTY) {
            return;
        }
        // Matches by prefix and ignores the sign: for key home, ext-houston_home_<hash>.xml is
        // deleted whatever sign it was written with.
        File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                if (!name.startsWith("ext-houston")) {
                    return false;
                }
                String content = name.replace("ext-houston_", "");
                if (content.startsWith(key.getPath())) {
                    return true;
                }
                return false;
            }
        });
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    Map<String, Object> params = new HashMap<>(1);
                    params.put("file", file.getPath());
                    EventCollectionManager.getInstance().logEventWithParams("024000001", params);
                }
            }
        }
    }

    /**
     * Deletes this key's files whose sign hash differs from the entity's. For key home,
     * ext-houston_home_<hashA>.xml leaves <hashA>.xml once prefix and key are stripped and is kept
     * only when hashA matches the current sign; ext-houston_home_x_<hashB>.xml leaves
     * x_<hashB>.xml, whose underscore marks it as another key.
     */
    private void deleteStaleExt(final CacheEntity2 localEntity) {
        File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                if (!name.startsWith("ext-houston")) {
                    return false;
                }
                String content = name.replace("ext-houston_", "");
                if (!content.startsWith(localEntity.key.getPath() + "_")) {
                    return false;
                }
                String md5 = content.substring((localEntity.key.getPath() + "_").length());
                if (md5.indexOf('_') >= 0) {
                    // Belongs to a longer key path such as home_x.
                    return false;
                }
                if (md5.startsWith(CryptoHelper.getInstance().md5Hex(localEntity.cacheSign))) {
                    return false;
                }
                return true;
            }
        });
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    Map<String, Object> params = new HashMap<>(1);
                    params.put("file", file.getPath());
                    EventCollectionManager.getInstance().logEventWithParams("024000001", params);
                }
            }
        }
    }

    private boolean extFileExists(CacheEntity2 localEntity) {
        return new File(cacheDir, extFileName(localEntity)).exists();
    }

    private String extFileName(CacheEntity2 localEntity) {
        return extPrefsName(localEntity) + ".xml";
    }

    private String extPrefsName(CacheEntity2 localEntity) {
        // File base name without .xml: prefix, key path and the sign's hash, joined by
        // underscores.
        return "ext-houston" + "_" + localEntity.key.getPath() + "_" + CryptoHelper.getInstance().md5Hex(localEntity.cacheSign);
    }

    private String readRawExt(SharedPreferences sp, String defaultValue) {
        // value是历史遗留问题
        String raw = sp.getString("value$encrypted", "");
        // An encrypted entry wins; otherwise the plain value key, which this class never writes,
        // or the caller's default is returned.
        if (!TextUtils.isEmpty(raw)) {
            return encryptor.decrypt(raw);
        }
        return sp.getString("value", defaultValue);
    }

    private void writeRawExt(SharedPreferences sp, String data) {
        sp.edit().putString("value$encrypted", encryptor.encrypt(data)).apply();
    }
}
