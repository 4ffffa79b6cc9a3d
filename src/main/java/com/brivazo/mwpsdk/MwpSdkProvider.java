/*
 * Android implementation of the platform hooks the SDK queries through PlatformRegistry: thread
 * dispatch, logging, per-protocol security handlers, device info, Base64 decoding, HTTP sending,
 * HTTP DNS, switches, pipelines and cookies. create returns an instance only when running on
 * Android, and attachRemote then starts the pipeline bootstrapper once. Most hooks return
 * process-wide singletons held in nested classes. The cookie store is chosen lazily from a switch
 * on first request and kept for the provider's life.
 */
package com.brivazo.mwpsdk;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.ixronex.utils.RequestParams;
import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.android.dispatchqueue.Queues;
import com.brivazo.android.dispatchqueue.queue.GlobalQueuePriority;
import com.brivazo.mwpsdk.api.IRemoteSwitch;
import com.brivazo.mwpsdk.api.NetStack;
import com.brivazo.mwpsdk.bootstrap.PipelineBootstrapper;
import com.brivazo.mwpsdk.callback.SwitchConfig;
import com.brivazo.mwpsdk.cookie.CookieStore2;
import com.brivazo.mwpsdk.cookie.DiskCookieStore;
import com.brivazo.mwpsdk.cookie.MemoryCookieStore;
import com.brivazo.mwpsdk.domain.SafeMode;
import com.brivazo.mwpsdk.mstate.NetworkManager;
import com.brivazo.mwpsdk.mstate.PreferenceStore;
import com.brivazo.mwpsdk.request.NetSender;
import com.brivazo.mwpsdk.net.OkHttpFactory;
import com.brivazo.mwpsdk.pipeline.DefaultPipeline;
import com.brivazo.mwpsdk.pipeline.MarsPipeline;
import com.brivazo.mwpsdk.pipeline.PipelineFactory;
import com.brivazo.mwpsdk.security.BasicSecurityHandler;
import com.brivazo.mwpsdk.security.SecurityHandler;
import com.brivazo.mwpsdk.security.SecurityHandlerV14;
import com.brivazo.mwpsdk.statistics.Statistics;
import com.brivazo.mwpsdk.util.AppVersion;
import com.brivazo.mwpsdk.util.ContextHolder;
import com.brivazo.mwpsdk.util.DeviceInfo;
import com.brivazo.mwpsdk.util.PreferenceUtil;
import com.brivazo.wtpipeline.FlowFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

final class MwpSdkProvider implements PlatformRegistry.Platform {
    private PipelineBootstrapper lifecycle;
    private volatile CookieStore2 cookieStore;
    private boolean initialized = false;
    /**
     * Guards attachRemote so the bootstrapper is created and started at most once, even with
     * concurrent callers.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    private MwpSdkProvider() {
    }

    static PlatformRegistry.Platform create() {
        try {
            // On a plain JVM the class lookup throws and create returns null; on Android, an
            // SDK_INT of zero also yields null.
            Class.forName("android.os.Build");
            if (Build.VERSION.SDK_INT != 0) {
                return new MwpSdkProvider();
            }
        } catch (ClassNotFoundException ignored) {
        }
        return null;
    }

    @Override
    public void attachRemote(RemoteImpl manager) {
        // 确保只启动一次
        if (!started.compareAndSet(false, true)) {
            return;
        }

        lifecycle = new PipelineBootstrapper(manager.getTracer());
        lifecycle.start();
    }

    @Override
    public void setDebug(boolean debug) {
        // Before attachRemote there is no bootstrapper, so debug changes are ignored until then.
        if (lifecycle != null) {
            lifecycle.onDebugChanged();
        }
    }

    @Override
    public PlatformRegistry.TaskDispatcher getDispatcher() {
        return ThreadQueueProvider.INSTANCE;
    }

    @Override
    public PlatformRegistry.PlatformLogger getLogger() {
        return LogHandler.INSTANCE;
    }

    @Override
    public SecurityHandler getSecurity(String protocolVersion) {
        return SecurityRegistry.INSTANCE.getHandler(protocolVersion);
    }

    @Override
    public PlatformRegistry.DeviceInfo getDeviceInfo() {
        return DeviceInfoImpl.INSTANCE;
    }

    @Override
    public PlatformRegistry.Cipher getCipher() {
        return Base64Codec.INSTANCE;
    }

    @Override
    public NetSender.ExecutorFactory getNetSenderFactory() {
        return OkHttpFactory.INSTANCE;
    }

    @Override
    public HttpDnsProvider getHttpDns() {
        return HttpDnsProvider.DEFAULT;
    }

    @Override
    public IRemoteSwitch getSwitch() {
        return SwitchConfig.getInstance();
    }

    @Override
    public FlowFactory getTaskPipeline() {
        return PipelineFactory.create();
    }

    @Override
    public FlowFactory buildPipeline(List<NetStack> stacks) {
        IRemoteSwitch switchImp = getSwitch();
        // The global switch is read on every call, so each new pipeline follows its current value.
        if (switchImp.isGlobalMarsSwitchOpen()) {
            return MarsPipeline.create();
        } else {
            return DefaultPipeline.create();
        }
    }

    @Override
    public CookieStore2 getCookieStore() {
        // The store kind is decided once, under the lock, from the disk-cookie switch at first
        // use; later switch changes do not swap it.
        synchronized (this) {
            if (cookieStore == null) {
                boolean enable = getSwitch().isGlobalCookieDiskSwitchOpen();
                if (enable) {
                    cookieStore = DiskCookieHolder.INSTANCE;
                } else {
                    cookieStore = MemoryCookieHolder.INSTANCE;
                }
            }
        }
        return cookieStore;
    }

    private static class ThreadQueueProvider implements PlatformRegistry.TaskDispatcher {
        static final ThreadQueueProvider INSTANCE = new ThreadQueueProvider();
        /**
         * A high-priority global queue exposed to callers; post does not use it and targets the
         * main queue instead.
         */
        static final Queue2 queue = Queues.globalQueue(GlobalQueuePriority.HIGH);

