/*
 * Chooses, once per class load, the Platform that supplies the SDK's dispatcher, cookie store,
 * logger, cipher, device info, security and pipelines, and hands it out through getPlatform.
 * createPlatform tries MwpSdkProvider first. If that gives nothing, it instantiates a binder class
 * by name, and it falls back to DefaultPlatform when that class is missing or cannot be created.
 * DefaultPlatform wires three real services: a dispatcher over a global queue, a java.util.logging
 * logger and an in-memory cookie store. Each is held in a static, so all callers share them.
 */
package com.brivazo.mwpsdk;

import com.brivazo.android.dispatchqueue.Queue2;
import com.brivazo.android.dispatchqueue.Queues;
import com.brivazo.android.dispatchqueue.queue.GlobalQueuePriority;
import com.brivazo.mwpsdk.api.IRemoteSwitch;
import com.brivazo.mwpsdk.api.NetStack;
import com.brivazo.mwpsdk.cookie.CookieStore2;
import com.brivazo.mwpsdk.cookie.MemoryCookieStore;
import com.brivazo.mwpsdk.request.NetSender;
import com.brivazo.mwpsdk.security.SecurityHandler;
import com.brivazo.wtpipeline.FlowFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PlatformRegistry {
    /**
     * Built during class initialization, so the choice is fixed for as long as this class stays
     * loaded.
     */
    private static final Platform platform = createPlatform();

    public interface Platform {
        TaskDispatcher getDispatcher();

        CookieStore2 getCookieStore();

        PlatformLogger getLogger();

        Cipher getCipher();

        void attachRemote(RemoteImpl remote);

        NetSender.ExecutorFactory getNetSenderFactory();

        void setDebug(boolean flag);

        HttpDnsProvider getHttpDns();

        DeviceInfo getDeviceInfo();

        IRemoteSwitch getSwitch();

        SecurityHandler getSecurity(String protocolVersion);

        FlowFactory getTaskPipeline();

        FlowFactory buildPipeline(List<NetStack> stacks);
    }

    public interface TaskDispatcher {
        Queue2 getQueue();

        void post(Runnable task);
    }

    public interface DeviceInfo {
        String getDeviceId();

        String getDid2();

        String getFs();

        String getDinfo();

        String getCpsSource();

        String getPv();

        void setAppName(String appName);

        String getDeviceIdWithin(long timeout, TimeUnit unit);
    }

    public interface Cipher {
        byte[] decode(byte[] data, int flags);
    }

    /**
     * Fallback implementation. The cipher, net sender factory, HTTP-DNS provider, device info,
     * switch, security and pipelines all return null here, and attachRemote and setDebug do
     * nothing, so callers must handle null.
     */
    public static class DefaultPlatform implements Platform {

        @Override
        public TaskDispatcher getDispatcher() {
            return DispatchQueueImpl.INSTANCE;
        }

        @Override
        public CookieStore2 getCookieStore() {
            return CookieHolder.store;
        }

        @Override
        public PlatformLogger getLogger() {
            return LoggerImpl.INSTANCE;
        }

        @Override
        public Cipher getCipher() {
            return null;
        }

        @Override
        public void attachRemote(RemoteImpl remote) {
        }

        @Override
        public NetSender.ExecutorFactory getNetSenderFactory() {
            return null;
        }

        @Override
        public void setDebug(boolean flag) {

        }

        @Override
        public HttpDnsProvider getHttpDns() {
            return null;
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            return null;
        }

        @Override
        public IRemoteSwitch getSwitch() {
            return null;
        }

        @Override
        public SecurityHandler getSecurity(String api){
            return null;
        }

        @Override
        public FlowFactory getTaskPipeline(){
            return null;
        }

        @Override
        public FlowFactory buildPipeline(List<NetStack> stacks){
            return null;
        }

        static class DispatchQueueImpl implements TaskDispatcher {
            static final DispatchQueueImpl INSTANCE = new DispatchQueueImpl();

            /**
             * Global queue at default priority, created once and returned by every getQueue call.
             */
            static final Queue2 queue = Queues.globalQueue(GlobalQueuePriority.DEFAULT);

            @Override
            public Queue2 getQueue() {
                return queue;
            }

            @Override
            public void post(Runnable task) {
                // Runs the task synchronously on the calling thread instead of putting it on the
                // queue; a null task is ignored.
                if (task != null) {
                    task.run();
                }
            }
        }

        static class LoggerImpl implements PlatformLogger {
            static final LoggerImpl INSTANCE = new LoggerImpl();

            /**
             * Created once when the class loads and shared by every LoggerImpl call.
             */
            static final Logger logger = createLogger();

            static Logger createLogger() {
                Logger logger = Logger.getLogger("MWP");
                ConsoleHandler handler = new ConsoleHandler();
                logger.addHandler(handler);
                // Parent handlers are switched off so records go only to the console handler added
                // above, and the root logger's handlers do not print them a second time.
                logger.setUseParentHandlers(false);
                return logger;
            }

            @Override
            public boolean isLoggable(Level level) {
                return logger.isLoggable(level);
            }

            @Override
            public void setDebugEnabled(boolean flag) {
                Level level = flag ? Level.ALL : Level.WARNING;
                logger.setLevel(level);
                // Index 0 is the ConsoleHandler added in createLogger. That handler filters by its
                // own level, INFO by default, so lowering only the logger's level would still drop
                // FINE records. With flag true both levels become ALL; with false both become
                // WARNING.
                logger.getHandlers()[0].setLevel(level);
            }

            @Override
            public void setLevel2(Level level) {
                // Both the logger and its console handler take the level, so the handler does not
                // filter out records the logger lets through.
                logger.setLevel(level);
                logger.getHandlers()[0].setLevel(level);
            }

            @Override
            public Level getLevel() {
                return logger.getLevel();
            }

            /**
             * Ignored here; the logger name stays MWP.
             */
            @Override
            public void setTag(String tag) {

            }

            @Override
            public void logThrowable(Level level, String message, Throwable e) {
                logger.log(level, message, e);
            }

            @Override
            public void logFormatted(Level level, String message, Object... args) {
                // The args become the record's parameters, which the console formatter substitutes
                // into {0}-style placeholders in the message.
                logger.log(level, message, args);
            }
        }

        static class CookieHolder {
            /**
             * Static field, so every DefaultPlatform instance returns the same in-memory store.
             */
            static CookieStore2 store = new MemoryCookieStore();
        }
    }

    public static Platform getPlatform() {
        return platform;
    }

    /**
     * Resolution order is: the provider's result if non-null, then the binder class loaded by name
     * through its no-argument constructor, then DefaultPlatform.
     */
    private static Platform createPlatform() {
        Platform instance = MwpSdkProvider.create();
        if (instance != null) {
            return instance;
        }
        try {
            Class<?> clazz = Class.forName("com.brivazo.mwpsdk.support.PlatformBinder");
            instance = (Platform) clazz.newInstance();
            return instance;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            return new DefaultPlatform();
        }
    }

    public interface PlatformLogger {
        boolean isLoggable(Level level);

        void setDebugEnabled(boolean flag);

        void setLevel2(Level level);

        Level getLevel();

        void setTag(String tag);

        void logThrowable(Level level, String message, Throwable e);

        void logFormatted(Level level, String message, Object... args);
    }
}
