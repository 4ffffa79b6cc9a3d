/*
 * Loads the native v8core library once and keeps one shared JS thread and one pre-built idle
 * CoreContext ready to hand out. getIdleContext first runs initialize, then returns the waiting
 * context and builds its replacement, on the shared thread or on a newly started one. If the
 * library failed to load, initialization is skipped and getIdleContext throws.
 */
package com.brivazo.xcore.ui;

import android.app.Application;

import com.brivazo.jscore.core.Analysis;
import com.brivazo.jscore.core.JSThread;
import com.brivazo.security.LibraryLoader;
import com.brivazo.xcore.stats.StatsFacade;

public class CoreContextManager {
    private static boolean mInited;
    private static JSThread mThread;
    private static CoreContext mIdleContext;
    private static Application mApp;
    private static CoreInitConfig sInitConfig;
    public static boolean sIsV8CoreLibReady = false;

    static {
        try {
            LibraryLoader.loadLibrary("v8core");
            initIDs();
            sIsV8CoreLibReady = true;
        }catch (Throwable t) {
            sIsV8CoreLibReady = false;
        }
    }

    public synchronized static void initialize(Application app){
        sInitConfig = new CoreInitConfig() {};
        initialize(app, sInitConfig);
    }

    public synchronized static void initialize(Application app, CoreInitConfig config){
        if(config == null){
            initialize(app);
        }
        // Repeat calls do nothing. With a null config, the default-config overload has already run
        // and set mInited, so this check returns.
        if(mInited || !sIsV8CoreLibReady){
            return;
        }
        if(StatsFacade.isEnabled()){
            StatsFacade.startV8Memory();
            StatsFacade.startV8InitTimer();
        }
        sInitConfig = config;
        Analysis.analyseNodes(sInitConfig.getModules());
        mApp = app;
        mThread = new JSThread(false);
        mThread.start();
        createCoreContext(app, mThread);
        mInited = true;
    }

    public synchronized static CoreContext getIdleContext(Application app, boolean isMainThread) {
        initialize(app, sInitConfig);
        if(!sIsV8CoreLibReady){
            throw new RuntimeException("v8core so is not loaded !");
        }
        if(mIdleContext == null){
            throw new RuntimeException("context create was tripped up !");
        }
        CoreContext idleContext = mIdleContext;
        // The returned context keeps its own thread; only the replacement's thread is chosen here.
        if(isMainThread) {
            createCoreContext(mApp, mThread);
        }else{
            JSThread newThread = new JSThread(false);
            newThread.start();
            createCoreContext(mApp, newThread);
        }
        return idleContext;
    }

    private static void createCoreContext(Application app, JSThread thread){
        try {
            // A failing constructor leaves mIdleContext null, and the next getIdleContext turns
            // that into an exception.
            mIdleContext = new CoreContext(app, thread, sInitConfig);
        }catch (Throwable t) {
            mIdleContext = null;
        }
    }

    private static native void initIDs();
}