        @Override
        public Queue2 getQueue() {
            return queue;
        }

        @Override
        public void post(Runnable runnable) {
            if (runnable != null) {
                // On the main queue the runnable runs inline, so it completes before post returns;
                // otherwise it is queued asynchronously. Null runnables are dropped.
                if (Queues.isOnMainQueue()) {
                    runnable.run();
                } else {
                    Queues.mainQueue().async(runnable);
                }
            }
        }
    }

    private static class LogHandler implements PlatformRegistry.PlatformLogger {
        static final LogHandler INSTANCE = new LogHandler();
        /**
         * Defaults to WARNING, so only WARNING and SEVERE pass isLoggable until debug is enabled
         * or the level is set.
         */
        Level level = Level.WARNING;

        @Override
        public boolean isLoggable(Level level) {
            // Compares java.util.logging numeric levels: FINE is 500 against WARNING's 900, so
            // FINE is rejected by default, while ALL uses the lowest int value and accepts
            // everything.
            return level.intValue() >= this.level.intValue();
        }

        @Override
        public void setDebugEnabled(boolean debug) {
            level = debug ? Level.ALL : Level.WARNING;
        }

        @Override
        public void setLevel2(Level level) {
            this.level = level;
        }

        @Override
        public Level getLevel() {
            return level;
        }

        @Override
        public void logThrowable(Level level, String msg, Throwable t) {
            int androidPriority = toAndroidPriority(level);
            if (t != null) {
                msg += '\n' + Log.getStackTraceString(t);
            }

            // Split by line, log each line individually.
            int lineBreak;
            // Android log entries are limited in length, so each line is printed separately and
            // long lines are cut into chunks of LOGGER_ENTRY_MAX_LEN; for example, a 9000-char
            // line prints as 4000, 4000 and 1000 chars. An empty line between two line feeds
            // prints as an empty entry.
            int pos = 0;
            int msgLength = msg.length();
            while (pos < msgLength) {
                lineBreak = msg.indexOf('\n', pos);
                if (lineBreak == -1) {
                    lineBreak = msgLength;
                }
                do {
                    int nextMax = Math.min(pos + LOGGER_ENTRY_MAX_LEN, lineBreak);
                    String subMsg = msg.substring(pos, nextMax);
                    Log.println(androidPriority, "MWP", subMsg);
                    pos = nextMax;
                } while (pos < lineBreak);
                // After the inner loop pos equals lineBreak, which sits on the line feed or at the
                // end, so skipping one char moves to the next line or past the end.
                pos++; // lineBreak points on LF, lets skip it
            }

        }

        @Override
        public void logFormatted(Level level, String format, Object... objects) {
            // Neither logging method checks the level; callers test isLoggable first, as
            // DslCallImpl does.
            logThrowable(level, String.format(format, objects), null);
        }

        static int toAndroidPriority(Level level) {
            // Maps java.util.logging levels to Android priorities by threshold: SEVERE to ERROR,
            // WARNING to WARN, INFO to INFO, and CONFIG, FINE and below to DEBUG.
            int priority = level.intValue();
            if (priority >= Level.SEVERE.intValue()) {
                return Log.ERROR;
            } else if (priority >= Level.WARNING.intValue()) {
                return Log.WARN;
            } else if (priority >= Level.INFO.intValue()) {
                return Log.INFO;
            } else{
                return Log.DEBUG;
            }
        }

        @Override
        public void setTag(String tag) {
        }

        private static final int LOGGER_ENTRY_MAX_LEN = 4 * 1000;
    }

    private static class SecurityRegistry implements SecurityHandler.Registry {
        static final SecurityHandler.Registry INSTANCE = new SecurityRegistry();
        /**
         * Filled once in the static block and only read afterwards; the 1.4 handler wraps the same
         * basic handler instance used for 1.2.
         */
        static final Map<String, SecurityHandler> securityHandlers = new HashMap<String, SecurityHandler>();

        static {
            BasicSecurityHandler basic = new BasicSecurityHandler();
            SecurityHandlerV14 v14 = new SecurityHandlerV14(basic);
            securityHandlers.put("1.2", basic);
            securityHandlers.put("1.4", v14);
        }

        @Override
        public SecurityHandler getHandler(String protocolVersion) {
            // Unknown versions and null both yield null, so callers get no handler for them.
            return protocolVersion != null ? securityHandlers.get(protocolVersion) : null;
        }
    }

    private static class DeviceInfoImpl implements PlatformRegistry.DeviceInfo {
        public static DeviceInfoImpl INSTANCE = new DeviceInfoImpl();

        /**
         * App name passed to RequestParams.getInstance; null until setAppName runs.
         */
        private String config;

        private Map<String, String> getParams() {
            return RequestParams.getInstance(config).getParams();
        }

        @Override
        public String getDeviceId() {
            return getParams().get("_did");
        }

        @Override
        public String getDeviceIdWithin(long timeout, TimeUnit unit) {
            return RequestParams.getInstance(config).loadDeviceIdWithTimeout(timeout, unit);
        }

        @Override
        public String getDid2() {
            return getParams().get("_did2");
        }

        @Override
        public String getFs() {
            return getParams().get("_fs");
        }

        @Override
        public String getDinfo() {
            return DeviceInfo.getDeviceTag(getParams().get("_swidth"));
        }

        @Override
        public String getCpsSource() {
            return getParams().get("_cpsSource");
        }

        @Override
        public String getPv() {
            // Always reports protocol version 1.2, which matches the basic handler key in
            // SecurityRegistry.
            return "1.2";
        }

        @Override
        public void setAppName(String appName) {
            config = appName;
            // Network manager setup failures are swallowed so the version bookkeeping below still
            // runs.
            try {
                NetworkManager.init();
            } catch (Throwable e) {
            }

            // 保存appv code
            PreferenceStore.getInstance().putString("app_version_code",
                    String.valueOf(AppVersion.getVersionCode()));
            checkAppVersion();
        }

        // 版本号升高时重置安全模式并记录新版本号
        private static void checkAppVersion() {
            try {
                Statistics.nowMillis();
                int local_app_version_code = AppVersion.getVersionCode();
                int store_app_version_code = PreferenceUtil.getInt2(ContextHolder.getContext(), "app_version_code");
                // Only an increase counts: stored 41 and installed 42 resets safe mode and stores
                // 42, while an equal or lower installed version changes nothing.
                if (local_app_version_code > store_app_version_code) {
                    SafeMode.instance().reset();
                    PreferenceUtil.putInt(ContextHolder.getContext(), "app_version_code", local_app_version_code);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private static class Base64Codec implements PlatformRegistry.Cipher {
        static final Base64Codec INSTANCE = new Base64Codec();

        @Override
        public byte[] decode(byte[] src, int androidFlags) {
            // Decodes with Android's Base64, passing the caller's flags through unchanged.
            return Base64.decode(src, androidFlags);
        }
    }

    /**
     * Holder classes defer creating each cookie store until its INSTANCE is first read, so the
     * disk store is built only if getCookieStore picks it.
     */
    private static final class MemoryCookieHolder {
        static final CookieStore2 INSTANCE = new MemoryCookieStore();
    }

    private static final class DiskCookieHolder {
        static final CookieStore2 INSTANCE = new DiskCookieStore(ContextHolder.getContext());
    }

}
