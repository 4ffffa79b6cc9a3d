/*
 * Checks that the app's WeChat entry activities turn WeChat SDK answers into the app's own
 * results: a local broadcast for sign-in, ShareManager listener calls for shares, a router open
 * for a message's link, and an app-wide broadcast for payments. Each intent is made by sending
 * through the SDK's MMessageActV2 and taking the recorded start off the application shadow, so the
 * entry activity's handleIntent sees a real message. Receivers are registered before the activity
 * is created. The main looper is idled before broadcasts are counted.
 */
package com.selbevio.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bellano.config.BroadcastActions;
import com.brivazo.mgshare.ShareManager;
import com.ixronex.utils.AppGlobals;
import com.selbevio.app.AppInitializer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WeChat's answers reach the app's entry activities as WeChat sends them: an intent built by the
 * WeChat SDK's own sender, with its token and checksum, which the SDK's handleIntent checks.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbacksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void appStarted() {
        // Runs the app's start-up before each test, so the entry activities find the app already
        // set up.
        AppInitializer.initialize(app);
    }

    /** What WeChat sends to one of the app's entry activities. */
    private Intent fromWeChat(Class<? extends Activity> entry, Bundle message) {
        // The SDK's sender adds the checksum to this bundle. The token under this key is the other
        // part that handleIntent checks.
        message.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=wx5e1f0a2b3c4d6789";
        args.bundle = message;
        // Under Robolectric, send records the activity start instead of launching it, so the next
        // started activity is exactly the intent WeChat would deliver.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Writes the response in the SDK's own bundle form, from which the entry activity rebuilds it
     * by its type.
     */
    private static Bundle of(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return bundle;
    }

    private static Bundle of(BaseReq req) {
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        return bundle;
    }

    /**
     * Listens on the local manager or on the application, to match how each entry activity
     * broadcasts. The returned list fills as intents arrive.
     */
    private List<Intent> receive(String action, boolean local) {
        List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        if (local) {
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        } else {
            app.registerReceiver(receiver, new IntentFilter(action));
        }
        return received;
    }

    @Test
    public void entryActivityTurnsAuthShareAndMessagesIntoTheAppsResults() {
        // sign-in: the auth code as the app's local broadcast
        List<Intent> auth = receive(BroadcastActions.Weixin.AUTH_ACTION, true);
        SendAuth.Resp authResp = new SendAuth.Resp();
        authResp.errCode = BaseResp.ErrCode.ERR_OK;
        authResp.code = "code-42";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, of(authResp))).create().get();
        // Broadcasts are queued on the main looper. Idling delivers them before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, auth.size());
        assertEquals("code-42", auth.get(0).getStringExtra("weixin_oauth_code"));
        // A default of -1 means a missing extra fails the check, while ERR_OK arrives as 0.
        assertEquals(0, auth.get(0).getIntExtra("weixin_result", -1));
        // The entry activity finishes itself once it has handed the result on.
        assertTrue(entry.isFinishing());

        // share: ShareManager's result, success, cancelled or failed
        List<String> results = new ArrayList<>();
        ShareManager.getInstance(entry).setShareListener(
                (code, msg, target) -> results.add(code + " " + msg + " " + target));
        // The listener's code is not WeChat's errCode. ERR_OK gives -1 with success, user cancel
        // gives 0, and auth denied gives 1, both with failure, always for the weixinFriend target.
        int[] errors = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        for (int error : errors) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = error;
            // Nothing is idled here: the listener's results are checked right after each create.
            Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, of(resp))).create();
        }
        assertEquals(Arrays.asList("-1 分享成功 weixinFriend", "0 分享失败 weixinFriend", "1 分享失败 weixinFriend"),
                results);

        // a message from WeChat: its link opens through the app's router, here the web screen
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        WXAppExtendObject ext = new WXAppExtendObject();
        show.message = new WXMediaMessage(ext);
        // The link's url parameter is percent-encoded. getQueryParameter decodes it back to the
        // plain https address checked below.
        show.message.messageExt = "mgj://web?url=https%3A%2F%2Fh5.shop-main.example%2Fitem.html&from=wx";
        WXEntryActivity shown = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, of(show))).create().get();
        // The router's open is recorded on the entry activity's own shadow, not on the
        // application's.
        Intent opened = shadowOf(shown).getNextStartedActivity();
        assertEquals("com.selbevio.app.web.WebViewActivity", opened.getComponent().getClassName());
        assertEquals("https://h5.shop-main.example/item.html", opened.getData().getQueryParameter("url"));
        // a link with "from" is kept as the third-party source of this open
        assertEquals(show.message.messageExt,
                ((java.util.Map<?, ?>) AppGlobals.getCache().get("ThirdpartyOpenSource")).get("url"));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void payEntryActivityBroadcastsThePayResult() {
        // The payment result goes out as an app-wide broadcast, not a local one.
        List<Intent> paid = receive("weixin_action", false);
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        resp.prepayId = "p-1";
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                fromWeChat(WXPayEntryActivity.class, of(resp))).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, paid.size());
        // ERR_COMM is not 0, so the default of 0 cannot make a missing extra pass.
        assertEquals(BaseResp.ErrCode.ERR_COMM, paid.get(0).getIntExtra("weixin_result", 0));
        assertTrue(entry.isFinishing());
    }
}
