/*
 * Shares to QQ or Qzone through the Tencent SDK, either as a text-and-image share built from
 * title, summary, target URL and image URL, or as a local image file. For images, shareImage
 * checks the installed QQ version, then SaveBitmapTask writes the bitmap to the external cache on
 * a worker thread via saveBitmaps, and onFileSaved sends the file path to QQ. Both paths report
 * through shareListener, which maps SDK callbacks to notifyResult codes: success -1, cancel 0,
 * error 1.
 */
package com.brivazo.mgshare.sharestrategy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixronex.utils.LogUtils;
import com.ixronex.utils.MGInfo;
import com.ixronex.utils.MetaDataReader;
import com.brivazo.mgshare.BitmapUtils;
import com.brivazo.mgshare.sharestrategy.params.ShareParams;
import com.tencent.open.utils.SystemUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QQShareStrategy extends ShareStrategy {
    private Tencent tencent;

    @Override
    public void share(Context context) {
        if (tencent == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);//设置分享类型为纯图文分享
        bundle.putString("title", shareParams.title);
        bundle.putString("summary", shareParams.summary);
        bundle.putString("targetUrl", shareParams.targetUrl);
        bundle.putString("imageUrl", shareParams.imageUrl);
        if (!TextUtils.isEmpty(appName)) {
            bundle.putString("appName", appName);
        } else {
            LogUtils.logError(TAG, "=======no APP NAME=======");
        }
        // Qzone adds cflag 0x01 and plain QQ sends no flag; equals is called on targetType, so it
        // must be non-null here.
        if (shareParams.targetType.equals("qzone")) {
            bundle.putInt("cflag", 0x01);
        }
        // The context is cast to Activity, so callers must pass an Activity rather than an
        // application context.
        tencent.shareToQQ((Activity) context, bundle, shareListener);
    }

    /**
     * Application context kept from the constructor because saveBitmaps runs on a worker thread
     * and receives no context of its own.
     */
    private Context appContext;

    @Override
    public void shareImage(Bitmap bitmap, final Context context) {
        int ret = SystemUtils.compareQQVersion(context, "4.3.0");
        // A negative comparison is treated as QQ missing or older than 4.3.0, and the image path
        // stops before any file is written.
        if (ret < 0) {
            notifyResult(false, 1, "您还没有安装QQ或者QQ版本过低");
            return;
        }
        super.shareImage(bitmap, context);
        new SaveBitmapTask(context).execute(bitmap);
    }

    @Override
    protected ShareData saveBitmaps(Bitmap[] bitmaps) {
        FileOutputStream fos = null;
        if (bitmaps == null) {
            return null;
        }
        try {
            // Only the first bitmap is written; a null array, an empty array or a null first
            // element yields null, which onFileSaved reports as failure.
            if (bitmaps.length > 0 && bitmaps[0] != null) {
                File file = new File(appContext.getExternalCacheDir(), System.currentTimeMillis() + ".png");
                fos = new FileOutputStream(file);
                // The bitmap is drawn over opaque white (0xffffffff) and compressed as JPEG at
                // quality 50 before the stream is flushed.
                Bitmap bg = BitmapUtils.fillBackground(bitmaps[0], 0xffffffff);
                bg.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                fos.flush();
                return new ShareData(file);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onFileSaved(ShareData data, Context context) {
        super.onFileSaved(data, context);
        // saving the bitmap failed, or no QQ app id is configured
        if (data == null || data.file == null || tencent == null) {
            notifyResult(false, 1, "");
            return;
        }
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", data.file.getAbsolutePath());

        if (!TextUtils.isEmpty(appName)) {
            params.putString("appName", appName);
        }
        // Qzone gets cflag 1 and plain QQ gets 2; this null-safe comparison lets a null targetType
        // fall through to 2.
        if ("qzone".equals(shareParams.targetType)) {
            params.putInt("cflag", 1);
        } else {
            params.putInt("cflag", 2);
        }
        tencent.shareToQQ((Activity) context, params, shareListener);
    }

    private String appName = "";

    /**
     * Package-private, so only code in this package, such as ShareStrategyFactory, can create it.
     * Tencent is created only when a QQ app id exists, otherwise tencent stays null and both share
     * paths stop.
     */
    QQShareStrategy(ShareParams shareParams, Context context) {
        super(shareParams);
        appContext = context.getApplicationContext();
        String qqKey = MGInfo.getQQId();
        appName = MetaDataReader.readMetaData(context, "key_app_name");
        if (!TextUtils.isEmpty(qqKey)) {
            tencent = Tencent.createInstance(qqKey, context);
        } else {
            LogUtils.logError(TAG, "=======no Tencent appkey=======");
        }
    }

    IUiListener shareListener = new IUiListener() {

        @Override
        public void onError(UiError error) {
            notifyResult(false, 1, "");
        }

        @Override
        public void onComplete(Object response) {
            notifyResult(true, -1, "");
        }

        @Override
        public void onCancel() {
            notifyResult(false, 0, "");
        }
    };
}
