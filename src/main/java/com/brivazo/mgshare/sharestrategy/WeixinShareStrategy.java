/*
 * Shares to WeChat chats or Moments through the WeChat open SDK. Bitmaps from the superclass
 * arrive in onBitmapReady and become either a mini-program card, for chats only, or a web-page
 * card with a thumbnail. shareImage instead starts a SaveBitmapTask: saveBitmaps writes a full
 * JPEG to the external cache plus thumbnail bytes, and onFileSaved sends them as an image message.
 * Both paths end in sendToWeixin, which creates and registers the API on first use and checks the
 * installed client's support level. It then picks the scene from shareParams.type and fires
 * onShareStart before sending.
 */
package com.brivazo.mgshare.sharestrategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGInfo;
import com.brivazo.mgshare.BitmapUtils;
import com.brivazo.mgshare.ResourceIds;
import com.brivazo.mgshare.ShareConfig;
import com.brivazo.mgshare.sharestrategy.params.ShareParams;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 微信分享策略
 */
public class WeixinShareStrategy extends ImageShareStrategy {

    /**
     * Mutable width and height holder that fitToLimit rewrites in place.
     */
    public static class Size {
        int width;
        int height;

        public Size (int newWidth, int newHeight){
            height = newHeight;
            width = newWidth;
        }
    }


    private String weixinId = "";

    /**
     * Created by the first sendToWeixin call that finds an app id, then reused.
     */
    private IWXAPI wxApi = null;


    /**
     * Every image share writes this same file name in the external cache, so each new share
     * replaces the previous file.
     */
    private String thumbFileName = "weixinshare.jpg";
    /**
     * Kept from the constructor because saveBitmaps has no context argument and needs one for the
     * cache directory.
     */
    private Context context;

    public WeixinShareStrategy(ShareParams shareParams, Context context) {
        super(shareParams);

        weixinId = MGInfo.getWeixinId();
        this.context = context;
    }

    @Override
    protected void onBitmapReady(Bitmap image, Context context) {
        WXMediaMessage msg;
        // Moments shares never use the mini-program card, even when a mini-program path is set.
        if (this.isMiniProgramShare() && !this.isFriendQuanShare()) {
            msg = buildMiniProgramMessage(shareParams, image);
        } else {
            msg = buildWebpageMessage(shareParams.title, shareParams.content, image, shareParams.link);
        }
        sendToWeixin(msg, context);
    }

    private boolean isMiniProgramShare() {
        // A non-empty miniProgramPath is what turns a chat share into a mini-program card.
        return this.shareParams != null && !TextUtils.isEmpty(this.shareParams.miniProgramPath);
    }

    @Override
    public void shareImage(Bitmap image, Context context) {
        // A null image fails at once with code 1; otherwise the bitmap goes to SaveBitmapTask.
        if (image == null) {
            notifyResult(false, 1, "");
            return;
        }
        new SaveBitmapTask(context).execute(image);
    }

