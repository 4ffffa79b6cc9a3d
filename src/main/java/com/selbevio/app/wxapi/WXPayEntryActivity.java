/*
 * Receives WX SDK callbacks through IWXAPI.handleIntent and relays responses of one type as a
 * broadcast. Requests are ignored, and every response finishes the activity.
 */
package com.selbevio.app.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.ixronex.utils.MGInfo;
import com.bellano.activity.MGBaseAct;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends MGBaseAct implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, MGInfo.getWeixinId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only responses whose getType is 5 are relayed, through Context.sendBroadcast rather than
        // a local broadcast, with action weixin_action and the error code under weixin_result; all
        // other responses are dropped.
        if (resp.getType() == 5) {
            String mBroadcastWeixinAction = "weixin_action";
            Intent intent = new Intent(mBroadcastWeixinAction);
            intent.putExtra("weixin_result", resp.errCode);
            sendBroadcast(intent);
        }
        finish();
    }
}
