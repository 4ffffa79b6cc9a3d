/*
 * Serves as the SDK's single entry point. It creates request builders and DSL builders, and routes
 * configuration, environment, login, logging and command calls to the shared RemoteManager, the
 * selected platform and other singletons. init stores the configuration and then runs setup in
 * order: bind the application context, configure the manager, attach this instance to the
 * platform, apply the log switch, and write client header values into PreferenceStore. The mock
 * callback and config center are only held here, for other code to read through their getters.
 */
package com.brivazo.mwpsdk;

import com.brivazo.mwpsdk.PlatformRegistry.DeviceInfo;
import com.brivazo.mwpsdk.PlatformRegistry.Platform;
import com.brivazo.mwpsdk.PlatformRegistry.PlatformLogger;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IDslBuild;
import com.brivazo.mwpsdk.api.IRemoteApiMockCallback;
import com.brivazo.mwpsdk.api.IRemoteBuild;
import com.brivazo.mwpsdk.api.IRemoteSwitch;
import com.brivazo.mwpsdk.api.MCommand;
import com.brivazo.mwpsdk.api.MState;
import com.brivazo.mwpsdk.api.NetStack;
import com.brivazo.mwpsdk.api.RemoteBizDomain;
import com.brivazo.mwpsdk.api.RemoteConfigCenter;
import com.brivazo.mwpsdk.api.RemoteConfiguration;
import com.brivazo.mwpsdk.api.RemoteEnv;
import com.brivazo.mwpsdk.api.RemoteException;
import com.brivazo.mwpsdk.api.RemoteLogLevel;
import com.brivazo.mwpsdk.api.RemoteLogin;
import com.brivazo.mwpsdk.api.Schedulers;
import com.brivazo.mwpsdk.login.LoginImpl;
import com.brivazo.mwpsdk.polling.PollScheduler;
import com.brivazo.mwpsdk.mstate.PreferenceStore;
import com.brivazo.mwpsdk.mstate.store.DefaultStateStorage;
import com.brivazo.mwpsdk.request.ClientFactory;
import com.brivazo.mwpsdk.scheduler.SchedulersImpl;
import com.brivazo.mwpsdk.trace.Tracer;
import com.brivazo.mwpsdk.util.ContextHolder;

import java.util.logging.Level;

public final class RemoteImpl implements EasyRemote.IRemote {
    /**
     * Holder-class idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class InstanceHolder {
        private static RemoteImpl INSTANCE = new RemoteImpl();
    }

    public static RemoteImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CommandInterface command = CommandDispatcher.INSTANCE;

    private RemoteConfiguration configuration;

    private RemoteManager configManager = RemoteManager.INSTANCE;

    /**
     * State store with a fixed name and default storage, bound to the same config manager that
     * requests use.
     */
    private MWPState state = new MWPState("m_state_default", new DefaultStateStorage(), configManager);

    private Tracer tracer;

    private final PollScheduler pollScheduler = new PollScheduler();

    @Override
    public MCommand getMCommand() {
        return getCommand();
    }

    public interface CommandInterface extends MCommand, MCommand.MCommandListener {
    }

    private RemoteImpl() {
        // Creating the singleton installs LoginImpl as the global login handler before anything
        // else is set.
        RemoteLogin.setRemoteLogin(new LoginImpl());
        tracer = Tracer.INSTANCE;
    }

    @Override
    public IRemoteBuild getRemoteBuild(String domainKey) {
        // Each call returns a new builder bound to this instance and the given domain key.
        return new RemoteBuildImpl(domainKey, this);
    }

    @Override
    public IDslBuild getDSLBuild(String key) {
        return new DslBuilderImpl(key, this);
    }

