/*
 * Exposes feature switches read through HoustonStub entries in the "mwpsdk_android_switch" group,
 * each created with a default value. The MWCS and Mars checks can be overridden by a debug forced
 * mode stored in preferences as an int: 1 forces them on, 2 forces them off, and anything else
 * follows the remote value. The mode is cached in a volatile field, and each read posts an
 * asynchronous re-read onto a queue. One lazily created instance is shared through Holder.
 */
package com.brivazo.mwpsdk.callback;

import com.brivazo.android.dispatchqueue.Poster;
import com.brivazo.android.dispatchqueue.Queues;
import com.brivazo.houstonsdk.HoustonStub;
import com.brivazo.mwpsdk.PlatformRegistry;
import com.brivazo.mwpsdk.PlatformRegistry.PlatformLogger;
import com.brivazo.mwpsdk.api.IRemoteSwitch;
import com.brivazo.mwpsdk.domain.IpServiceData;
import com.brivazo.mwpsdk.util.ContextHolder;
import com.brivazo.mwpsdk.util.PreferenceUtil;

public class SwitchConfig implements IRemoteSwitch {
    protected static final PlatformLogger logger = PlatformRegistry.getPlatform().getLogger();

    /**
     * String-typed switches count as on only when the value equals "true" exactly, so "TRUE" or
     * null reads as off; Boolean ones are unboxed with booleanValue().
     */
    private HoustonStub<String> mecSwitch = null;
    private HoustonStub<String> cacheSwitch = null;
    private HoustonStub<Boolean> h2ApiSwitch = null;
    /**
     * 老mgc开关
     */
    @Deprecated
    private HoustonStub<String> socketSwitch = null;

    private HoustonStub<Boolean> mwcsSwitch = null;
    private HoustonStub<Boolean> mwcsFastFailoverSwitch = null;
    private HoustonStub<Boolean> marsSwitch = null;
    private HoustonStub<Boolean> cookieSwitch = null;
    private HoustonStub<Boolean> cookieDiskSwitch = null;
    private HoustonStub<Boolean> newMlsSwitch = null;

    private HoustonStub<IpServiceData> dnsNameResolverTest = null;

    /**
     * Volatile so a value written by the queued re-read, or by setSocketForcedMode on another
     * thread, is seen by every reader.
     */
    private volatile IRemoteSwitch.SocketForcedMode forcedMode;
    /**
     * Queue onto which getSocketForcedMode posts its preference re-reads.
     */
    private Poster queue = Queues.newPoster();

    /**
     * Only Holder calls this. Defaults passed here: MWCS, Mars, H2 API and new MLS off; fast
     * failover, cookie and cookie disk on; the String switches "true".
     */
    private SwitchConfig() {
        mecSwitch = new HoustonStub<String>("mwpsdk_android_switch", "enableMec",
                String.class, "true");
        cacheSwitch = new HoustonStub<String>("mwpsdk_android_switch", "enableCache",
                String.class, "true");
        h2ApiSwitch = new HoustonStub<Boolean>("mwpsdk_android_switch", "enableH2api",
                Boolean.class, false);
        socketSwitch = new HoustonStub<String>("mwpsdk_android_switch", "enableMgc",
                String.class, "true");

        mwcsSwitch = new HoustonStub<Boolean>("mwpsdk_android_switch", "enableMWCS",
                Boolean.class, false);
        mwcsFastFailoverSwitch = new HoustonStub<Boolean>("mwpsdk_android_switch", "enableMWCSFastFailover",
                Boolean.class, true);
        marsSwitch = new HoustonStub<Boolean>("mwpsdk_android_switch", "enableMars",
                Boolean.class, false);
        cookieSwitch = new HoustonStub<Boolean>("mwpsdk_android_switch", "enableCookie",
                Boolean.class, true);
        cookieDiskSwitch = new HoustonStub<Boolean>("mwpsdk_android_switch", "enableCookieDisk",
                Boolean.class, true);

        newMlsSwitch = new HoustonStub<Boolean>("mwpsdk_android_switch", "enableNewMLS",
                Boolean.class, false);

        // Its default is null.
        dnsNameResolverTest = new HoustonStub<IpServiceData>("mwpsdk_android_switch", "dnsNameResolverTest",
                IpServiceData.class, null);
    }

    public static SwitchConfig getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public boolean isGlobalMwcsSwitchOpen() {
        SocketForcedMode socketForcedMode = getSocketForcedMode();
        // In RELEASE the remote value decides. Otherwise the forced mode alone decides, e.g.
        // DEBUG_FORCED_OFF gives false whatever the remote value is.
        if (socketForcedMode == SocketForcedMode.RELEASE) {
            return mwcsSwitch.getEntity().booleanValue();
        } else {
            return socketForcedMode == SocketForcedMode.DEBUG_FORCED_ON;
        }
    }

