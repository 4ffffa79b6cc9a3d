/*
 * Activity that drives one Weibo share: it reads the needAuth and shareBitmap extras, takes the
 * current SinaShareStrategy from peekInstance, and either shares at once or authorizes first. SSO
 * results arrive in onActivityResult and go to onAuthorizeResult. The Weibo app's reply arrives in
 * onNewIntent and comes back through onResponse, which reports the result and finishes. finish
 * also clears the strategy's SSO handler.
 */
package com.brivazo.mgshare.sharestrategy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivazo.mgshare.WxEntryCallback;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class SinaAuthAndResponseAct extends Activity implements IWeiboHandler.Response {
    private SinaShareStrategy sinaManager;
    /**
     * authorized and authRetried each allow one recovery attempt per activity instance in
     * onResponse.
     */
    private boolean authorized;
    private boolean needAuth;
    private boolean shareBitmap;
    private boolean authRetried;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the share is not restarted and sinaManager stays null, so onActivityResult
        // finishes and onNewIntent ignores the reply.
        if (savedInstanceState != null) {
            return;
        }
        try {
            Intent intent = getIntent();
            needAuth = intent.getBooleanExtra("needAuth", false);
            shareBitmap = intent.getBooleanExtra("shareBitmap", false);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        sinaManager = SinaShareStrategy.peekInstance();
        // With no pending strategy there is nothing to share, so the activity closes without
        // reporting.
        if (sinaManager == null) {
            finish();
            return;
        }

        if (!needAuth) {
            if (!shareBitmap) {
                sinaManager.shareWithRemoteImage(this);
            } else {
                sinaManager.shareBitmap(this);
            }
        } else {
            // The WxEntryCallback methods serve as authorization outcomes: onCreate means
            // authorized, after which the share proceeds. onResume reports a cancel (code 0) and
            // onDestroy a failure (code 1), and each closes the activity.
            sinaManager.authorize(this, new WxEntryCallback() {
                @Override
                public void onCreate(Bundle savedInstanceState) {
                    authorized = true;
                    if (!shareBitmap) {
                        sinaManager.shareWithRemoteImage(SinaAuthAndResponseAct.this);
                    } else {
                        sinaManager.shareBitmap(SinaAuthAndResponseAct.this);
                    }
                }

                @Override
                public void onResume() {
                    sinaManager.notifyResult(false, 0, "");
                    SinaAuthAndResponseAct.this.finish();
                }

                @Override
                public void onDestroy() {
                    sinaManager.notifyResult(false, 1, "");
                    SinaAuthAndResponseAct.this.finish();
                }
            });
        }

    }

    @Override
    public void finish() {
        super.finish();
        SinaShareStrategy strategy = SinaShareStrategy.peekInstance();
        if (strategy != null) {
            strategy.clearSsoHandler();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sinaManager == null) {
            finish();
            return;
        }
        // Without an SSO handler the result has nowhere to go, so it is dropped and the activity
        // closes.
        if (sinaManager.getSsoHandler() == null) {
            finish();
            return;
        }
        sinaManager.onAuthorizeResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (sinaManager == null || sinaManager.getShareApi() == null) {
            return;
        }
        // handleWeiboResponse calls onResponse on this activity with the decoded reply.
        sinaManager.getShareApi().handleWeiboResponse(intent, SinaAuthAndResponseAct.this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Code 0 is reported as success (-1) and code 1 as a cancel (0). Code 2 is a failure that
        // may be retried once before it is reported with code 1.
        switch (baseResp.errCode) {
            case 0:
                sinaManager.notifyResult(true, -1, "");
                finish();
                break;
            case 1:
                sinaManager.notifyResult(false, 0, "");
                finish();
                break;
            case 2:
                if (TextUtils.isEmpty(baseResp.errMsg)) {
                    sinaManager.notifyResult(false, 1, "");
                    finish();
                    break;
                }
                // A token error before any authorization in this activity triggers one
                // authorization and a re-share; authorized then blocks a second attempt.
                if ((baseResp.errMsg.contains("token") || baseResp.errMsg.contains("Token")) && !authorized) {
                    sinaManager.authorize(this, new WxEntryCallback() {
                        @Override
                        public void onCreate(Bundle savedInstanceState) {
                            authorized = true;
                            if (!shareBitmap) {
                                sinaManager.shareWithRemoteImage(SinaAuthAndResponseAct.this);
                            } else {
                                sinaManager.shareBitmap(SinaAuthAndResponseAct.this);
                            }
                        }

                        @Override
                        public void onResume() {
                            sinaManager.notifyResult(false, 0, "");
                            SinaAuthAndResponseAct.this.finish();
                        }

                        @Override
                        public void onDestroy() {
                            sinaManager.notifyResult(false, 1, "");
                            SinaAuthAndResponseAct.this.finish();
                        }
                    });
                    break;
                } else if (baseResp.errMsg.contains("auth fail") && !authRetried) {
                    authRetried = true;
                    sinaManager.getShareApi().registerApp();
                    if (!shareBitmap) {
                        sinaManager.shareWithRemoteImage(this);
                    } else {
                        sinaManager.shareBitmap(this);
                    }
                    break;
                } else {
                    sinaManager.notifyResult(false, 1, "");
                    finish();
                    break;
                }
            default:
                break;
        }
    }
}
