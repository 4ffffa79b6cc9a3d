package com.brivazo.hdp.bundle.manager;

import android.content.Context;

import com.brivazo.hdp.bundle.entity.BundleInfo;
import com.google.gson.Gson;
import com.ixronex.utils.LogUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The installed packages by id, kept in the package cache as bundle_info.json (so clearing the
 * cache forgets them too). The common package, whose maps hold assets that other packages'
 * pages share, is kept apart from the others.
 */
public class BundleInfoManager {

    private static final String TAG = "BundleInfoManager";
    private static final String FILE_NAME = "bundle_info.json";

    private static BundleInfoManager instance;

    private final Context context;
    private final Map<String, BundleInfo> bundleInfoMap = new ConcurrentHashMap<>();
    private volatile BundleInfo commonBundleInfo;

    /** What bundle_info.json holds (Gson). */
    static class Saved {
        List<BundleInfo> bundles;
        BundleInfo common;
    }

    private BundleInfoManager(Context context) {
        this.context = context;
        try {
            File file = file();
            if (file.isFile()) {
                Saved saved = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Saved.class);
                if (saved.bundles != null) {
                    for (BundleInfo info : saved.bundles) {
                        bundleInfoMap.put(String.valueOf(info.id), info);
                    }
                }
                commonBundleInfo = saved.common;
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "bundle info not readable: " + e);
        }
    }

    public static synchronized BundleInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new BundleInfoManager(context.getApplicationContext());
        }
        return instance;
    }

    public List<BundleInfo> getBundleInfoList() {
        return new ArrayList<>(bundleInfoMap.values());
    }

    public Map<String, BundleInfo> getBundleInfoMap() {
        return bundleInfoMap;
    }

    public BundleInfo getCommonBundleInfo() {
        return commonBundleInfo;
    }

    /** Adds or replaces a package; one with maps is the common package. */
    public void addBundleInfo(long id, BundleInfo info, boolean save) {
        if (info.maps != null) {
            commonBundleInfo = info;
        } else {
            bundleInfoMap.put(String.valueOf(id), info);
        }
        if (save) {
            saveBundleInfo();
        }
    }

    /** Forgets that version of the package and deletes its folder from the cache. */
    public void removeBundleInfo(long id, long version, boolean save) {
        BundleInfo info = bundleInfoMap.get(String.valueOf(id));
        if (info != null && info.version == version) {
            bundleInfoMap.remove(String.valueOf(id));
        }
        BundleInfo common = commonBundleInfo;
        if (common != null && common.id == id && common.version == version) {
            commonBundleInfo = null;
        }
        CacheManager.getInstance(context).clearCache("hdp_" + id + "_" + version);
        if (save) {
            saveBundleInfo();
        }
    }

    /** Marks the installed package as not to be used until its new version is in. */
    public void inValidBundleInfo(long id) {
        BundleInfo info = bundleInfoMap.get(String.valueOf(id));
        if (info != null) {
            info.isValid = false;
        }
    }

    public synchronized void saveBundleInfo() {
        Saved saved = new Saved();
        saved.bundles = getBundleInfoList();
        saved.common = commonBundleInfo;
        try {
            Files.write(file().toPath(), new Gson().toJson(saved).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "bundle info not saved: " + e);
        }
    }

    private File file() {
        return new File(CacheManager.getInstance(context).getCacheDir(), FILE_NAME);
    }
}
