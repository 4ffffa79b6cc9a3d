/*
 * Shares text and images to Sina Weibo through one cached instance that keeps the SDK share API,
 * the OAuth token and compressed image bytes between calls. getInstance builds that instance once,
 * and on every call swaps in the new ShareParams and rereads the stored token. For image shares,
 * shareImage starts a SaveBitmapTask, saveBitmaps turns the first bitmap into JPEG bytes, and
 * onFileSaved stores them and continues through doShare. doShare trims the text to Weibo's length,
 * then starts SinaAuthAndResponseAct, passing whether authorization is needed first. authorize and
 * onAuthorizeResult drive client SSO login, and shareBitmapByApi sends the request, casting the
 * context to Activity.
 */
package com.brivazo.mgshare.sharestrategy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGInfo;
import com.ixronex.utils.MetaDataReader;
import com.brivazo.mgshare.BitmapUtils;
import com.brivazo.mgshare.ResourceIds;
import com.brivazo.mgshare.ShareTokenStore;
import com.brivazo.mgshare.WxEntryCallback;
import com.brivazo.mgshare.sharestrategy.params.ShareParams;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;

import java.io.ByteArrayOutputStream;

/**
 * 新浪微博分享策略
 */
public class SinaShareStrategy extends ShareStrategy {
    /**
     * Created on the first getInstance call and kept from then on; peekInstance returns it without
     * creating it.
     */
    private static SinaShareStrategy instance;

    /**
     * Stays null when no Weibo app key is configured, which makes doShare return without reporting
     * anything.
     */
    private IWeiboShareAPI shareApi;

    /**
     * Set by authorize and needed by onAuthorizeResult to finish SSO; clearSsoHandler sets it back
     * to null.
     */
    private SsoHandler ssoHandler;

    /**
     * Reread from ShareTokenStore on every getInstance and replaced after a successful authorize.
     * Its session validity decides whether the launched activity is asked to authorize.
     */
    private Oauth2AccessToken accessToken;

    private String weiboId = "";

    /**
     * Default redirect for AuthInfo, replaced when the manifest meta-data key key_wb_redirect_url
     * holds a non-empty value.
     */
    private String redirectUrl = "http://www.shop.example/app";

    /**
     * JPEG bytes from saveBitmaps, kept so a later send with shareBitmap true can use them without
     * the Bitmap.
     */
    private byte[] imageData;

