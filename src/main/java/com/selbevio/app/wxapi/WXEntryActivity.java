/*
 * Receives WX SDK callbacks: each intent, whether on create or a new intent, goes to
 * IWXAPI.handleIntent, which calls back onReq or onResp here. A show-message request opens its
 * link, reports it to EventTracker and may cache its source. Auth responses go out as a local
 * broadcast, and share responses are reported to ShareManager. The activity finishes after every
 * response and after a show-message request.
 */
package com.selbevio.app.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGInfo;
import com.bellano.activity.MGBaseAct;
import com.bellano.config.BroadcastActions;
import com.bellano.uri.UriNavigator;
import com.brivazo.analytics.report.EventTracker;
import com.brivazo.mgshare.ShareManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends MGBaseAct implements IWXAPIEventHandler {

    private IWXAPI api;
    private int wxScene;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, MGInfo.getWeixinId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        if (req instanceof SendMessageToWX.Req) {
            // The scene is kept so onResp can label the share result; it stays at its default of 0
            // if this instance never saw such a request.
            wxScene = ((SendMessageToWX.Req) req).scene;
        } else if (req instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            WXMediaMessage wxMsg = showReq.message;
            String ext = wxMsg.messageExt;
            UriNavigator.openUri(this, ext);

            // Any failure in parsing, tracking or caching is swallowed, so the activity still
            // finishes.
            try {
                Uri uri = Uri.parse(ext);
                Map<String,Object> params = new HashMap<String,Object>(); 
                params.put("url", ext);
                // The event carries the full link under url plus every query parameter, so a query
                // parameter named url overwrites the full link.
                for (String queryParameterName : uri.getQueryParameterNames()) {
                    params.put(queryParameterName, uri.getQueryParameter(queryParameterName));
                }
                EventTracker.getInstance().trackEvent("91021",params);

                // Only links with a non-empty from parameter are recorded, as the current time in
                // milliseconds plus the link, under the ThirdpartyOpenSource cache key.
                if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("from"))) {
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("timestamp", "" + System.currentTimeMillis());
                    param.put("url", uri.toString());
                    AppGlobals.getCache().put("ThirdpartyOpenSource", param);
                }
            } catch (Throwable e) {
            }

            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.logDebugDefault(resp.toString());

        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            if (authResp != null) {
                // The error code and the authorization code go out under weixin_result and
                // weixin_oauth_code on a local broadcast for AUTH_ACTION.
                Intent intent = new Intent(BroadcastActions.Weixin.AUTH_ACTION);
                intent.putExtra("weixin_result", authResp.errCode);
                intent.putExtra("weixin_oauth_code", authResp.code);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // 回应
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Success reports true with code -1, user cancel reports false with 0, and any
                // other error reports false with 1. The channel is weixinFriendQuan for the
                // timeline scene and weixinFriend otherwise.
                ShareManager.getInstance(this).notifyShareResult(true, -1, "", wxScene == SendMessageToWX.Req.WXSceneTimeline ? "weixinFriendQuan" : "weixinFriend");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ShareManager.getInstance(this).notifyShareResult(false, 0, "", wxScene == SendMessageToWX.Req.WXSceneTimeline ? "weixinFriendQuan" : "weixinFriend");
            } else {
                ShareManager.getInstance(this).notifyShareResult(false, 1, "", wxScene == SendMessageToWX.Req.WXSceneTimeline ? "weixinFriendQuan" : "weixinFriend");
            }
        }
        finish();
    }
}
