/*
 * Bridges the page's shareItem action to the app's share UI. Depending on argument 4, it either
 * shares straight to one named target through shareTo or opens the share popup through
 * popWindowToShare, and both post their work to the UI thread. The caller's callback is kept in
 * mCallbackContext. When argument 5 is 1, the result waits until an Intent with a share success or
 * failure action arrives on the event bus; otherwise OK/true is sent at once. The plugin registers
 * on the bus in initialize and unregisters in onDestroy.
 */
package com.brivazo.hdp.mgjhdpplugin;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixronex.eventbus.EventBusHolder;
import com.ixronex.utils.LogUtils;
import com.brivazo.base.share.SnsPlatform;
import com.brivazo.base.share.util.ShareLinkBuilder;
import com.brivazo.base.share.util.ShareReporter;
import com.brivazo.base.utils.init.MGInitConfig;
import com.brivazo.base.utils.social.SharePopupHelper;
import com.brivazo.hdp.framework.extend.HDPBasePlugin;
import com.brivazo.hdp.mgjhdpplugin.share.R;
import com.brivazo.mgshare.ShareDispatcher;
import com.brivazo.mgshare.ShareManager;
import com.brivazo.utils.LegacyAnalytics;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SharePlugin extends HDPBasePlugin {

    /**
     * Created on the first shareItem call and reused for later popups.
     */
    private SharePopupHelper helper;
    /**
     * Holds the most recent shareItem callback, and a later call replaces it, so a deferred event
     * answers only the latest caller.
     */
    CallbackContext mCallbackContext = null;
    /**
     * True means the reply was already sent synchronously, so bus events are ignored. It starts
     * true, and a shareItem with fewer than six arguments leaves the previous value in place.
     */
    private boolean isCallbackRightNow = true;

    @Override
    public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Registration is posted to the UI thread, so the plugin receives bus events only after
        // that runnable has run.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBusHolder.register(SharePlugin.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        // A failing unregister is printed and reported as analytics event 20002 with the plugin
        // name and exception text, and destruction still continues.
        try {
            EventBusHolder.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
            Map params = new HashMap<>();
            params.put("type", "SharePlugin");
            params.put("log", e.toString());
            LegacyAnalytics.getInstance().trackEventWithParams("20002", params);
        }
        super.onDestroy();
    }

    /**
     * Delivers the deferred outcome: a success action sends OK/true and a failure action sends
     * ERROR/false to the stored callback. Immediate mode, no stored callback or any other action
     * sends nothing, and mCallbackContext is not cleared here.
     */
    @Subscribe
    public void onEvent(Intent intent) {
        if (isCallbackRightNow){
            return;
        }
        String action = intent.getAction();
        if (mCallbackContext == null) {
            return;
        }
        if ("event_key_share_success".equals(action)) {
            this.sendCallbackContextResult(mCallbackContext, new PluginResult(PluginResult.Status.OK, true));
        } else if ("event_key_share_failure".equals(action)) {
            this.sendCallbackContextResult(mCallbackContext, new PluginResult(PluginResult.Status.ERROR, false));
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Returning false makes Cordova treat the call as an unknown action.
        if(cordova.getActivity() == null){
            return false;
        }
        if (action.equals("shareItem")) {
            /**
             * ["标题","内容","链接","图片","分享的方式","是否需要返回交互"]
             * 点击"分享"以后，振出APP内分享的弹框
             */
            mCallbackContext = callbackContext;
            if (helper == null) {
                helper = new SharePopupHelper(false);
            }
            LogUtils.logErrorDefault(args.toString());
            // A value at index 4 other than "pop" or "popImage" is a direct share target.
            // Otherwise the popup opens when more than 3 entries exist. That path reads index 7
            // when present and uses an empty string when it is absent.
            if (args.length() > 4 && !args.getString(4).equals("pop") && !TextUtils.equals(args.getString(4),"popImage")) {
                // For example, [title, text, link, img, "weixinFriendQuan", 1] goes to shareTo,
                // while the same array with "pop" at index 4 opens the popup with an empty circle
                // image.
                shareTo(args);
            } else if (args.length() > 3) {
                popWindowToShare(args, args.optString(7));
            }
            // Index 5 picks the reply mode: 1 defers the result to onEvent, and any other number
            // replies OK/true now. With fewer than six entries, no reply is sent here.
            if (args.length() >= 6) {
                if (args.getInt(5) == 1) {
                    isCallbackRightNow = false;
                } else {
                    isCallbackRightNow = true;
                }
                if (isCallbackRightNow) {
                    this.sendCallbackContextResult(mCallbackContext, new PluginResult(PluginResult.Status.OK, true));
                }
            }
            return true;
        }
        return false;
    }

    // 直接显示分享弹框
    public void popWindowToShare(JSONArray args) {
        // Uses an empty circle image, which leads the two-argument form to the shorter showPopup
        // overload.
        popWindowToShare(args, "");
    }

    //新增传了微信朋友圈的分享图
    public void popWindowToShare(final JSONArray args, final String wechatCircleImageUrl) {
        // All popup work runs on the UI thread, and any exception there, such as a missing index 0
        // to 3, is only printed, so the page gets no error.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Anchors the popup to the activity's base layout when it exists, and to the
                    // window's decor view otherwise.
                    View topView = SharePlugin.this.cordova.getActivity().findViewById(R.id.base_ly_act_layout);
                    if (topView == null) {
                        topView = SharePlugin.this.cordova.getActivity().getWindow().getDecorView();
                    }

                    // Index 6 lists channel ids, and an empty list falls back to the configured
                    // share channels. A missing index 6 also falls back to the configured
                    // share channels.
                    JSONArray channelArray = args.optJSONArray(6);
                    int[] channels;
                    if (channelArray != null && channelArray.length() > 0){
                        channels = new int[channelArray.length()];

                        for (int i = 0; i < channelArray.length(); i++) {
                            channels[i] = channelArray.getInt(i);
                        }
                    }else {
                        channels = MGInitConfig.getInstance().getShare();
                    }

                    // Indexes 0 to 3 are passed by position to showPopup. shareTo reads the same
                    // positions as title, content, link and image.
                    String sharePicUrl = args.getString(0);
                    String shareTxtInfo = args.getString(1);
                    String shareLink = args.getString(2);
                    String pageName = args.getString(3);

                    // With nine or more entries and a non-empty index 8, the longest showPopup
                    // overload gets index 8 and index 9 (empty when absent) and returns early. An
                    // empty index 8 falls through to the shorter forms.
                    if (args.length() >= 9) {
                        String popShareParams = args.getString(8);

                        if (!TextUtils.isEmpty(popShareParams)) {
                            String pagePicUrl = args.optString(9);
                            SharePlugin.this.helper.showPopup(SharePlugin.this.cordova.getActivity(), sharePicUrl, shareTxtInfo
                                    , popShareParams, pagePicUrl, shareLink, pageName, topView, channels, wechatCircleImageUrl);
                            return;
                        }
                    }
                    //兼容两个才需要的参数
                    if (!TextUtils.isEmpty(wechatCircleImageUrl)) {
                        SharePlugin.this.helper.showPopup(SharePlugin.this.cordova.getActivity(), sharePicUrl, shareTxtInfo
                                , shareLink, pageName, topView, channels, wechatCircleImageUrl);
                    } else {
                        SharePlugin.this.helper.showPopup(SharePlugin.this.cordova.getActivity(), sharePicUrl, shareTxtInfo
                                , shareLink, pageName, topView, channels);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 分享到某一方
    public void shareTo(final JSONArray args) {
        // Runs on the UI thread, and exceptions, including a missing index 0 to 4, are only
        // printed.
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String shareTitle = args.getString(0);
                    String shareContent = args.getString(1);
                    String shareLink = args.getString(2);
                    String shareImgUrl = args.getString(3);
                    // Index 4 is the target string used both for the share call and for the
                    // SnsPlatform lookup.
                    String from = args.getString(4);
                    if ("weixinFriendQuan".equals(args.getString(4))) {//朋友圈标题为content
                        shareTitle = args.getString(1);
                        shareContent = args.getString(0);
                    }
                    // The click is reported with the link before makeLink changes it. A target
                    // that matches no SnsPlatform is reported with a null platform.
                    ShareReporter.reportClick(fromTargetType(from), shareLink, 0);
                    shareLink = makeLink(shareLink, from);

                    // With nine or more entries and a non-empty index 8, index 8 goes through
                    // makePath and index 9 is passed as an extra image URL, and the share goes
                    // through ShareDispatcher.shareWithExtras instead of ShareManager.
                    if (args.length() >= 9) {
                        String popShareParams = args.getString(8);

                        //兼容两个才需要的参数
                        if (!TextUtils.isEmpty(popShareParams)) {
                            String pagePicUrl = makePath(popShareParams, from);
                            String wxCircleUrl = args.optString(9);
                            ShareDispatcher.shareWithExtras(SharePlugin.this.cordova.getActivity(), from, shareTitle, shareContent, pagePicUrl, wxCircleUrl, shareLink, shareImgUrl, new ShareManager.ShareResultListener() {
                                @Override
                                public void onResult(int result, String failReason, String extraInfo) {
                                    // Both listeners toast failReason whatever the result code is.
                                    // The page's callback is answered only in execute or in
                                    // onEvent.
                                    Toast.makeText(SharePlugin.this.cordova.getActivity(), failReason, Toast.LENGTH_SHORT).show();
                                }
                            });

                            return;
                        }
                    }
                    ShareManager.getInstance(SharePlugin.this.cordova.getActivity()).share(SharePlugin.this.cordova.getActivity(), from, shareTitle, shareContent, shareLink, shareImgUrl, new ShareManager.ShareResultListener() {
                        @Override
                        public void onResult(int result, String failReason, String extraInfo) {
                            Toast.makeText(SharePlugin.this.cordova.getActivity(), failReason, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Like makeLink, this returns the value unchanged when the target matches no SnsPlatform.
     */
    private String makePath(String pagePic, String from) {
        SnsPlatform snsPlatform = fromTargetType(from);
        if (snsPlatform == null)
            return pagePic;
        return ShareLinkBuilder.buildMiniProgramPath(cordova.getActivity(), pagePic, snsPlatform);
    }

    /**
     * Adds platform parameters only for recognised targets; for example, a from value matching no
     * SnsPlatform target returns shareLink as given.
     */
    private String makeLink(String shareLink, String from) {
        SnsPlatform snsPlatform = fromTargetType(from);
        if (snsPlatform == null)
            return shareLink;
        return ShareLinkBuilder.appendPlatformParams(cordova.getActivity(), shareLink, snsPlatform);
    }

    /**
     * Searches SnsPlatform.values() in order, comparing getTarget() with equals, so matching is
     * case-sensitive and the first match wins. It returns null when nothing matches.
     */
    private SnsPlatform fromTargetType(String target) {
        for (SnsPlatform platform : SnsPlatform.values()) {
            if (platform.getTarget().equals(target)) {
                return platform;
            }
        }
        return null;
    }
}
