/*
 * Saves bitmaps to external storage, builds share links and renders share-card bitmaps. For
 * saving, saveRemoteImage loads a URL into a bitmap, then saveBitmap and saveBitmapAs check
 * storage and permission and hand the bitmap to SaveBitmapTask. That task writes the file on a
 * worker thread, asks the media scanner to index it and shows a result toast. openShareUri builds
 * a query URI, validates it with isValidShareUri and hasRequiredShareParams, then either routes to
 * login or dispatches a share action. The shareXxx methods pair a card view with its data and
 * report through ShareCallback, giving either the rendered bitmap or a fallback.
 */
package com.brivazo.base.utils.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.ixronex.image.ImageRequestUtils;
import com.bellano.debug.MessageHandler;
import com.bellano.uri.LoginRouter;
import com.brivazo.router.ActionDispatcher;
import com.brivazo.base.share.ShareUriConstants;
import com.brivazo.mgpermission.PermissionRequest;
import com.brivazo.mgpermission.base.PermissionGroups;
import com.brivazo.share.ShareResources;
import com.brivazo.user.manager.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 社交分享工具类
 */
public class ShareHelper {
    /**
     * Resolved once when the class loads, from the external storage root; SaveBitmapTask writes
     * every saved image under this directory.
     */
    public static final String SAVE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brivazo/transformer/brivazo/";

    /**
     * An empty or null URL returns without loading anything; a failed load is ignored, so the
     * caller gets no signal either way.
     */
    public static void saveRemoteImage(final Context context, String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return ;
        }
        ImageRequestUtils.requestBitmap(context, imgUrl, new ImageRequestUtils.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Only a live bitmap is saved, because a recycled one cannot be compressed later
                // by SaveBitmapTask.
                if (bitmap != null && !bitmap.isRecycled()) {
                    saveBitmap(context, bitmap);
                }
            }

