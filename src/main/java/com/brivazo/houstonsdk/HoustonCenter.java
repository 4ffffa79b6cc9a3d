/*
 * Holds one lazily created instance that builds a disk cache and a memory store over it from the
 * application context, and setup() adds a ConfigSyncer fed by that memory store. Raw values are
 * looked up in the memory store first, then on disk, then from the caller's fallback. Receivers
 * register with the memory store, which pushes new values to them. setNeedReload turns the disk
 * switch on and resets the memory store's version.
 */
package com.brivazo.houstonsdk;

import android.content.Context;
import android.text.TextUtils;

import com.ixronex.utils.ApplicationContextGetter;

public class HoustonCenter {

    private Context mContext;

    private ConfigSwitch mDisk;

    private ConfigStore mMemCache;

    private ConfigSyncer mUpgrader;

    private static volatile HoustonCenter sInstance;

    private HoustonCenter() {
        mContext = ApplicationContextGetter.instance().get();
        mDisk = new GroupDiskCache(mContext);
        mMemCache = new MemoryCache(mContext, mDisk);
    }

    public static void setup() {
        HoustonCenter.instance().setupRemote();
    }

    /**
     * Synchronized, so concurrent first callers share a single instance.
     */
    static synchronized HoustonCenter instance() {
        if (null == sInstance) {
            sInstance = new HoustonCenter();
        }
        return sInstance;
    }

    private void setupRemote() {
        mUpgrader = new ConfigSyncer(mMemCache);
    };

    String getRawValue(String path, String fallbackRawData) {
        return getRawValue(HoustonKey.fromString(path), fallbackRawData);
    }

    /**
     * Each source is used only if the previous one gave null or "". If memory and disk both give
     * "", the fallback is returned even when it is itself null or empty.
     */
    String getRawValue(HoustonKey key, String fallbackRawData) {
        String result = mMemCache.getValue(key);
        if (TextUtils.isEmpty(result)) {
            result = mDisk.getValue(key);
        }
        if (TextUtils.isEmpty(result)) {
            result = mMemCache.getValue(key);
        }
        if (TextUtils.isEmpty(result)) {
            result = fallbackRawData;
        }
        return result;
    }

    void addDataReceiver(String path, HoustonStub receiver) {
        addDataReceiver(HoustonKey.fromString(path), receiver);
    }

    void addDataReceiver(HoustonKey key, HoustonStub receiver) {
        mMemCache.put(key, receiver);
    }

    /**
     * Does nothing until setup() has created the syncer.
     */
    private static void forceTriggleRemote() {
        if (null == HoustonCenter.instance().mUpgrader) {
            return;
        }
        HoustonCenter.instance().mUpgrader.refresh();
    }

    /**
     * With the disk switch on, MemoryCache.getGroups returns an empty map, and save() sets its
     * version back to "0".
     */
    public static void setNeedReload(){
        HoustonCenter.instance().mDisk.setEnabled(true);
        HoustonCenter.instance().mMemCache.save();
    }
}