    private SinaShareStrategy(ShareParams shareParams, Context context) {
        super(shareParams);

        // Only the application context is used from here on, so the long-lived instance does not
        // hold the caller's Activity.
        context = context.getApplicationContext();
        weiboId = MGInfo.getWeiboId();
        String url = MetaDataReader.readMetaData(context, "key_wb_redirect_url");
        if (!TextUtils.isEmpty(url)) {
            redirectUrl = url;
        }
        // 创建微博 SDK 接口实例
        if (!TextUtils.isEmpty(this.weiboId)) {
            shareApi = WeiboShareSDK.createWeiboAPI(context, this.weiboId);
            // registerApp runs once, at construction; later getInstance calls reuse the same API
            // object.
            shareApi.registerApp();   // 将应用注册到微博客户端
        } else {
            LogUtils.logError(TAG, "=======no weibo appkey=======");
        }
    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    private void initParams(ShareParams shareParams, Context context) {
        accessToken = ShareTokenStore.readAccessToken(context);
        this.shareParams = shareParams;
    }

    /**
     * The first caller's context builds the instance. Every call, the first included, then runs
     * initParams, so shareParams reflects the latest caller.
     */
    public static SinaShareStrategy getInstance(ShareParams shareParams, Context context) {
        if (instance == null) {
            instance = new SinaShareStrategy(shareParams, context);
        }
        instance.initParams(shareParams, context.getApplicationContext());
        return instance;
    }

    /**
     * 返回当前单例，尚未创建时为 null
     *
     * @return SinaShareStrategy instance
     */
    static SinaShareStrategy peekInstance() {
        return instance;
    }

    void clearSsoHandler() {
        ssoHandler = null;
    }

    @Override
    public void share(Context context) {
        doShare(context, false);
    }

    public void shareBitmap(Context context) {
        // Sends the bytes stored by onFileSaved, because the bitmap argument is null. Call it only
        // after an image share has finished saving.
        shareBitmapByApi(context, null, true);
    }

    @Override
    public void shareImage(Bitmap image, Context context) {
        super.shareImage(image, context);
        new SaveBitmapTask(context).execute(image);
    }

    @Override
    protected ShareData saveBitmaps(Bitmap[] bitmaps) {
        // Only the first bitmap is used. A null or empty array, or a null first element, yields
        // null, and onFileSaved then stops without reporting a result.
        if (bitmaps == null || bitmaps.length <= 0 || bitmaps[0] == null) {
            return null;
        }

        ByteArrayOutputStream by = new ByteArrayOutputStream();
        // Transparent areas are filled white before JPEG encoding at quality 50, since JPEG has no
        // alpha channel.
        BitmapUtils.fillBackground(bitmaps[0], Color.WHITE).compress(Bitmap.CompressFormat.JPEG,
                50, by);
        ShareData shareData = new ShareData(by.toByteArray(),null);
        return shareData;
    }

    @Override
    protected void onFileSaved(ShareData shareData, Context context) {
        // A missing result ends the share silently; no notifyResult is sent here.
        if (shareData == null || shareData.data == null) {
            return;
        }

        imageData = shareData.data;
        doShare(context, true);
    }

    private void doShare(Context context, boolean shareBitmap) {

        // With no app key there is no API object, so nothing happens and no result is reported.
        if (shareApi == null) {
            return;
        }
        if (shareParams == null) {
            throw new IllegalStateException("should init ShareParams");
        }
        // Trimming changes shareParams in place, so the send methods later read the trimmed
        // content, suffix and link.
        if (!trimShareContent()) {
            notifyResult(false, 1, "内容过长，分享失败！");
            return;
        }
        // The listener gets onShareStart before any authorization or sending takes place.
        if (shareApi.isWeiboAppInstalled()) {
            if (listener != null) {
                listener.onShareStart();
            }
            launchAuthOrShare(context, shareBitmap);
        } else {

            notifyResult(false, 1, context.getResources().getString(
                    ResourceIds.StringResources.share_no_wb));
        }
    }

    /**
     * Fits content, link and suffix into 140 characters; an empty suffix first gets a 10-character
     * default. When the text is over the limit, content is cut to 140 - 4 - suffix length - link
     * length characters plus "...", where the 4 covers the ellipsis and the space before the link.
     * Example: default suffix, a 26-character link and long content give 126 - 26 = 100 characters
     * plus "..." = 103, and 103 + 1 + 26 + 10 = 140.
     */
    private boolean trimShareContent() {
        String shareLink = "";
        if (shareParams.link != null) {
            shareLink = shareParams.link;
        }
        String tail = " (";
        if (TextUtils.isEmpty(shareParams.suffix)) {
            shareParams.suffix = tail + "来自-示例商城" + ")";
        }
        int tailLen = shareParams.suffix.length();
        String finalContent = shareParams.content + " " + shareLink;
        if ((finalContent.length() + tailLen) > 140) {
            int minLen = 140 - 4 - tailLen;
            // Negative room means the link and suffix together exceed 136 characters, so no cut of
            // the content can fit.
            if (minLen - shareLink.length() < 0) {
                return false;
            } else {
                shareParams.content
                        = shareParams.content.substring(0, minLen - shareLink.length()) + "...";
            }
        }
        // A null link is stored back as an empty string, so later text joins never print "null".
        shareParams.link = shareLink;
        return true;
    }

    void authorize(final Activity activity, final WxEntryCallback callback) {
        // AuthInfo combines the app key, the redirect URL and the requested permission scopes.
        AuthInfo authInfo = new AuthInfo(activity.getApplicationContext(), weiboId, redirectUrl,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(activity, authInfo);
        // Client SSO hands control to the Weibo app. Its result returns through onAuthorizeResult,
        // which only works while ssoHandler is still set.
        ssoHandler.authorizeClientSso(new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle values) {

                accessToken = Oauth2AccessToken.parseAccessToken(values);

                // The token is saved only when its session is valid; callback.onCreate then
                // receives the raw bundle.
                if (accessToken.isSessionValid()) {
                    ShareTokenStore.writeAccessToken(activity, accessToken);
                    if (callback != null) {
                        callback.onCreate(values);
                    }
                } else {
                    notifyResult(false, 1, "未知错误");
                    if (callback != null) {
                        callback.onDestroy();
                    }
                }
            }

            @Override
            public void onCancel() {

                // Cancel leads to callback.onResume, while an invalid token or an SDK error leads
                // to onDestroy.
                notifyResult(false, 1, "取消授权");
                if (callback != null) {
                    callback.onResume();
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {

                notifyResult(false, 1, "授权失败");
                if (callback != null) {
                    callback.onDestroy();
                }
            }
        });
    }

    public void shareWithRemoteImage(final Context context) {
        // Fails at once with code 1 when no image URL is set. Otherwise it downloads the image and
        // sends it directly, without trimming and without the auth activity.
        if (TextUtils.isEmpty(shareParams.imageUrl)) {
            notifyResult(false, 1, "");
            return;
        }

        ImageRequestUtils.requestBitmap(context, shareParams.imageUrl, new ImageRequestUtils.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                shareBitmapByApi(context, bitmap, false);
            }

            @Override
            public void onFailed() {
                notifyResult(false, 1, "");
            }
        });
    }

