package com.ixronex.utils;

/**
 * Whether the app's debug features (such as the AppMate command receiver) are on at run time:
 * they are in a debuggable build.
 */
public class RuntimeConfig {

    private static final RuntimeConfig instance = new RuntimeConfig();

    public static RuntimeConfig getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return MGInfo.isDebugBuild();
    }
}
