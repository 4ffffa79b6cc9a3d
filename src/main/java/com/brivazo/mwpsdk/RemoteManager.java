/*
 * Holds SDK-wide settings in one shared instance, INSTANCE: the environment, a custom host and
 * URL, named business domains, and two string parameter maps. configure sets only the environment,
 * host and URL. The maps are created lazily on first write or read. The server clock offset is
 * kept as a string in preference storage and added to the local clock by getServerTime.
 */
package com.brivazo.mwpsdk;

import com.ixronex.utils.ServerTime;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.RemoteBizDomain;
import com.brivazo.mwpsdk.api.RemoteConfiguration;
import com.brivazo.mwpsdk.api.RemoteEnv;
import com.brivazo.mwpsdk.api.RemoteException;
import com.brivazo.mwpsdk.mstate.PreferenceStore;
import com.brivazo.mwpsdk.util.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Global Environment of mwpSDK.
 * The instance of RemoteManager is a singleton.
 */
public final class RemoteManager {
    /**
     * Starts false, and only setEnabled changes it; configure leaves it untouched.
     */
    private boolean enabled = false;

    private RemoteEnv env;
    private String customHost;
    private String customUrl;
    private Map<String, RemoteBizDomain> bizDomains;
    private Map<String, String> mwParams;
    private Map<String, String> dataParams;

    public static final RemoteManager INSTANCE = new RemoteManager();

    /**
     * Package-private, so code outside this package reaches the shared state only through
     * INSTANCE.
     */
    RemoteManager() {
    }

    /**
     * Overwrites env, customHost and customUrl with the configuration's values, nulls included,
     * while enabled, domains and parameter maps keep their current contents.
     */
    public void configure(RemoteConfiguration configuration) {
        this.env = configuration.env;
        this.customHost = configuration.customHost;
        this.customUrl = configuration.customUrl;
    }


    public long getServerTime() {
        // The offset is in milliseconds and is added to the local clock, e.g. a stored "1500" with
        // a local time of 1000000 gives 1001500.
        return getTimeOffset2() + System.currentTimeMillis();
    }



    public long getTimeOffset2() {
        // The stored value is parsed on every call and never cached in a field, so a new
        // setTimeOffset is seen at once.
        String s = PreferenceStore.getInstance().getTimeOffset();

        if (StringUtil.isNotEmpty(s)) {
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A malformed stored string yields 0 but stays stored, so every later call parses
                // and fails again.
                return 0;
            }
        } else {
            // A missing or empty value is replaced by "0" under "t_offset" through EasyRemote's
            // state store before returning 0.
            EasyRemote.getMState().putString("t_offset", "0");
            return 0;
        }
    }

    public void setTimeOffset(long timeOffset) {
        try {
            EasyRemote.getMState().putString("t_offset", String.valueOf(timeOffset));
            // Integer division truncates toward zero, so 2999 becomes 2 and -1500 becomes -1. Any
            // failure in either call is swallowed, so the string may be stored even when
            // ServerTime was not updated.
            ServerTime.setOffset(timeOffset / 1000L);
        } catch (Throwable e) {
            // ignore
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public RemoteEnv getEnv() {
        return env;
    }

    public void setEnv(RemoteEnv env) {
        this.env = env;
    }

    public String getCustomHost() {
        return customHost;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomHost(String customHost) {
        this.customHost = customHost;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    /**
     * Returns null before any domain was added, for a null name, or for an unknown name.
     */
    public RemoteBizDomain getBizDomain(String bizDomainName) {
        if (bizDomains == null || bizDomainName == null) {
            return null;
        }

        return bizDomains.get(bizDomainName);
    }

    /**
     * Lazily creates the map under the instance lock and returns the live map, so entries put
     * through it are seen by every later caller.
     */
    public synchronized Map<String, String> getMwParams() {
        if (mwParams == null) {
            mwParams = new ConcurrentHashMap<String, String>();
        }

        return mwParams;
    }

    public synchronized void putMwParam(String key, String value) throws RemoteException {
        // An empty key or value is ignored without error. For example, putMwParam("mw-a", "")
        // neither stores nor removes an existing "mw-a".
        if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
            return;
        }

        // "mw-ttid" passes both checks, "mw_ttid" fails this prefix check, and "mw-t_id" fails the
        // underscore check below.
        if (!key.startsWith("mw-")) {
            throw new RemoteException("The key must be start with" + "mw-");
        }

        if (key.contains("_")) {
            throw new RemoteException("The key must be not contains '_' ");
        }

        if (mwParams == null) {
            mwParams = new ConcurrentHashMap<String, String>();
        }

        // A repeated key replaces the earlier value.
        mwParams.put(key, value);
    }

    public Map<String, String> getDataParams() {
        if (dataParams == null) {
            dataParams = new ConcurrentHashMap<String, String>();
        }
        return dataParams;
    }

    public synchronized void putDataParam(String key, String value) throws RemoteException {
        if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
            return;
        }

        // Both reserved names are compared case-sensitively, so "Data" or "RND" is accepted.
        if (key.equals("data")) {
            throw new RemoteException("The key must not equals data");
        }

        if (key.equals("rnd")) {
            throw new RemoteException("The key must not equals rnd");
        }

        if (dataParams == null) {
            dataParams = new ConcurrentHashMap<String, String>();
        }

        dataParams.put(key, value);
    }


    /**
     * Unlike the parameter setters, null arguments throw instead of being ignored. A repeated name
     * replaces the earlier domain.
     */
    public synchronized void addBizDomain(String domainName, RemoteBizDomain bizDomain) {
        if (domainName == null || bizDomain == null) {
            throw new IllegalArgumentException("Add BizDomain error. The key is " + domainName + ", the domain is" + bizDomain);
        }

        if (bizDomains == null) {
            bizDomains = new ConcurrentHashMap<String, RemoteBizDomain>();
        }

        bizDomains.put(domainName, bizDomain);
    }

}
