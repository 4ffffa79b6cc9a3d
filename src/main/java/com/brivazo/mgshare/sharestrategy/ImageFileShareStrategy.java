/*
 * Shares a bitmap to one named app by saving it as a JPEG file in external storage and sending an
 * ACTION_SEND intent aimed at that app's package. The superclass hands the bitmap to
 * onBitmapReady, which passes it to shareViaIntent. Results go out through notifyResult and the
 * inherited listener.
 */
package com.brivazo.mgshare.sharestrategy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.ixronex.image.BitmapUtils;
import com.ixronex.utils.LogUtils;
import com.brivazo.mgshare.ResourceIds;
import com.brivazo.mgshare.ShareManager;
import com.brivazo.mgshare.sharestrategy.params.ImageShareParams;

import java.io.File;

public class ImageFileShareStrategy extends ImageShareStrategy {
    public ImageFileShareStrategy(ImageShareParams shareParams, Context context){
        super(shareParams);
    }

    @Override
    protected void onBitmapReady(Bitmap image, Context context) {
        shareViaIntent(context, (ImageShareParams) shareParams, image);
    }

    private void shareViaIntent(Context context, ImageShareParams shareParams, Bitmap image) {
        // The target package is checked before any file is written. A missing app fails with code
        // 2 and the app name in the message; later failures use code 1.
        if(!ShareManager.isAppInstalled(context, shareParams.packageName)) {
            notifyResult(false, 2, String.format(context.getString(ResourceIds.StringResources.no_such_app_for_now), shareParams.appName));
            return;
        }

        //保存图片
        try {
            // Saves at quality 100 into the shopapp/share folder of external storage under the
            // base name sharePic. The returned file's path then becomes a file Uri for
            // EXTRA_STREAM.
            String savedImagePath = BitmapUtils.saveBitmap(image, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/shopapp/share/"), "sharePic", 100).getAbsolutePath();
            Uri uri = Uri.fromFile(new File(savedImagePath));

            //通过指定应用分享图片
            Intent intent = new Intent(Intent.ACTION_SEND);
            // NEW_TASK lets startActivity work when the context passed in is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, shareParams.content);
            intent.setPackage(shareParams.packageName);
            intent.setType("image/*");
            context.startActivity(intent);

            // onShareStart fires only after startActivity returns without throwing.
            if (listener != null) {
                listener.onShareStart();
            }
        }
        catch (Exception e) {
            // Any exception from saving or launching reports code 1 with an empty message and is
            // logged.
            notifyResult(false, 1, "");
            LogUtils.logException("sharemanager", e);
        }

    }
}