    @Override
    public synchronized void init(RemoteConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("configuration is null");
        }
        this.configuration = configuration;
        setUp(configuration);
    }

    @Override
    public void switchNetStack(NetStack stack) {
    }

    @Override
    public void shutdown() {
        Platform platform = PlatformRegistry.getPlatform();
        platform.setDebug(true);
    }

    private void setUp(RemoteConfiguration configuration) {
        // The application context is set first, ahead of manager configuration and platform
        // attachment.
        ContextHolder.setContext(configuration.context);
        configManager.configure(configuration);
        PlatformRegistry.getPlatform().attachRemote(this);
        applyWriteLogs(configuration.writeLogs);
        storeStateHeaders(configuration);
    }

    private void storeStateHeaders(RemoteConfiguration rmtConfig) {
        Platform platform = PlatformRegistry.getPlatform();
        // Device fields are skipped when getDeviceInfo returns null. DefaultPlatform returns null
        // here.
        DeviceInfo deviceInfo = platform.getDeviceInfo();
        if (deviceInfo != null) {
            deviceInfo.setAppName(rmtConfig.appName);
            PreferenceStore.getInstance().putString("mw-did", deviceInfo.getDeviceId());
            PreferenceStore.getInstance().putString("mw-did2", deviceInfo.getDid2());
            PreferenceStore.getInstance().putString("mw-fs", deviceInfo.getFs());
            PreferenceStore.getInstance().putString("mw-dinfo", deviceInfo.getDinfo());
            PreferenceStore.getInstance().putString("mw-cpssource", deviceInfo.getCpsSource());
        }

        // These values are written whether or not device info exists; configuration fields are
        // passed to putString exactly as they are.
        PreferenceStore.getInstance().putString("mw-ttid", rmtConfig.ttid);
        PreferenceStore.getInstance().putString("User-Agent", rmtConfig.userAgent);
        PreferenceStore.getInstance().putString("mw-appkey", rmtConfig.appKey);
        PreferenceStore.getInstance().putString("mw-secret", rmtConfig.appSecret);
        if (deviceInfo != null) {
            PreferenceStore.getInstance().putString("mw-pv", deviceInfo.getPv());
        }
        // Language is fixed to zh_CN and the time offset to 0 regardless of configuration.
        PreferenceStore.getInstance().putString("mw-lang", "zh_CN");
        PreferenceStore.getInstance().putString("t_offset", "0");
    }

    private void applyWriteLogs(boolean option) {
        Platform platform = PlatformRegistry.getPlatform();
        PlatformLogger logger = platform.getLogger();
        logger.setTag("MWP");
        // With the default logger, true opens logging to ALL and false limits it to WARNING.
        logger.setDebugEnabled(option);
    }

    @Override
    public void switchEnvMode(RemoteEnv env) {
        // The environment is set both in the manager, whose host resolveHost falls back to for
        // request URLs, and in ClientFactory.
        this.configManager.setEnv(env);
        ClientFactory.setEnvironment(env);
    }

    @Override
    public void addBizDomain(String key, RemoteBizDomain bizDomain) {
        this.configManager.addBizDomain(key, bizDomain);
    }

    @Override
    public void registerLoginInfo(String userId, String session) {
        // Wraps the ids in a LoginInfo and reports it as a successful login to the current login
        // handler.
        RemoteLogin.get().onLoginSuccess(new RemoteLogin.LoginInfo(userId, session));
    }

    @Override
    public void setCustomHost(String host) {
        this.configManager.setCustomHost(host);
    }

    @Override
    public void setCustomUrl(String url) {
        this.configManager.setCustomUrl(url);
    }

    @Override
    public void addCustomHeader(String key, String value) throws RemoteException {
        // Custom headers are stored as mw params in the config manager, while custom queries below
        // are stored as data params.
        this.configManager.putMwParam(key, value);
    }

    @Override
    public void addCustomQuery(String key, String value) throws RemoteException {
        this.configManager.putDataParam(key, value);
    }

    @Override
    public IRemoteSwitch getSwitch() {
        // May return null, since DefaultPlatform provides no switch.
        return PlatformRegistry.getPlatform().getSwitch();
    }

    @Override
    public RemoteEnv getEnv() {
        return this.configManager.getEnv();
    }

    @Override
    public MState.AbsMState getMState() {
        return state;
    }

    public CommandInterface getCommand() {
        return command;
    }

    @Override
    public void setLoggerLevel(RemoteLogLevel level) {
        // WARN maps to WARNING, INFO to INFO and DEBUG to FINE; null or any other value stays at
        // INFO.
        Level logLevel = Level.INFO;
        if (level == RemoteLogLevel.WARN) {
            logLevel = Level.WARNING;
        } else if (level == RemoteLogLevel.INFO) {
            logLevel = Level.INFO;
        } else if (level == RemoteLogLevel.DEBUG) {
            logLevel = Level.FINE;
        }
        PlatformRegistry.getPlatform().getLogger().setLevel2(logLevel);
    }

    @Override
    public void setLoggerLevel(Level level) {
        PlatformRegistry.getPlatform().getLogger().setLevel2(level);
    }

    @Override
    public boolean isLogEnable() {
        // True when the level is below WARNING. For example, INFO (800) is below WARNING (900), so
        // logging counts as enabled, while WARNING or higher counts as disabled.
        return PlatformRegistry.getPlatform().getLogger().getLevel().intValue() < Level.WARNING.intValue();
    }

    private IRemoteApiMockCallback mockCallback;

    @Override
    public void setApiMockCallback(IRemoteApiMockCallback mockCallback) {
        this.mockCallback = mockCallback;
    }


    private RemoteConfigCenter configCenter;

    @Override
    public void setConfigCenter(RemoteConfigCenter configCenter) {
        this.configCenter = configCenter;
    }

    public RemoteConfigCenter getConfigCenter() {
        return configCenter;
    }

    @Override
    public Schedulers.ISchedulers schedulers() {
        return SchedulersImpl.INSTANCE;
    }

    public RemoteConfiguration getConfiguration() {
        return configuration;
    }

    public RemoteManager getConfigManager() {
        return configManager;
    }

    public PollScheduler getScheduler() {
        return pollScheduler;
    }

    public Tracer getTracer() {
        return tracer;
    }

    public IRemoteApiMockCallback getMockCallback() {
        return mockCallback;
    }
}
