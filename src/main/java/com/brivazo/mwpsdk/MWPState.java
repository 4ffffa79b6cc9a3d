/*
 * Key-value view of SDK-wide state, stored in an MStateStore under one fixed namespace, with typed
 * getters that read fixed keys such as app key, user, session and network values. Device ids are
 * filled lazily from the platform device info and cached back into the store. Token, server time
 * and time offset values are not stored here but read from the RemoteManager passed as timeSource.
 * init and unInit only forward to the store.
 */
package com.brivazo.mwpsdk;

import com.brivazo.mwpsdk.api.MState;
import com.brivazo.mwpsdk.mstate.MStateStore;
import com.brivazo.mwpsdk.util.StringUtil;

import java.util.concurrent.TimeUnit;

/**
 * 全局状态
 */
class MWPState extends MState.AbsMState {

    private final String namespace;
    private final MStateStore store;
    private final RemoteManager timeSource;

    MWPState(String namespace, MStateStore store, RemoteManager timeSource) {
        this.namespace = namespace;
        this.store = store;
        this.timeSource = timeSource;
    }

    @Override
    public void init() {
        store.init();
    }

    @Override
    public void unInit() {
        store.unInit();
    }

    @Override
    public String getString(String key) {
        Object o = store.get(namespace, key);
        if (o != null) {
            // The value is cast, so a non-String stored under the key throws ClassCastException
            // here.
            return (String) o;
        }
        return null;
    }

    @Override
    public void putString(String key, String value) {
        store.put(namespace, key, value);
    }

    @Override
    public Object removeValue(String key) {
        return store.remove(namespace, key);
    }

    @Override
    public String getUserAgent() {
        return getString("User-Agent");
    }

    @Override
    public String getAppkey() {
        return getString("mw-appkey");
    }

    @Override
    public String getAppSecret() {
        return getString("mw-secret");
    }

    @Override
    public String getDeviceId() {
        // An empty value or "default" in any letter case counts as missing, so a stored "DEFAULT"
        // triggers a fresh lookup. A found id is written back so later calls skip the platform.
        // When none is found, "default" is returned but not stored, so the next call tries again.
        String did = getString("mw-did");
        if (StringUtil.isEmpty(did) || "default".equalsIgnoreCase(did)) {
            did = PlatformRegistry.getPlatform().getDeviceInfo().getDeviceId();
            if (!StringUtil.isEmpty(did)) {
                putString("mw-did", did);
            } else {
                did = "default";
            }
        }
        return did;
    }

    @Override
    public String getDeviceIdBlocking(long timeout, TimeUnit unit, String defaultValue) {
        String did = getString("mw-did");
        if (StringUtil.isEmpty(did) || "default".equalsIgnoreCase(did)) {
            // Same lookup as getDeviceId, but the platform wait is bounded by timeout, and a miss
            // returns the caller's defaultValue, which is not stored.
            did = PlatformRegistry.getPlatform().getDeviceInfo().getDeviceIdWithin(timeout, unit);
            if (!StringUtil.isEmpty(did)) {
                putString("mw-did", did);
            } else {
                did = defaultValue;
            }
        }
        return did;
    }

    @Override
    public String getUid() {
        return getString("mw-uid");
    }

    @Override
    public String getSid() {
        return getString("mw-sid");
    }

    @Override
    public String getTtid() {
        return getString("mw-ttid");
    }

    @Override
    public String getTimeOffset() {
        return getString("t_offset");
    }

    @Override
    public String getNetworkQuality() {
        return getString("mw-nq");
    }

    @Override
    public String getNetworkType() {
        return getString("mw-net");
    }

    @Override
    public String getProtocolVersion() {
        return getString("mw-pv");
    }

    @Override
    public String getLanguage() {
        return getString("mw-lang");
    }

    @Override
    public String getDid() {
        return getString("mw-did");
    }

    @Override
    public String getDid2() {
        return getString("mw-did2");
    }

    @Override
    public String getDInfo() {
        return getString("mw-dinfo");
    }

    @Override
    public String getFirstSource() {
        return getString("mw-fs");
    }

    @Override
    public String getTidToken() {
        // Tokens come from the RemoteManager's mw params rather than from the store.
        return timeSource.getMwParams().get("mw-tid-token");
    }

    @Override
    public String getTidFPid() {
        return timeSource.getMwParams().get("mw-tid-fpid");
    }

    @Override
    public long getCorrectionTime() {
        return timeSource.getServerTime();
    }

    @Override
    public boolean isTimeCorrected() {
        return timeSource.isEnabled();
    }

    @Override
    public long getTimeOffsetL() {
        return timeSource.getTimeOffset2();
    }
}
