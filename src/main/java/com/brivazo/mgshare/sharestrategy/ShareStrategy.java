/*
 * Base for the share targets: a subclass implements share and may override shareImage, saveBitmaps
 * and onFileSaved for the image path. On that path SaveBitmapTask calls saveBitmaps on a worker
 * thread and passes its result to onFileSaved on the main thread. Outcomes go through
 * notifyResult, which tells the optional listener, posts an event Intent on the shared bus and
 * forwards the code to ShareDispatcher.
 */
package com.brivazo.mgshare.sharestrategy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixronex.eventbus.EventBusHolder;
import com.brivazo.mgshare.ShareDispatcher;
import com.brivazo.mgshare.sharestrategy.params.ShareParams;

import java.io.File;

public abstract class ShareStrategy {
    protected static String TAG = "ShareStrategy";
    protected ShareParams shareParams;
    ShareDispatcher.ShareStatusListener listener;

    public void setListener(ShareDispatcher.ShareStatusListener listener) {
        this.listener = listener;
    }

    public ShareStrategy(ShareParams shareParams) {
        this.shareParams = shareParams;
    }

    public abstract void share(Context context);

    public void shareImage(Bitmap bitmap, Context context) {

    }

    /**
     * Holds either a saved file or raw image bytes with a thumbnail, depending on the constructor
     * used; the other fields stay null. Being non-static, each instance belongs to a strategy
     * instance.
     */
    public class ShareData {
        public File file;
        public byte[] data;
        public byte[] thumb;

        public ShareData(byte[] data, byte[] thumb) {
            this.data = data;
            this.thumb = thumb;
        }

        public ShareData(File file) {
            this.file = file;
        }
    }

    protected void onFileSaved(ShareData data, Context context) {
    }

    /**
     * The default saves nothing and returns null, so a subclass that starts SaveBitmapTask without
     * overriding this gets null in onFileSaved.
     */
    protected ShareData saveBitmaps(Bitmap[] bitmaps) {
        return null;
    }

    public class SaveBitmapTask extends AsyncTask<Bitmap, Void, ShareData> {
        Context context;

        public SaveBitmapTask(Context context) {
            this.context = context;
        }

        @Override
        protected ShareData doInBackground(Bitmap... params) {
            // Runs on the AsyncTask worker thread, so saveBitmaps must not touch views.
            return saveBitmapsInBackground(params);
        }

        @Override
        protected void onPostExecute(ShareData data) {
            onSaveResult(data);
        }

        protected ShareData saveBitmapsInBackground(Bitmap[] params) {
            return saveBitmaps(params);
        }

        protected void onSaveResult(ShareData data) {
            onFileSaved(data, context);
        }
    }

    /**
     * 通知分享结果
     *
     * @param isSuccess 成功or失败
     * @param errCode   错误code
     * @param msg       msg
     */
    protected void notifyResult(boolean isSuccess, int errCode, String msg) {
        broadcastResult(isSuccess, errCode, msg, shareParams.targetType);
    }

    private void broadcastResult(boolean isSuccess, int errCode, String msg, String targetType) {
        Intent intent = new Intent();
        // The default message is used only when msg is empty; the listener, when set, receives it
        // before the bus event and the dispatcher call.
        if (isSuccess) {
            intent.setAction("event_key_share_success");
            intent.putExtra("targetType", shareParams.targetType);
            msg = TextUtils.isEmpty(msg) ? "分享成功" : msg;
            if (listener != null) {
                listener.onSuccess(msg);
            }
        } else {
            intent.setAction("event_key_share_failure");
            intent.putExtra("targetType", shareParams.targetType);
            msg = TextUtils.isEmpty(msg) ? "分享失败" : msg;
            if (listener != null) {
                listener.onFailure(msg);
            }
        }
        EventBusHolder.getBus().post(intent);
        ShareDispatcher.notifyShareResult(errCode, msg, targetType);
    }
}