    @Override
    protected ShareData saveBitmaps(Bitmap[] bitmaps) {
        ShareData shareData = null;
        if (bitmaps == null || bitmaps.length <= 0 || bitmaps[0] == null) {
            return null;
        }
        FileOutputStream fileOutputStream = null;
        try {
            // The file receives the full image over white at quality 100. The thumbnail is a
            // scaled-down copy turned into JPEG bytes for thumbData.
            File file = new File(context.getExternalCacheDir(), thumbFileName);
            fileOutputStream = new FileOutputStream(file);

            Bitmap filledBg = BitmapUtils.fillBackground(bitmaps[0], Color.WHITE);
            filledBg.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            Bitmap thumb = BitmapUtils.scaleDownBitmap(filledBg);
            fileOutputStream.flush();
            shareData = new ShareData(file);
            shareData.thumb = BitmapUtils.compressToJpegBytes(thumb, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            shareData = null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return shareData;
    }

    @Override
    protected void onFileSaved(ShareData shareData, Context context) {
        if (shareData == null) {
            notifyResult(false, 1, "");
            return;
        }

        WXMediaMessage msg = buildImageMessage(shareData);
        sendToWeixin(msg, context);
    }

    private void sendToWeixin(WXMediaMessage msg, Context context) {
        boolean isFriendCircle = isFriendQuanShare();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // The app id is read again here, so an id set after construction is still used. With none,
        // the method returns without notifying.
        if (null == wxApi) {
            weixinId = MGInfo.getWeixinId();
            // appId没有设置
            if (TextUtils.isEmpty(weixinId)) {
                LogUtils.logError(TAG, "=======no wechat appkey=======");
                return;
            }
            wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), weixinId, true);
            wxApi.registerApp(weixinId);
            if (null == wxApi) {
                return;
            }
        }
        int wxApiSupportCode = wxApi.getWXAppSupportAPI();
        // 没有安装或已安装不支持第三方分享
        if (0 == wxApiSupportCode) {
            // Uses code 2, the same code as an unsupported Moments share; other failures in this
            // class use code 1.
            notifyResult(false, 2,
                    context.getString(ResourceIds.StringResources.share_no_wechat));
            return;
        }
        if (isFriendCircle) {
            // 分享到朋友圈，但是不支持朋友圈第三方分享
            if (wxApiSupportCode < 553779201) {
                notifyResult(false, 2,
                        context.getString(ResourceIds.StringResources.share_no_wechat));
                return;
            }
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        if (listener != null) {
            listener.onShareStart();
        }
        wxApi.sendReq(req);

    }

    private boolean isFriendQuanShare() {

        if(null == this.shareParams){
            return  false;
        }
        // Only the exact type "weixinFriendQuan" selects Moments; any other type, or null, sends
        // to a chat.
        return "weixinFriendQuan".equals(this.shareParams.type);
    }

    /**
     * 新建分享到小程序的消息内容
     */
    private WXMediaMessage buildMiniProgramMessage(ShareParams shareParams, Bitmap image) {

        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = shareParams.link;
        // A placeholder user name is used when the params leave it empty.
        miniProgramObj.userName = TextUtils.isEmpty(shareParams.miniProgramUserName) ? "YOUR_MINI_PROGRAM_USER_NAME" : shareParams.miniProgramUserName;
        miniProgramObj.path = shareParams.miniProgramPath;
        miniProgramObj.miniprogramType = ShareConfig.getMiniProgramType();
        miniProgramObj.withShareTicket = shareParams.withShareTicket;
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = shareParams.title;
        msg.description = shareParams.content;
        // Mini-program thumbnails are fitted within 400 pixels; web-page thumbnails within 250.
        msg.setThumbImage(scaleBitmap(image,400));
        return msg;
    }


    private WXMediaMessage buildWebpageMessage(String title, String description, Bitmap image, String url) {
        WXMediaMessage mediaMsg = new WXMediaMessage();
        mediaMsg.title = title;
        mediaMsg.description = description;
        //生成缩略图
        Bitmap thumb = createThumbnail(image);
        mediaMsg.setThumbImage(thumb);

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        mediaMsg.mediaObject = webpage;
        return mediaMsg;
    }

    private Bitmap createThumbnail(Bitmap image) {
        final int THUMB_SIZE = 250;
        return scaleBitmap(image,THUMB_SIZE);
    }

    private Bitmap scaleBitmap(Bitmap image, final int TARGET_SIZE) {
        // Works out the target size first, then draws the image over white, scales it without
        // filtering, and recycles the white copy once the scaled one exists.
        Size size = new Size(image.getWidth(), image.getHeight());
        this.fitToLimit(size, TARGET_SIZE);

        Bitmap bitmap = BitmapUtils.fillBackground(image, Color.WHITE);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, size.width, size.height, false);
        bitmap.recycle();
        return thumbBmp;
    }

    private WXMediaMessage buildImageMessage(ShareData shareData) {
        WXMediaMessage mediaMsg = new WXMediaMessage();

        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(shareData.file.getAbsolutePath());
        mediaMsg.mediaObject = imageObject;
        mediaMsg.thumbData = shareData.thumb;
        return mediaMsg;
    }

    /**
     * Shrinks the larger side to the limit and scales the other side by the aspect ratio; images
     * already within the limit keep their size. With a limit of 250, 1000x500 has ratio 2 and
     * becomes 250x125, while 800x800 has ratio 1, takes the else branch and becomes 250x250. If
     * truncation leaves a side at 0, as 1000x2 would give 250x0, both sides are set to the limit.
     */
    private void fitToLimit(Size originSize, final int limit) {
        if (originSize.width > limit || originSize.height > limit) {
            float ratio = (float) originSize.width/originSize.height;
            if (ratio > 1) {
                originSize.width = limit;
                originSize.height = (int)(originSize.width/ratio);
            }else {
                originSize.height = limit;
                originSize.width = (int)(originSize.height*ratio);
            }
        }
        if (originSize.width <= 0 || originSize.height <= 0) {
            originSize.width = limit;
            originSize.height = limit;
        }
    }

}
