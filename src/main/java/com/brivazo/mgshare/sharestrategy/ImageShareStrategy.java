/*
 * Loads the share's image URL as a Bitmap and passes it to the subclass's onBitmapReady. An empty
 * URL or a failed load ends the share with a failure result, error code 1.
 */
package com.brivazo.mgshare.sharestrategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixronex.image.ImageRequestUtils;
import com.brivazo.mgshare.sharestrategy.params.ShareParams;

public abstract class ImageShareStrategy extends ShareStrategy {

    public ImageShareStrategy(ShareParams shareParams) {
        super(shareParams);
    }

    @Override
    public void share(final Context context) {
        if (TextUtils.isEmpty(shareParams.imageUrl)) {
            notifyResult(false, 1, "");
            return;
        }
        // Success and failure both arrive through this callback, and the captured context is
        // handed on to onBitmapReady so the subclass can start its own share.
        ImageRequestUtils.requestBitmap(context, shareParams.imageUrl, new ImageRequestUtils.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                onBitmapReady(bitmap, context);
            }

            @Override
            public void onFailed() {
                notifyResult(false, 1, "");
            }
        });
    }

    protected abstract void onBitmapReady(Bitmap bitmap, Context context);
}
