/*
 * Deprecated singleton entry point for sharing whose share methods delegate to ShareDispatcher; it
 * also offers an installed-app check. A result passed to notifyShareResult is first posted on the
 * event bus as an Intent whose action marks success or failure. It is then forwarded to the
 * callback stored in ShareDispatcher.
 */
package com.brivazo.mgshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixronex.eventbus.EventBusHolder;
import com.ixronex.utils.MGInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class ShareManager {

    /**
     * Created lazily on the first getInstance call; later calls ignore their activity argument.
     */
    private static ShareManager instance;

    private Context context;
    private IWXAPI wxApi = null; //微信api
    public String weixinId = "";


    public interface ShareResultListener {
        void onResult(int resultCode, String resultMsg, String targetType);
    }

    public static boolean isAppInstalled(Context context, String packagename) {
        // A null or empty package name counts as not installed.
        if (packagename == null || "".equals(packagename)) {
            return false;
        }
        try {
            // Without extra flags, packages that were removed with their data kept do not match.
            context.getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private ShareManager(Context context) {
        // Keeps the application context, so the long-lived singleton holds no reference to the
        // activity passed in.
        this.context = context.getApplicationContext();
        // Read once at construction and not refreshed afterwards.
        weixinId = MGInfo.getWeixinId();
    }

    @Deprecated
    public static ShareManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new ShareManager(activity);
        }
        return instance;
    }

    @Deprecated
    public void share(Activity activity, String targetType, String title, String text, String url, String image, ShareResultListener listener) {
        shareToTarget(activity, targetType, title, text, null, url, image, listener);
    }

    @Deprecated
    public void shareToTarget(Activity activity, String targetType, String title, String text, String desc, String url, String image, ShareResultListener listener) {
        ShareDispatcher.shareToTarget(activity, targetType, title, text, desc, url, image, listener);
    }


    //notify share sdk result
    @Deprecated
    public void notifyShareResult(boolean isSuccess, int resultCode, String resultMsg, String targetType) {
        Intent intent = new Intent();
        if (isSuccess) {
            intent.setAction("event_key_share_success");
            // Only the action and targetType go into the intent; the message is not attached.
            intent.putExtra("targetType",targetType);
            if (TextUtils.isEmpty(resultMsg)) {
                // An empty message defaults to a generic success text, or the failure text below,
                // before it is forwarded.
                resultMsg = "分享成功";
            }
        } else {
            intent.setAction("event_key_share_failure");
            intent.putExtra("targetType",targetType);
            if (TextUtils.isEmpty(resultMsg)) {
                resultMsg = "分享失败";
            }
        }

        EventBusHolder.getBus().post(intent);
        // The event bus post is issued before the dispatcher callback is invoked.
        onShareResult(resultCode, resultMsg, targetType);
    }

    @Deprecated
    public void setShareListener(ShareResultListener listener) {
        ShareDispatcher.setShareCallback(listener);
    }

    @Deprecated
    public void onShareResult(int resultCode, String resultMsg, String targetType) {
        ShareDispatcher.notifyShareResult(resultCode, resultMsg, targetType);
    }
}
