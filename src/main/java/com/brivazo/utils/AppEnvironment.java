/*
 * Singleton that answers app-environment queries by delegating to a static EnvInfo provider set
 * through setProvider. Without a provider, every getter returns "" or null instead of failing.
 * setProvider should be called before the first getInstance, because the version name is read from
 * the package manager only once, in the constructor.
 */
package com.brivazo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.brivazo.tracking.EnvInfo;
import com.brivazo.user.manager.UserManager;

import java.util.Map;

/**
 * 应用的环境数据，委托给设置的 provider 提供
 */
public class AppEnvironment implements EnvInfo {


    private static AppEnvironment instance;

    public static AppEnvironment getInstance() {
        if (instance == null) {
            synchronized (AppEnvironment.class) {
                if (instance == null) {
                    instance = new AppEnvironment();
                }
            }
        }

        return instance;
    }

    /**
     * Static and shared by the single instance. Replacing it changes what every later getter
     * returns, but not versionName.
     */
    private static EnvInfo appProvider;

    public static void setProvider(EnvInfo provider) {
        appProvider = provider;
    }

    private String versionName = "unknow";

    /**
     * With no provider yet, versionName keeps "unknow". A blank name or a failed package lookup
     * also leaves "unknow".
     */
    private AppEnvironment() {
        if (appProvider == null) {
            return;
        }
        Context context = appProvider.getContext();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (!TextUtils.isEmpty(pi.versionName)) {
                versionName = pi.versionName;
            } else {
                versionName = "unknow";
            }
        } catch (Exception e) {
            versionName = "unknow";
        }
    }

    @Override
    public Context getContext() {
        if (appProvider == null) {
            return null;
        }
        // Returns the application context rather than the provider's context itself.
        return appProvider.getContext().getApplicationContext();
    }

    @Override
    public String getChannel() {
        if (appProvider == null) {
            return "";
        }
        return appProvider.getChannel();
    }

    @Override
    public String getVersion() {
        if (appProvider == null) {
            return "";
        }
        return appProvider.getVersion();
    }

    @Override
    public String getDeviceId() {
        if (appProvider == null) {
            return "";
        }
        return appProvider.getDeviceId();
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * The signed-in user's id, or "" without a provider or a user.
     */
    public String getUid() {
        if (appProvider == null) {
            return "";
        }
        // Looks up the user through UserManager, using the application context from getContext.
        return UserManager.getInstance(getContext()).getUid();
    }

    @Override
    public Map<String, Object> getExtras() {
        if (appProvider == null) {
            return null;
        }
        return appProvider.getExtras();
    }
}