    /**
     * 使用微博Api发起分享请求；
     *
     * @param bitmap      shareBitmap 为 false 时分享的图片
     * @param shareBitmap 为 true 时使用已压缩的 imageData 分享
     */
    private void shareBitmapByApi(Context context, Bitmap bitmap, boolean shareBitmap) {
        try {
            // A client reporting no API support yields the weibo_not_support message; share
            // exceptions are reported with their own message.
            if (shareApi.isWeiboAppSupportAPI()) {
                int supportApi = shareApi.getWeiboAppSupportAPI();
                // Clients at or above this support level get a multi-message holding image and
                // text objects; older ones get a single media object.
                if (supportApi >= 10351) {
                    sendMultiMessage(context, bitmap, shareParams.title, shareParams.content, shareParams.suffix,
                            shareParams.link, shareBitmap);
                } else {
                    sendSingleMessage(context, bitmap, shareParams.title, shareParams.content, shareParams.suffix,
                            shareParams.link, shareBitmap);
                }
            } else {
                notifyResult(false, 1, context.getString(
                        ResourceIds.StringResources.weibo_not_support));
            }
        } catch (WeiboShareException e) {
            notifyResult(false, 1, e.getMessage());
        }
    }

    private void sendMultiMessage(Context context, Bitmap bitmap, String title, String description,
                                  String tail, String link, boolean shareBitmap) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
        ImageObject imageObject = null;// 初始化一个 ImageObject 对象
        TextObject textObject = null;
        imageObject = new ImageObject();
        // The link becomes the image's action URL in both branches.
        imageObject.actionUrl = link;


        // With stored bytes, only the image is sent and textObject stays null. With a bitmap, it
        // is filled white and the text is content, link and suffix joined with no separator.
        if (shareBitmap) {
            imageObject.imageData = imageData;
        } else {
            bitmap = BitmapUtils.fillBackground(bitmap, Color.WHITE);
            imageObject.setImageObject(bitmap);// 设置图片
            textObject = new TextObject();     // 初始化一个 TextObject 对象
            textObject.text = description + link +tail ;            // 设置 Weibo 消息的 text 字段
        }
        weiboMessage.imageObject = imageObject;
        weiboMessage.textObject = textObject;

        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // The context must be an Activity; any other Context throws ClassCastException here.
        shareApi.sendRequest((Activity) context, request);
    }

    private void sendSingleMessage(Context context, Bitmap bitmap, String title,
                                   String description, String tail, String link,
                                   boolean shareBitmap) {

        WeiboMessage weiboMessage = new WeiboMessage();            // 初始化一个WeiboMessage 对象
        // With stored bytes, the content goes into the image description. Otherwise only text is
        // sent and the bitmap argument is not used.
        if (shareBitmap) {
            ImageObject imageObject = new ImageObject();// 初始化一个ImageObject 对象
            imageObject.description = description;
            imageObject.imageData = imageData;
            imageObject.actionUrl = link;
            weiboMessage.mediaObject = imageObject;// 将ImageObject 对象 添加在 WeiboMessage对象中。
        } else {
            TextObject textObject = new TextObject();// 初始化一个TextObject 对象。
            textObject.text = description + link + tail;            // 设置文本内容。
            weiboMessage.mediaObject = textObject;                     // 将TextObject对象添加在 WeiboMessage。
        }
        // 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;
        shareApi.sendRequest((Activity) context, request);
    }

    private void launchAuthOrShare(Context context, boolean shareBitmap) {
        // The launched activity is told to authorize only when the token read in initParams is not
        // a valid session.
        if (accessToken.isSessionValid()) {
            // 如果已经授权直接分享
            launchSinaActivity(context, false, shareBitmap);
        } else {
            // needauth
            launchSinaActivity(context, true, shareBitmap);
        }
    }

    private void launchSinaActivity(Context context, boolean needAuth, boolean shareBitmap) {
        // Both flags travel to the activity as the extras needAuth and shareBitmap.
        Intent i = new Intent(context, SinaAuthAndResponseAct.class);
        i.putExtra("needAuth", needAuth);
        i.putExtra("shareBitmap", shareBitmap);
        context.startActivity(i);
    }

    void onAuthorizeResult(int requestCode, int resultCode, Intent data) {
        // Does nothing when no authorize call is pending or after clearSsoHandler has run.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public IWeiboShareAPI getShareApi() {
        return shareApi;
    }

}
