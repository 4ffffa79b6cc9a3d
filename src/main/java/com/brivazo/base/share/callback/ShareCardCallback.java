package com.brivazo.base.share.callback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.bellano.debug.MessageHandler;
import com.brivazo.base.utils.social.ShareHelper;
import com.brivazo.mgshare.ShareDispatcher;
import com.brivazo.shareui.R;

/**
 * Shares a rendered share card to the target it was made for; a card that could not be drawn
 * shows the share failure toast.
 */
public class ShareCardCallback implements ShareHelper.ShareCallback {
    private final Activity activity;
    private final String targetType;

    public ShareCardCallback(Activity activity, String targetType) {
        this.activity = activity;
        this.targetType = targetType;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        ShareDispatcher.shareBitmap(activity, targetType, bitmap, null);
    }

    @Override
    public void onFallback() {
        MessageHandler.makeTextRes(activity, R.string.share_failed_toast, Toast.LENGTH_LONG).show();
    }
}