    @Override
    public boolean isGlobalMarsSwitchOpen() {
        SocketForcedMode socketForcedMode = getSocketForcedMode();
        if (socketForcedMode == SocketForcedMode.RELEASE) {
            return marsSwitch.getEntity().booleanValue();
        } else {
            // Same override rule as the MWCS check, applied to the Mars switch.
            return socketForcedMode == SocketForcedMode.DEBUG_FORCED_ON;
        }
    }

    @Override
    public boolean isGlobalCookieSwitchOpen() {
        return cookieSwitch.getEntity().booleanValue();
    }

    @Override
    public boolean isGlobalCookieDiskSwitchOpen() {
        return cookieDiskSwitch.getEntity().booleanValue();
    }

    public boolean isMwcsFastFailoverOpen() {
        return mwcsFastFailoverSwitch.getEntity().booleanValue();
    }

    @Override
    public boolean isGlobalNewMlsSwitchOpen() {
        return newMlsSwitch.getEntity().booleanValue();
    }

    @Override
    @Deprecated
    public boolean isGlobalH2ApiSwitchOpen() {
        return h2ApiSwitch.getEntity().booleanValue();
    }

    @Override
    public boolean isGlobalCacheSwitchOpen() {
        return "true".equals(cacheSwitch.getEntity());
    }

    @Override
    @Deprecated
    public boolean isGlobalSocketSwitchOpenLC() {
        // Always false; no stub is consulted.
        return false;
    }

    @Override
    @Deprecated
    public boolean isGlobalSocketSwitchOpen() {
        return "true".equals(socketSwitch.getEntity());
    }

    @Override
    public boolean isGlobalMecSwitchOpen() {
        return "true".equals(mecSwitch.getEntity());
    }

    @Override
    public void setSocketForcedMode(SocketForcedMode mode) {
        try {
            // Stores the enum ordinal, and readForcedMode maps 1 and 2 back, so DEBUG_FORCED_ON
            // and DEBUG_FORCED_OFF must keep those ordinals for a round trip. A null mode throws
            // inside the try, is printed, and leaves forcedMode null, so the next read loads
            // preferences again.
            PreferenceUtil.putInt(ContextHolder.getContext(), "debug_forced_open_socket_mode", mode.ordinal());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when the preference write failed, so the in-memory mode can differ from storage
        // until the next queued re-read overwrites it.
        forcedMode = mode;
    }

    /**
     * Returns the value held now, read from preferences on first use. The posted re-read from preferences only
     * affects later calls.
     */
    @Override
    public SocketForcedMode getSocketForcedMode() {
        SocketForcedMode current = forcedMode;
        if (current == null) {
            current = readForcedMode();
            forcedMode = current;
        }
        // A task is posted on every call, not only the first, so each MWCS or Mars check queues
        // one more re-read.
        queue.post(new Runnable() {
            @Override
            public void run() {
                forcedMode = readForcedMode();
            }
        });

        return current;
    }

    private SocketForcedMode readForcedMode() {
        // If the preference read throws, 0 is kept and maps to RELEASE.
        int mode = 0;
        try {
            mode = PreferenceUtil.getIntOrDefault(ContextHolder.getContext(), "debug_forced_open_socket_mode", 0);
        } catch (Throwable e) {

        }
        // Any stored value other than 1 or 2, including the default 0, gives RELEASE.
        if (mode == 1) {
            return SocketForcedMode.DEBUG_FORCED_ON;
        } else if (mode == 2) {
            return SocketForcedMode.DEBUG_FORCED_OFF;
        } else {
            return SocketForcedMode.RELEASE;
        }
    }

    /**
     * Covers only five of the switches, in a fixed order, e.g. "path=<value> | path=<value> | …".
     */
    public String describeSwitches() {
        return describeSwitch(mwcsSwitch) + " | "
                + describeSwitch(mwcsFastFailoverSwitch) + " | "
                + describeSwitch(cacheSwitch) + " | "
                + describeSwitch(cookieSwitch) + " | "
                + describeSwitch(cookieDiskSwitch);
    }

    public String describeSwitch(HoustonStub stub) {
        // A stub without a key prints "null" for its path, and %s prints a null entity as "null".
        return String.format("%s=<%s>", stub.getKey() != null ? stub.getKey().getPath() : "null", stub.getEntity());
    }

    public IpServiceData getDnsNameResolverTest() {
        return dnsNameResolverTest.getEntity();
    }

    /**
     * use lazy holder to make sure the singleton.
     */
    private static class Holder {
        /**
         * The JVM initializes Holder once, on the first getInstance call, so the constructor runs
         * a single time even when first calls are concurrent.
         */
        private static final SwitchConfig INSTANCE = new SwitchConfig();
    }
}
