/*
 * Picks one platform object when the class loads and exposes it through getInstance(). The base
 * class logs through java.util.logging and hands out the fixed EMPTY, STUB and INSTANCE services.
 * AndroidPlatform logs through android.util.Log, and once init(context) runs it creates its secret
 * store, network monitor and push manager, initializes StubRegistry, loads native libraries and
 * starts Mars; before init its service getters return null. ReflectivePlatform loads native
 * libraries by invoking a method found by reflection and otherwise keeps the base behavior.
 */
package com.brivazo.mwcs.library;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brivazo.mwcs.ClientConfig;
import com.brivazo.mwcs.library.push.DataProducer;
import com.brivazo.mwcs.library.push.DefaultDataProducer;
import com.brivazo.mwcs.stub.StubRegistry;
import com.tencent.mars.Mars;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PlatformEnv {

    /**
     * Built during class initialization, so the choice is fixed for the process.
     */
    private static final PlatformEnv INSTANCE = createPlatform();

    /**
     * Only isLoggable reads this; the log methods here log regardless of it.
     */
    private Level level = Level.ALL;

    public static PlatformEnv getInstance() {
        return INSTANCE;
    }

    private static final Logger logger = Logger.getLogger(ClientConfig.class.getName());

    /**
     * Prefers the Android platform, then the reflective one,
     * and falls back to the Android platform.
     */
    private static PlatformEnv createPlatform() {
        // AndroidPlatform.createPlatform returns null off Android or when SDK_INT is 0, and
        // ReflectivePlatform.createPlatform returns null when its binder class cannot be loaded.
        PlatformEnv platform;
        if ((platform = AndroidPlatform.createPlatform()) != null) {
            return platform;
        } else if ((platform = ReflectivePlatform.createPlatform()) != null) {
            return platform;
        } else {
            return AndroidPlatform.newInstance();
        }
    }

    public boolean isLoggable(Level level) {
        return level.intValue() >= this.level.intValue();
    }

    public void log(Level level, String msg) {
        log(level, msg, null);
    }

    public void log(Level level, String msg, Throwable throwable) {
        logger.log(level, msg, throwable);
    }

    public void logFormatted(Level level, String message, Object... parms) {
        // A null message is skipped; otherwise parms are applied with String.format before
        // logging.
        if (message != null)
            logger.log(level, String.format(message, parms));
    }

    public SecretStoreManager getSecretStore() {
        return SecretStoreManager.EMPTY;
    }

    public NetworkMonitor getNetworkMonitor() {
        return NetworkMonitor.STUB;
    }

    public DataProducer getPushManager() {
        return DataProducer.INSTANCE;
    }

    public String getPackageName() {
        return "com.brivazo.mwcs";
    }

    /**
     * Initializes the platform with the given context.
     */
    public void init(Object context) {
    }

    public void loadNativeLibraries() throws IllegalAccessException, InvocationTargetException {

    }

    static class AndroidPlatform extends PlatformEnv {
        private SecretStoreManager secretStore;
        private NetworkMonitor networkMonitor;
        private DataProducer pushManager;

        @Override
        public void init(Object context) {
            super.init(context);
            Context appContext = (Context) context;
            // Each service is created only once, so calling init again keeps the existing
            // instances, although StubRegistry and native setup run again.
            if (secretStore == null) {
                secretStore = new SecretStoreManagerImpl(appContext);
            }
            if (networkMonitor == null) {
                networkMonitor = new NetworkManagerImpl(appContext);
            }
            if (pushManager == null) {
                pushManager = new DefaultDataProducer(appContext);
            }
            StubRegistry.getInstance().init(appContext);
            initNative();
        }

        static PlatformEnv createPlatform() {
            try {
                // Off Android this lookup throws, and the throwable is caught so the method
                // returns null.
                Class.forName("android.os.Build");
                if (Build.VERSION.SDK_INT != 0) {
                    return newInstance();
                }
            } catch (Throwable ignored) {
            }
            return null;
        }

        static AndroidPlatform newInstance() {
            return new AndroidPlatform();
        }

        private void initNative() {
            // Any failure, including a missing native library, is logged, leaving Mars
            // uninitialized.
            try {
                loadNativeLibraries();
                // Prepares a looper for the calling thread if it has none, before Mars.init
                // receives a handler bound to the main looper.
                Looper looper = Looper.myLooper();
                if (looper == null) {
                    Looper.prepare();
                }
                Mars.init(ClientConfig.getContext(), new Handler(Looper.getMainLooper()));
            } catch (Throwable t) {
                log(Level.SEVERE, "Native initialization failed", t);
            }
        }

        @Override
        public void loadNativeLibraries() {
            // Libraries are loaded one by one in this fixed order.
            com.brivazo.security.NativeLoader.loadLibrary("sodium");
            com.brivazo.security.NativeLoader.loadLibrary("stlport_shared");
            com.brivazo.security.NativeLoader.loadLibrary("mwcs_mls");
            com.brivazo.security.NativeLoader.loadLibrary("mwcs_client");
            com.brivazo.security.NativeLoader.loadLibrary("marsxlog");
            com.brivazo.security.NativeLoader.loadLibrary("mars_android_sdk");
        }

        @Override
        public void log(Level level, String msg, Throwable t) {
            int priority = toAndroidPriority(level);
            if (t != null) {
                // The stack trace is appended after a newline so it is split and printed like the
                // rest of the message.
                msg += "\n" + Log.getStackTraceString(t);
            }

            // Split by line, then ensure each line can fit into Log's maximum length.
            for (int i = 0, length = msg.length(); i < length; i++) {
                int newline = msg.indexOf('\n', i);
                newline = newline != -1 ? newline : length;
                do {
                    int end = Math.min(newline, i + 4000);
                    Log.println(priority, "MWCS", msg.substring(i, end));
                    i = end;
                } while (i < newline);
            }
        }

        @Override
        public void logFormatted(Level level, String message, Object... parms) {
            // Formats first and passes no throwable, so the output goes through the line splitting
            // in log.
            log(level, String.format(message, parms), null);
        }

        /**
         * Translates between {@link java.util.logging.Level java.util.logging} levels and {@link
         * Log android.util.Log} priorities.
         */
        static int toAndroidPriority(Level level) {
            // For example SEVERE maps to ERROR, WARNING to WARN, INFO to INFO, and FINE to DEBUG.
            int levelValue = level.intValue();
            if (levelValue >= Level.SEVERE.intValue()) {
                return Log.ERROR;
            }
            if (levelValue >= Level.WARNING.intValue()) {
                return Log.WARN;
            }
            // CONFIG and finer map to DEBUG.
            if (levelValue >= Level.INFO.intValue()) {
                return Log.INFO;
            }
            return Log.DEBUG;
        }

        @Override
        public SecretStoreManager getSecretStore() {
            // Null until init(context) has run; the same holds for the other service getters.
            return secretStore;
        }

        @Override
        public NetworkMonitor getNetworkMonitor() {
            return networkMonitor;
        }

        @Override
        public String getPackageName() {
            // Reads the package name from ClientConfig's context, which must be set before this is
            // called.
            return ClientConfig.getContext().getPackageName();
        }

        @Override
        public DataProducer getPushManager() {
            return pushManager;
        }

    }

    static class ReflectivePlatform extends PlatformEnv {
        private final Object target;
        private final Method loadLibraryMethod;

        public ReflectivePlatform(Object target, Method loadLibraryMethod) {
            this.target = target;
            this.loadLibraryMethod = loadLibraryMethod;
        }

        static PlatformEnv createPlatform() {
            try {
                // Instantiates the class with its no-argument constructor and looks up its
                // declared no-argument loadLibrary; any failure is printed and gives null.
                Class<?> clazz = Class.forName("com.brivazo.mwcs.internal.PlatformBinder");
                Object binder = clazz.newInstance();
                Method method = clazz.getDeclaredMethod("loadLibrary");
                return new ReflectivePlatform(binder, method);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return null;
        }

        @Override
        public void loadNativeLibraries() throws IllegalAccessException, InvocationTargetException {
            // Invokes loadLibrary on the binder instance; exceptions thrown inside that call
            // surface as InvocationTargetException.
            loadLibraryMethod.invoke(target);
        }
    }
}
