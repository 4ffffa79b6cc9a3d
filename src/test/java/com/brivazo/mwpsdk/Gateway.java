package com.brivazo.mwpsdk;

import static org.junit.Assert.assertTrue;

import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.Interceptor;
import com.brivazo.mwpsdk.api.RemoteConfiguration;
import com.brivazo.mwpsdk.api.RemoteEnv;
import com.brivazo.mgpermission.PermissionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;

import stubs.server.MwpGateway;

/**
 * Starts the gateway replacement and sets EasyRemote up the way AppInitializer does, with the
 * client's custom URL pointing at the replacement.
 */
final class Gateway {

    /** Sets the message of failed answers like the app's ErrorMessageInterceptor. */
    static final class MessageInterceptor implements Interceptor {
        @Override
        public IRemoteResponse intercept(Chain chain) {
            IRemoteResponse response = chain.response();
            if (!response.isApiSuccess()) {
                if (response.isNetworkError()) {
                    response.getPayload().setMsg("network");
                } else if (response.isBusinessError()) {
                    if (response.getMsg() == null || response.getMsg().isEmpty()) {
                        response.getPayload().setMsg("busy(" + response.getRet() + ")");
                    }
                } else {
                    response.getPayload().setMsg("busy(" + response.getRet() + ")");
                }
            }
            return response;
        }
    }

    static MwpGateway start() {
        MwpGateway gateway = MwpGateway.start();
        PermissionManager.init(RuntimeEnvironment.getApplication());
        EasyRemote.setRemoteFactory(new EasyRemote.RemoteFactory() {
            @Override
            public EasyRemote.IRemote create() {
                return RemoteImpl.getInstance();
            }
        });
        EasyRemote.init(RemoteConfiguration.newBuilder(RuntimeEnvironment.getApplication())
                .setEnv(RemoteEnv.Release)
                .setUserAgent("MLPF4Android/test/1")
                .setAppName("mgj")
                .setAppKey("YOUR_APP_KEY")
                .setAppSecret("YOUR_APP_SECRET")
                .setTtid("test@mgj_android_1.0.0")
                .setCustomUrl(gateway.url())
                .addInterceptor(new MessageInterceptor())
                .build());
        gateway.setClockOffsetMillis(0);
        return gateway;
    }

    /** Waits for the latch while letting the main looper run the callbacks. */
    static void await(CountDownLatch latch) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("no callback in time", latch.getCount() == 0);
    }

    private Gateway() {
    }
}
