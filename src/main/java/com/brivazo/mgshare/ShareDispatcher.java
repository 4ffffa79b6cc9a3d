/*
 * Sends share requests to a ShareStrategy chosen by ShareStrategyFactory and passes results back
 * to a single callback. Entry points build ShareParams and go through shareWithParams, while
 * shareBitmap hands a bitmap straight to its strategy. All state is static: the result callback,
 * the status listener given to strategies, and the target type of the last share that found a
 * strategy. notifyShareResult reads these when a result arrives. A null callback argument keeps
 * the one stored earlier, so a later share's result can reach an older listener.
 */
package com.brivazo.mgshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brivazo.mgshare.sharestrategy.ShareStrategy;
import com.brivazo.mgshare.sharestrategy.ShareStrategyFactory;
import com.brivazo.mgshare.sharestrategy.params.ImageShareParams;
import com.brivazo.mgshare.sharestrategy.params.ShareParams;

public class ShareDispatcher {

    public  interface  ShareStatusListener{
        public void  onCancel();
        public void  onSuccess(String message);
        public void  onFailure(String message);
        public void  onShareStart();

    }
    /**
     * Status listener handed to each strategy built in shareWithParams; shareBitmap does not set
     * it.
     */
    public static ShareStatusListener listener;

    private static ShareManager.ShareResultListener shareCallback;
    /**
     * Target type of the most recent share that found a strategy; notifyShareResult clears it only
     * after a WeChat result.
     */
    private static String targetType = "";
    
    @Deprecated
    public static void shareLink(Activity activity, String targetType, String title, String text, String url, String imageUrl) {
        // Passes a null description and whatever callback is currently stored.
        ShareDispatcher.shareToTarget(activity, targetType, title, text, null, url, imageUrl, shareCallback);
    }

    public static void shareToTarget(Activity activity, String targetType, String title, String text, String desc, String url, String image, ShareManager.ShareResultListener callback) {
        ShareParams params = createParams(targetType, title, text, desc, url, image);
        ShareDispatcher.shareWithParams(activity, params, callback);
    }
    
    public static void shareBitmap(Activity activity, String targetType, Bitmap bitmap, ShareManager.ShareResultListener callback) {
        if (callback != null) {
            shareCallback = callback;
        }
        ShareStrategy strategy = ShareStrategyFactory.createByType(targetType, bitmap, activity);
        if (strategy != null) {
            ShareDispatcher.targetType = targetType;
            strategy.shareImage(bitmap, activity);
        } else {
            // An unsupported type here is reported through the stored callback with code 3, rather
            // than thrown as in shareWithParams.
            notifyShareResult(3, "不支持该类型的分享", targetType);
        }
    }
    
    public static void shareWithExtras(Activity activity, String targetType, String title, String text, String desc,
                                       String hashtag, String url, String image, ShareManager.ShareResultListener callback) {
        shareWithOptions(activity, targetType, title, text, desc, hashtag, url, image, false, callback);
    }

    public static void shareWithOptions(Activity activity, String targetType, String title, String text, String desc,
                                        String hashtag, String tumbnailUrl, String bigImage, boolean repostable, ShareManager.ShareResultListener callback) {
        // The description slot is null, and the URL slot gets the thumbnail URL. desc and hashtag
        // are reused as the mini program path and user name.
        ShareParams params = new ShareParams(targetType, title, text, null, tumbnailUrl, bigImage);
        params.miniProgramPath = desc;
        params.miniProgramUserName = hashtag;
        params.withShareTicket = repostable;
        ShareDispatcher.shareWithParams(activity, params, callback);
    }

    public static void shareWithParams(Activity activity, ShareParams params, ShareManager.ShareResultListener callback) {
        // The callback is stored before the null check, so a call that then throws still replaces
        // it.
        if (callback != null) {
            shareCallback = callback;
        }

        if (params == null) {
            throw new IllegalArgumentException("---params is not nullable, maybe targetType is not supported---");
        }

        // A null or empty image URL is replaced by the default image URL.
        if(TextUtils.isEmpty(params.imageUrl)) {
            params.imageUrl = defaultImageUrl;
        }

        ShareStrategy strategy = ShareStrategyFactory.create(params, activity);

        if (strategy != null) {
            strategy.setListener(listener);
            targetType = params.targetType;
            // The type is recorded before share runs, so a result reported during share already
            // sees it.
            strategy.share(activity);
        } else {
            String errString = "--targetType=" + params.targetType + " is not supported, " +
                    "maybe MGShareManager.SHARE_TARGET_SYSTEM is suitable";
            throw new IllegalArgumentException(errString);
        }
    }

    private static String defaultImageUrl = "http://cdn.example/share/default_icon_76x76.png";

    private static ShareParams createParams(String targetType, String title, String text, String desc, String url, String image) {
        ShareParams params = null;
        // A null targetType throws NullPointerException here, as a switch on a String does.
        switch (targetType) {
            // these targets carry the package name of the target app
            case "pinterest":
            case "twitter":
            case "instagram":
            case "facebook":
                // These four types get ImageShareParams carrying the target app's package name;
                // for example, "twitter" gives "com.twitter.android".
                params = new ImageShareParams(title, text, desc, url, image, getTargetPackage(targetType), normalizeTarget(targetType));
                break;
            default:
                params = new ShareParams(targetType, title, text, desc, url, image);
                break;
        }
        return params;
    }

    private static String getTargetPackage(String targetType) {
        String target = "";
        switch (targetType) {
            case "pinterest":
                target = "com.pinterest";
                break;
            case "twitter":
                target = "com.twitter.android";
                break;
            case "instagram":
                target = "com.instagram.android";
                break;
            case "facebook":
                target = "com.facebook.katana";
                break;
            default:
                break;
        }
        // Empty string for any type outside the four listed.
        return target;
    }
    
    public static void setShareCallback(ShareManager.ShareResultListener callback) {
        shareCallback = callback;
    }

    //notify share sdk result
    public static void notifyShareResult(int resultCode, String resultMsg, String targetType) {
        if (shareCallback == null) {
            return;
        }

        // For the two WeChat types, the stored type replaces the argument and is then cleared. A
        // second result for the same share therefore reports the argument instead.
        if (!TextUtils.isEmpty(ShareDispatcher.targetType) && (ShareDispatcher.targetType.equals("weixinFriend")
                || ShareDispatcher.targetType.equals("weixinFriendQuan"))) {
            shareCallback.onResult(resultCode, resultMsg, ShareDispatcher.targetType);
            ShareDispatcher.targetType = "";
        } else {
            shareCallback.onResult(resultCode, resultMsg, targetType);
        }
    }

    private static String normalizeTarget(String targetType) {
        // Returns the type unchanged.
        return targetType;
    }
}
