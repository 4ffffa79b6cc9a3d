/*
 * Starts the app's shared services in a fixed order from one static initialize call: permissions,
 * caches, the EasyRemote call layer, the MGACRA and MGJComManager modules, a login session,
 * XCoreAppController and HDPBundle. The remote layer is configured from a stored environment
 * choice, the channel and the version. Every response passes through ErrorMessageInterceptor,
 * which fills in user-facing messages for failed calls. The two public static fields are read only
 * inside initialize, so they must be set before it runs.
 */
package com.selbevio.app;

import android.app.Application;
import android.text.TextUtils;

import com.ixronex.utils.ApkChannel;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGInfo;
import com.ixronex.utils.MGPreferenceManager;
import com.brivazo.android.easycache.CacheManager;
import com.brivazo.android.easycache.store.CacheStore;
import com.brivazo.commanager.MGJComManager;
import com.brivazo.hdp.bundle.HDPBundle;
import com.brivazo.hdp.bundle.callback.DefaultBundleConfigFetcher;
import com.brivazo.mgacra.MGACRA;
import com.brivazo.mgpermission.PermissionManager;
import com.brivazo.mwpsdk.RemoteImpl;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.IRemoteSwitch;
import com.brivazo.mwpsdk.api.Interceptor;
import com.brivazo.mwpsdk.api.RemoteConfiguration;
import com.brivazo.mwpsdk.api.RemoteEnv;
import com.brivazo.mwpsdk.api.RemoteLogin;
import com.brivazo.mwpsdk.api.RemoteUtils;
import com.brivazo.xcoreapp4mgj.XCoreAppController;

public class AppInitializer {

    /** The offline packages' config server (HDPBundle). */
    public static String bundleConfigUrl = "https://h5.app.example/hdp/config";

    /** The MWP gateway's URL (scheme, host, entrance), or null for the environment's own host. */
    public static String gatewayUrl;

    public static void initialize(Application application) {
        PermissionManager.init(application);
        initCache(application);

        // EasyRemote builds its remote through this factory, which always returns RemoteImpl's
        // shared instance; the factory is set before EasyRemote.init below.
        EasyRemote.setRemoteFactory(new EasyRemote.RemoteFactory() {
            @Override
            public EasyRemote.IRemote create() {
                return RemoteImpl.getInstance();
            }
        });

        // The stored value picks the environment: 1 gives PreRelease, 2 gives Daily, and any other
        // value gives Release.
        int envInt = MGPreferenceManager.getInstance().getInt("_key_mwp_cur_env");
        RemoteEnv env = RemoteEnv.Release;
        if (envInt == 1) {
            env = RemoteEnv.PreRelease;
        } else if (envInt == 2) {
            env = RemoteEnv.Daily;
        }

        String channel = ApkChannel.getChannel();
        // For channel "abc" and version code 12, the user agent is "MLPF4Android/abc/12".
        String ua = String.format("MLPF4Android/%s/%s", channel,
                MGInfo.getVersionCode());
        // The ttid combines the channel, the fixed app name, and the version and build numbers
        // parsed from the cached version name.
        String ttid = RemoteUtils.buildTtid(channel, "mgj", RemoteUtils.getVersionFromVersionName(MGInfo.getVersionNameCached()), RemoteUtils.getBuildFromVersionName(MGInfo.getVersionNameCached()));
        EasyRemote.init(RemoteConfiguration.newBuilder(application)
                .setEnv(env)
                .setUserAgent(ua)                                          /* 设置正确的UA */
                .setAppName("mgj")
                .setAppKey("YOUR_APP_KEY")
                .setAppSecret("YOUR_APP_SECRET")
                .setTtid(ttid)
                .setCustomUrl(gatewayUrl)
                .setWriteLogs(LogUtils.enabled)                            /* 是否写入日志 */
                .addInterceptor(new ErrorMessageInterceptor())
                .build()
        );

        EasyRemote.getSwitch().setSocketForcedMode(IRemoteSwitch.SocketForcedMode.DEBUG_FORCED_OFF);
        initReserved(application);
        initLogin(application);
        XCoreAppController.getInstance(application).startupPrepare();
        HDPBundle.getInstance(application).init(new DefaultBundleConfigFetcher(bundleConfigUrl, null, application), null);
    }

    /* ****************************************************************************************** *
     * *************************************   INIT 各个模块    *********************************** *
     * ****************************************************************************************** */

    private static void initCache(Application application) {
        CacheStore
                .init(application.getApplicationContext());
        CacheManager
                .init(application.getApplicationContext());
    }


    private static void initReserved(Application application) {
        MGACRA.init(application);
        MGJComManager.instance().init(application, null);
    }


    private static void initLogin(Application application) {
        // Registers a fixed placeholder session; the listener always reports a signed-in state.
        RemoteLogin.setRemoteLoginListener(new RemoteLogin.IRemoteLoginListener() {
            @Override
            public void callSignRefresh() {
            }

            @Override
            public boolean isLogin() {
                return true;
            }
        });
        RemoteLogin.get().onLoginSuccess(new RemoteLogin.LoginInfo("uid", "sid"));
    }

    private static final class ErrorMessageInterceptor implements Interceptor {

        @Override
        public IRemoteResponse intercept(Chain chain) {
            IRemoteResponse response = chain.response();
            // Successful responses pass through unchanged; for failures, the message chosen
            // depends on the kind of error.
            if (!response.isApiSuccess()) {
                // Network errors always get the same fixed message, replacing whatever message
                // came back.
                if (response.isNetworkError()) {
                    response.getPayload().setMsg("菇凉，你的网络好像不是很给力哦");

                } else if (response.isBusinessError()) {
                    // Business errors keep a server message when one exists. Only an empty one is
                    // replaced, by the generic text followed by the ret in parentheses.
                    if (TextUtils.isEmpty(response.getMsg())) {
                        response.getPayload().setMsg(String.format("%s(%s)",
                                "服务器开小差了，稍后再试吧",
                                response.getRet()));

                    }
                } else {
                    // Any other failure always has its message replaced by the generic text
                    // followed by the ret in parentheses.
                    response.getPayload().setMsg(String.format("%s(%s)",
                            "服务器开小差了，稍后再试吧",
                            response.getRet()));
                }
            }
            return response;
        }
    }
}
