/*
 * Every static method except setRemoteFactory goes through remote(), which makes the shared
 * IRemote from the factory the first time one is needed. So setRemoteFactory must be called before
 * anything else. Setting a different factory after the remote exists has no effect on it. Call
 * builders from getRemote and getDSL are requested with a null key.
 */
package com.brivazo.mwpsdk.api;

import java.util.logging.Level;

/**
 * Static facade of the MWP client. The remote itself comes from the factory set with
 * setRemoteFactory, and is created once, on first use.
 */
public final class EasyRemote {

    /**
     * Written under the class lock by setRemoteFactory and read inside the same lock in remote(),
     * so a factory set on one thread is seen by the creating thread.
     */
    private static RemoteFactory factory;
    /**
     * volatile so the unlocked first check in remote() sees a fully built instance, never a partly
     * constructed one.
     */
    private static volatile IRemote remote;

    private EasyRemote() {
    }

    public interface RemoteFactory {
        IRemote create();
    }

    /**
     * What the facade forwards to; RemoteImpl implements it.
     */
    public interface IRemote {
        void init(RemoteConfiguration configuration);

        IRemoteBuild getRemoteBuild(String domainKey);

        IDslBuild getDSLBuild(String key);

        void switchNetStack(NetStack stack);

        void shutdown();

        void switchEnvMode(RemoteEnv env);

        void addBizDomain(String key, RemoteBizDomain bizDomain);

        void registerLoginInfo(String userId, String session);

        void setCustomHost(String host);

        void setCustomUrl(String url);

        void addCustomHeader(String key, String value) throws RemoteException;

        void addCustomQuery(String key, String value) throws RemoteException;

        IRemoteSwitch getSwitch();

        RemoteEnv getEnv();

        MState.AbsMState getMState();

        MCommand getMCommand();

        void setLoggerLevel(RemoteLogLevel level);

        void setLoggerLevel(Level level);

        boolean isLogEnable();

        void setApiMockCallback(IRemoteApiMockCallback mockCallback);

        void setConfigCenter(RemoteConfigCenter configCenter);

        Schedulers.ISchedulers schedulers();
    }

    public static synchronized void setRemoteFactory(RemoteFactory remoteFactory) {
        factory = remoteFactory;
    }

    /**
     * Double-checked locking. The outer check skips the lock once the remote exists; the inner
     * check stops two threads that both saw null from each creating a remote. A missing factory
     * throws IllegalStateException and leaves remote null, so a call after setRemoteFactory can
     * still succeed.
     */
    private static IRemote remote() {
        if (remote == null) {
            synchronized (EasyRemote.class) {
                if (remote == null) {
                    if (factory == null) {
                        throw new IllegalStateException("EasyRemote.setRemoteFactory was not called");
                    }
                    remote = factory.create();
                }
            }
        }
        return remote;
    }

    public static void init(RemoteConfiguration configuration) {
        remote().init(configuration);
    }

    /**
     * A new builder for every call.
     */
    public static IRemoteBuild getRemote() {
        // Passes null as the domain key, as getDSL does.
        return remote().getRemoteBuild(null);
    }

    public static IDslBuild getDSL() {
        return remote().getDSLBuild(null);
    }

    public static RemoteEnv getEnv() {
        return remote().getEnv();
    }

    public static MState.AbsMState getMState() {
        return remote().getMState();
    }

    public static IRemoteSwitch getSwitch() {
        return remote().getSwitch();
    }

    public static MCommand getMCommand() {
        return remote().getMCommand();
    }

    public static void setRemoteConfigCenter(RemoteConfigCenter configCenter) {
        remote().setConfigCenter(configCenter);
    }
}