            @Override
            public void onFailed() {

            }
        });
    }

    public static void saveBitmap(final Context context, final Bitmap bitmap) {
        // Type 0 selects PNG, since only type 1 means JPEG.
        saveBitmapAs(context, bitmap, 0);
    }

    /**
     * type 为 1 时保存为 jpg，否则保存为 png
     */
    public static void saveBitmapAs(final Context context, final Bitmap bitmap, int type) {
        // Checked before the permission prompt, so a missing card only shows a toast and never
        // asks for permission.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            MessageHandler.makeTextRes(context, ShareResources.StringRes.share_no_sdcard, Toast.LENGTH_LONG).show();
            return;
        }
        // The name is a timestamp to the second, with "kk" giving the hour as 1–24; saving at
        // 14:05:09 gives a name ending "14.05.09.png". Two saves of the same format in the same
        // second get the same name, and the later write replaces the file.
        String uuid = DateFormat.format("yyyy-MM-dd kk.mm.ss",
                System.currentTimeMillis()).toString();

        String fileName = uuid + (type == 1 ? ".jpg" : ".png");
        // The task is built up front but runs only from onSuccessful; each call makes a new task
        // because an AsyncTask can execute only once.
        final SaveBitmapTask task = new SaveBitmapTask(context, fileName, type);
        PermissionRequest permissionRequest = new PermissionRequest(new PermissionRequest.RequestCallback() {
            @Override
            public void onSuccessful() {
                task.execute(bitmap);
            }

            @Override
            public void onFailure() {
                MessageHandler.makeText(context, "没有权限，操作取消", Toast.LENGTH_SHORT).show();
            }
        }, PermissionGroups.storagePermissions);
        permissionRequest.requestWithRetry("权限申请", "保存图片功能需要打开存储权限哦");
    }

    /**
     * 有 title 时返回“title（subtitle）”，subtitle 为空时只返回 title；
     * title 为空时返回 subtitle。
     *
     * @param title
     * @param subtitle
     * @return
     */
    public static String formatTitle(String title, String subtitle) {
        // Both title and subtitle empty gives ""; title "A" with subtitle "B" gives "A（B）", using
        // full-width brackets.
        StringBuilder sb = new StringBuilder("");
        if (TextUtils.isEmpty(title)) {
            sb.append(TextUtils.isEmpty(subtitle) ? "" : subtitle);
        } else {
            sb.append(title);
            if (!TextUtils.isEmpty(subtitle)) {
                sb.append("（").append(subtitle).append("）");
            }
        }
        return sb.toString();
    }

    /**
     * 跳转分享页
     *
     * @param context
     * @param type         分享类型
     * @param iid
     * @param title        分享标题
     * @param imgUrl       图片URL
     * @param sharedPicUrl 作为 linkUrl 参数传递
     */
    public static void openShareUri(Context context, final int type, String iid, String userId, String shopId,
                                    String title, String imgUrl, String sharedPicUrl) {
        // The failure text is read before building the URI, so it is ready for the invalid-link
        // branch at the end.
        String shareFailedToastText = context.getResources().getString(ShareResources.StringRes.share_failed_toast);
        Uri.Builder builder = ShareUriConstants.SHARE_URI.buildUpon();
        // type is always appended, so the type check in validation only fails if SHARE_URI itself
        // differs from what is expected. The other parameters are added only when non-empty, which
        // lets validation treat an absent key as missing.
        builder.appendQueryParameter("type", String.valueOf(type));
        if (!TextUtils.isEmpty(iid)) {
            builder.appendQueryParameter("iid", iid);
        }
        if (!TextUtils.isEmpty(userId)) {
            builder.appendQueryParameter("userId", userId);
        }
        if (!TextUtils.isEmpty(shopId)) {
            builder.appendQueryParameter("shopId", shopId);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.appendQueryParameter("title", title);
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            builder.appendQueryParameter("imgUrl", imgUrl);
        }
        if (!TextUtils.isEmpty(sharedPicUrl)) {
            builder.appendQueryParameter("linkUrl", sharedPicUrl);
        }

        Uri uri = builder.build();
        String shareUri = uri.toString();
        // Validity depends on the scheme and host of SHARE_URI plus the parameters added above. A
        // logged-out user is sent to login, and this method does not dispatch the share
        // afterwards.
        if (isValidShareUri(shareUri)) {
            if (!UserManager.getInstance(context).isLoggedIn()) {
                LoginRouter.openLogin(context);
            } else {
                ActionDispatcher.getInstance().dispatch(new ActionDispatcher.ShareAction(context, uri));
            }
        } else {
            MessageHandler.makeText(context, shareFailedToastText, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 校验分享链接：必须是 mgjim://share，
     * 并且带有 iid、type 以及 shopId 或 userId 之一，或者带有 title、imgUrl、linkUrl。
     *
     * @param shareUri
     * @return 满足上述条件返回true，否则返回false
     */
    private static boolean isValidShareUri(String shareUri) {
        // The title/imgUrl/linkUrl path is only evaluated when the id-based check fails. A URI
        // with title, imgUrl and linkUrl but no iid passes through the second branch.
        if (!hasRequiredShareParams(shareUri)) {
            Uri uri = Uri.parse(shareUri);
            if (uri == null) {
                return false;
            }
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme) || !"mgjim".equals(scheme)) {
                return false;
            }
            String host = uri.getHost();
            if (TextUtils.isEmpty(host) || !"share".equals(host)) {
                return false;
            }
            String title = uri.getQueryParameter("title");
            String imgUrl = uri.getQueryParameter("imgUrl");
            String linkUrl = uri.getQueryParameter("linkUrl");
            String iid = uri.getQueryParameter("iid");
            String shopId = uri.getQueryParameter("shopId");
            String userId = uri.getQueryParameter("userId");
            String type = uri.getQueryParameter("type");
            // Rejects only when both parameter sets are incomplete. For example, title and linkUrl
            // without imgUrl, plus iid and type without shopId or userId, returns false.
            if ((TextUtils.isEmpty(title) || TextUtils.isEmpty(linkUrl) || TextUtils.isEmpty(imgUrl))
                    && (TextUtils.isEmpty(iid) || TextUtils.isEmpty(type) || (TextUtils.isEmpty(shopId) && TextUtils.isEmpty(userId)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the link has the expected scheme and host, plus iid, type and at least one
     * of shopId or userId. For example, iid=1, type=2 and userId=u passes, while iid and type
     * alone fail.
     */
    private static boolean hasRequiredShareParams(String shareUri) {
        Uri uri = Uri.parse(shareUri);
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme) || !"mgjim".equals(scheme)) {
            return false;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host) || !"share".equals(host)) {
            return false;
        }

        String iid = uri.getQueryParameter("iid");
        String shopId = uri.getQueryParameter("shopId");
        String userId = uri.getQueryParameter("userId");
        String type = uri.getQueryParameter("type");
        return !(TextUtils.isEmpty(iid) || TextUtils.isEmpty(type) || (TextUtils.isEmpty(shopId) && TextUtils.isEmpty(userId)));
    }


    /**
     * The second argument is written to data.linkUrl before setData, so the view reads it with the
     * rest of the data. The callback must be non-null, because both listener paths call it.
     */
    public static void shareGoods(final Activity activity, String imageUrl, ShareGoodsData data, ShareCallback callback, boolean breakIfActivityFinish) {
        final GoodsShareView view = new GoodsShareView(activity);
        data.linkUrl = imageUrl;
        view.setBreakIfActivityFinish(breakIfActivityFinish);
        view.setData(data);
        // When the data already holds a resource, it is passed to the view directly after setData.
        if (data.getResource() != null) {
            view.onResourceReady(data.getResource());
        }
        view.setOnLoadListener(new BaseShareCardView.LoadListener() {
            @Override
            public void onLoaded() {
                Bitmap bitmap = view.getSelfBitmap();
                // Exactly one callback fires per listener event: onBitmapReady for a usable
                // bitmap, and onFallback for a null or recycled bitmap or a failed load.
                if (bitmap != null && !bitmap.isRecycled()) {
                    callback.onBitmapReady(bitmap);
                } else {
                    callback.onFallback();
                }
            }

            @Override
            public void onFailed() {
                callback.onFallback();
            }
        });
    }

    /**
     * Uses true for breakIfActivityFinish; the same default applies to the other short overloads.
     */
    public static void shareGoods(final Activity activity, String linkUrl, ShareGoodsData data, ShareCallback callback) {
        shareGoods(activity, linkUrl, data, callback, true);
    }

    /**
     * Works the same way as shareGoods, with LifestyleDetailShareView and round corners turned off
     * before setData.
     */
    public static void shareDetail(final Activity activity, String linkUrl, ShareDetailData data, ShareCallback callback, boolean breakIfActivityFinish) {
        final LifestyleDetailShareView view = new LifestyleDetailShareView(activity);
        data.linkUrl = linkUrl;
        view.setBreakIfActivityFinish(breakIfActivityFinish);
        // 不添加圆角
        view.setNeedRoundCorner(false);
        view.setData(data);
        if (data.getResource() != null) {
            view.onResourceReady(data.getResource());
        }
        view.setOnLoadListener(new BaseShareCardView.LoadListener() {
            @Override
            public void onLoaded() {
                Bitmap bitmap = view.getSelfBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    callback.onBitmapReady(bitmap);
                } else {
                    callback.onFallback();
                }
            }

            @Override
            public void onFailed() {
                callback.onFallback();
            }
        });
    }

    public static void shareDetail(final Activity activity, String linkUrl, ShareDetailData data, ShareCallback callback) {
        shareDetail(activity, linkUrl, data, callback, true);
    }

    /**
     * Works the same way as shareGoods, with UserShareView and no corner setting.
     */
    public static void shareUser(final Activity activity, String linkUrl, ShareUserData data, ShareCallback callback, boolean breakIfActivityFinish) {
        final UserShareView view = new UserShareView(activity);
        data.linkUrl = linkUrl;
        view.setBreakIfActivityFinish(breakIfActivityFinish);
        view.setData(data);
        if (data.getResource() != null) {
            view.onResourceReady(data.getResource());
        }
        view.setOnLoadListener(new BaseShareCardView.LoadListener() {
            @Override
            public void onLoaded() {
                Bitmap bitmap = view.getSelfBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    callback.onBitmapReady(bitmap);
                } else {
                    callback.onFallback();
                }
            }

            @Override
            public void onFailed() {
                callback.onFallback();
            }
        });
    }

    public static void shareUser(final Activity activity, String linkUrl, ShareUserData data, ShareCallback callback) {
        shareUser(activity, linkUrl, data, callback, true);
    }

    /**
     * Works the same way as shareGoods, with ShopShareView2; here setNeedCorner(false) is called
     * after the data and resource are applied.
     */
    public static void shareShop(final Activity activity, String imageUrl, ShareShopData data, ShareCallback callback, boolean breakIfActivityFinish) {
        final ShopShareView2 view = new ShopShareView2(activity);
        data.linkUrl = imageUrl;
        view.setBreakIfActivityFinish(breakIfActivityFinish);
        view.setData(data);
        if (data.getResource() != null) {
            view.onResourceReady(data.getResource());
        }
        view.setNeedCorner(false);
        view.setOnLoadListener(new BaseShareCardView.LoadListener() {
            @Override
            public void onLoaded() {
                Bitmap bitmap = view.getSelfBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    callback.onBitmapReady(bitmap);
                } else {
                    callback.onFallback();
                }
            }

            @Override
            public void onFailed() {
                callback.onFallback();
            }
        });
    }

    /**
     * Renders album data with ShopShareView rather than ShopShareView2, also with corners off.
     */
    public static void shareAlbum(final Activity activity, String imageUrl, ShareAlbumData data, ShareCallback callback, boolean breakIfActivityFinish) {
        final ShopShareView view = new ShopShareView(activity);
        data.linkUrl = imageUrl;
        view.setBreakIfActivityFinish(breakIfActivityFinish);
        view.setData(data);
        if (data.getResource() != null) {
            view.onResourceReady(data.getResource());
        }
        view.setNeedCorner(false);
        view.setOnLoadListener(new BaseShareCardView.LoadListener() {
            @Override
            public void onLoaded() {
                Bitmap bitmap = view.getSelfBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    callback.onBitmapReady(bitmap);
                } else {
                    callback.onFallback();
                }
            }

            @Override
            public void onFailed() {
                callback.onFallback();
            }
        });
    }

    public static void shareShop(final Activity activity, String imageUrl, ShareShopData data, ShareCallback callback) {
        shareShop(activity, imageUrl, data, callback, true);
    }

    public static void shareAlbum(final Activity activity, String imageUrl, ShareAlbumData data, ShareCallback callback) {
        shareAlbum(activity, imageUrl, data, callback, true);
    }

    public static void shareComponent(final Activity activity, String imageUrl, ComponentShareData data, ShareCallback callback) {
        // An unknown componentId returns here without calling either callback method, so the
        // caller must not wait for one. Unlike the other share methods, this one never calls
        // setBreakIfActivityFinish.
        final BaseShareCardView view = createComponentView(data.componentId, activity);
        if (view == null) {
            return;
        }
        view.setData(data);
        if (data.getResource() != null) {
            view.onResourceReady(data.getResource());
        }
        view.setOnLoadListener(new BaseShareCardView.LoadListener() {
            @Override
            public void onLoaded() {
                Bitmap bitmap = view.getSelfBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    callback.onBitmapReady(bitmap);
                } else {
                    callback.onFallback();
                }
            }

            @Override
            public void onFailed() {
                callback.onFallback();
            }
        });
    }

    /**
     * Maps component ids 1, 3, 4, 5 and 8 to their card views. Any other id, such as 2, 6 or 7,
     * returns null.
     */
    public static BaseShareCardView createComponentView(int type, Activity activity) {
        if (type == 1) {
            return new SharePunchCardView(activity);
        } else if (type == 4) {
            return new NoteShareView(activity);
        } else if (type == 5) {
            return new FoodShareCardView(activity);
        } else if (type == 3) {
            return new ConstellationShareView(activity);
        } else if (type == 8) {
            return new MemorialDayShareView(activity);
        } else {
            return null;
        }
    }

    /**
     * Writes one bitmap to SAVE_DIR on a worker thread, then reports the outcome with a toast on
     * the main thread.
     */
    private static class SaveBitmapTask extends AsyncTask<Bitmap, Integer, Boolean> {

        private Context context = null;
        private String fileName = null;
        /**
         * 1 selects JPEG; any other value selects PNG, matching the file extension chosen in
         * saveBitmapAs.
         */
        private int format;

        public SaveBitmapTask(Context context, String fileName, int format) {
            this.context = context;
            this.fileName = fileName;
            this.format = format;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, which is why the toast is shown from here.
            onSaveResult(result);
        }

        protected void onSaveResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                MessageHandler.makeTextRes(context, ShareResources.StringRes.share_save_success, Toast.LENGTH_LONG).show();
            } else {
                MessageHandler.makeTextRes(context, ShareResources.StringRes.share_save_fail, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Only params[0] is written. A true result means the stream opened and compress ran
         * without an IOException; the boolean returned by compress is not consulted.
         */
        protected Boolean saveBitmap(Bitmap... params) {
            Bitmap bitmap = params[0];
            FileOutputStream out = null;
            File dir = new File(SAVE_DIR);
            File file = new File(dir, fileName);
            try {
                // The result of mkdirs is not checked. If the directory is missing, opening the
                // stream throws an IOException and the method returns false.
                dir.mkdirs();
                out = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality; PNG is lossless and ignores this value.
                bitmap.compress(format == 1 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
                // The scan runs asynchronously and its callback only logs, so the task may return
                // before the gallery has indexed the file.
                MediaScannerConnection.scanFile(context, new String[]{file.toString()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                return true;
            } catch (IOException e) {
                Log.w("ExternalStorage", "Error writing " + file, e);
                return false;
            } finally {
                // Closing happens on every path so the file handle is released; a close failure is
                // only printed and does not change the result.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // Runs off the main thread, so the file I/O never blocks the UI.
            return saveBitmap(params);
        }
    }

    /**
     * The shareXxx methods call exactly one of these per load event from their card view.
     */
    public interface ShareCallback {
        void onBitmapReady(final Bitmap bitmap);
        void onFallback();
    }
}
