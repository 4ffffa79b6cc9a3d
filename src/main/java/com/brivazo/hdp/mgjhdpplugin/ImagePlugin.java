/*
 * Lets web pages pick, crop and upload a photo, take a camera shot, capture the web view as an
 * image, and switch long-press saving on or off. execute dispatches each action. The image actions
 * store the CallbackContext, aspect ratio and quality in fields, then open a camera or gallery
 * activity. That activity's result comes back in onActivityResult, which passes a file path to
 * handleImageFile. Without a crop ratio the file is scaled, saved again, reopened as a stream and
 * posted by updateImageUrl, whose listener replies to the stored callback. The screenshot action
 * draws the web view into a bitmap and writes it to external storage on a background task.
 */
package com.brivazo.hdp.mgjhdpplugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.PopupWindow;

import com.ixronex.image.BitmapUtils;
import com.ixronex.utils.UriUtils;
import com.google.gson.Gson;
import com.bellano.api.BaseApi;
import com.bellano.api.ModelResponseListener;
import com.bellano.uri.UriNavigator;
import com.brivazo.hdp.framework.extend.HDPBasePlugin;
import com.brivazo.hdp.framework.extend.MeiliWebContainerInterface;
import com.brivazo.hdp.mgjhdpplugin.entity.MGImageData;
import com.brivazo.hdp.mgjhdpplugin.image.R;
import com.brivazo.hdp.plugins.mitengine.MITWebView;
import com.brivazo.hdp.plugins.mitengine.container.MeiliWebController;
import com.brivazo.mgpermission.PermissionRequest;
import com.brivazo.mgpermission.base.PermissionGroups;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import brivazo.Interface.WebViewInterface;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaController;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePlugin extends HDPBasePlugin {
    private final static String TAG = "ImageUpdatePlugin";
    /**
     * Callback of the latest imageUpdate or selfSnapShot call; the upload results that arrive
     * later through onActivityResult go to whichever context was stored last.
     */
    protected CallbackContext callbackContext;
    /**
     * Static, so it is shared by every instance; set true when an image flow starts and cleared
     * after upload success or failure, an error while preparing the upload, or a cancelled
     * chooser.
     */
    public static boolean using = false;
    private PopupWindow mPhotoPopWindow = null;
    private View mShadowView = null;
    /**
     * Width divided by height, parsed from an argument such as "3/4" (0.75); -1 means no cropping,
     * so handleImageFile uploads directly. Once set, it is kept for later calls on this instance.
     */
    private float mAspectRatio = -1;
    /**
     * Quality passed to BitmapUtils.saveBitmap when the picked image is saved again; replaced by
     * the second argument of imageUpdate or selfSnapShot.
     */
    private int quality = 80;

    /**
     * These keys are the query parameter names of the crop URI built in handleImageFile.
     */
    public static final String KEY_WEB_IMAGE_CROP_FINISH = "web_image_crop_finish";

    public static final String KEY_WEB_IMAGE_URL_NEED_CROP = "web_image_url_need_crop";

    public static final String KEY_WEB_IMAGE_CROP_RATIO = "web_image_crop_ratio";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Every page start unregisters the context menu, so a page must call
        // addWebviewLongPressSave again after each navigation.
        if (id.equals("onPageStarted")) {
            onPageStarted((String) data);
        }
        super.onMessage(id, data);
        return null;
    }

    public void onPageStarted(String url) {
        try {
            // Only a MeiliWebController supports the context-menu switch; a missing delegate or
            // any other controller type is skipped without error.
            if (cordova.getContainerDelegate() != null) {
                CordovaController controller = cordova.getContainerDelegate()
                        .getCordovaController();
                if (null != controller && controller instanceof MeiliWebController) {
                    ((MeiliWebController) controller).unregisterForContextMenu(cordova
                            .getActivity());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean execute(String action, final JSONArray args,
            final CallbackContext callbackContext) {
        // Returning false tells Cordova the action was not handled.
        if (cordova.getActivity().isFinishing()) {
            return false;
        }
        if (action.equals("imageUpdate")) {
            // The dialog and permission prompts must run on the main thread; execute returns true
            // at once and the result arrives later through the stored callback.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Arguments are optional: with exactly two, such as ["3/4", 90], quality
                    // becomes 90 and mAspectRatio 0.75. A bad ratio string is only logged, and
                    // quality has already been updated by then.
                    if (args.length() == 2) {
                        try {
                            String aspectRatioString = args.getString(0);
                            quality = args.getInt(1);
                            String[] aspect = aspectRatioString.split("/");
                            mAspectRatio = Float.valueOf(aspect[0]) / Float.valueOf(aspect[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Stored before the chooser opens so the asynchronous upload listeners can
                    // reply to this call.
                    ImagePlugin.this.callbackContext = callbackContext;
                    ImagePlugin.using = true;
                    showAlertDialog();
                }
            });
            return true;
        } else if ("addWebviewLongPressSave".equals(action)) {
            try {
                if (cordova.getContainerDelegate() != null) {
                    CordovaController controller = cordova.getContainerDelegate()
                            .getCordovaController();
                    if (null != controller && controller instanceof MeiliWebController) {
                        ((MeiliWebController) controller)
                                .registerForContextMenu(cordova.getActivity());
                    }
                }
                // Success is sent even when no MeiliWebController was found to register with.
                sendCallbackContextSuccess(callbackContext);
            } catch (Exception e) {
                sendCallbackContextError(callbackContext);
                e.printStackTrace();
            }
            return true;
        } else if ("removeWebviewLongPressSave".equals(action)) {
            try {
                if (cordova.getContainerDelegate() != null) {
                    CordovaController controller = cordova.getContainerDelegate()
                            .getCordovaController();
                    if (null != controller && controller instanceof MeiliWebController) {
                        ((MeiliWebController) controller)
                                .unregisterForContextMenu(cordova.getActivity());
                    }
                }
                sendCallbackContextSuccess(callbackContext);
            } catch (Exception e) {
                sendCallbackContextError(callbackContext);
                e.printStackTrace();
            }
            return true;
        } else if ("selfSnapShot".equals(action)) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same optional ratio and quality parsing as imageUpdate.
                    if (args.length() == 2) {
                        try {
                            String aspectRatioString = args.getString(0);
                            quality = args.getInt(1);
                            String[] aspect = aspectRatioString.split("/");
                            mAspectRatio = Float.valueOf(aspect[0]) / Float.valueOf(aspect[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ImagePlugin.this.callbackContext = callbackContext;
                    ImagePlugin.using = true;
                    // Goes straight to the camera instead of offering the camera/album chooser.
                    takeSelfSnapShot();
                }
            });
            return true;
        } else if (null != action && action.equals("takeScreenshot")) {
            // Only an MITWebView whose inner web view is a real View can be drawn; in other cases
            // the method returns true without sending a result.
            View webViewView = webView.getView();
            if (null != webViewView && webViewView instanceof MITWebView) {
                WebViewInterface webview = ((MITWebView) webViewView).getWebView();
                if (null != webview && webview instanceof View) {
                    final View _realWebview = (View) webview;
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int width = _realWebview.getWidth();
                            int height = _realWebview.getHeight();
                            // A view that has not been laid out has zero size and
                            // Bitmap.createBitmap would throw, so the call fails early.
                            if (width <= 0 || height <= 0) {
                                sendCallbackContextError(callbackContext);
                                return;
                            }
                            Bitmap bitmap = Bitmap.createBitmap(width,
                                    height, Bitmap.Config.ARGB_8888);
                            Canvas cs = new Canvas(bitmap);
                            // Draws the current web content into the ARGB_8888 bitmap at the
                            // view's pixel size.
                            _realWebview.draw(cs);
                            saveBitmap(bitmap, new SaveBitmapCallback() {
                                @Override
                                public void onSuccess(String path) {
                                    File file = new File(path);
                                    Uri contentUri = Uri.fromFile(file);
                                    sendCallbackContextSuccess(callbackContext, contentUri.toString());
                                }

                                @Override
                                public void onFail() {
                                    sendCallbackContextError(callbackContext);
                                }
                            });

                        }
                    });
                }
            }
            return true;
        }
        return false;
    }

    private void takeSelfSnapShot() {
        // Once camera permission is granted, the capture app writes its photo to BitmapUtils' temp
        // file, and request code 288 makes onActivityResult read that file back.
        PermissionRequest permissionRequest = new PermissionRequest(new PermissionRequest.RequestCallback() {
            @Override
            public void onSuccessful() {
                Intent intentImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentImg.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(BitmapUtils.getTmpFile()));
                intentImg.putExtra("camerasensortype", 2);
                intentImg.putExtra("android.intent.extras.CAMERA_FACING", 1);
                cordova
                        .startActivityForResult(ImagePlugin.this, intentImg,
                                288);
            }

            @Override
            public void onFailure() {

            }
        }, PermissionGroups.cameraPermissions);
        permissionRequest.request();
    }

    /**
     * Shows the container's progress bar for the upload. On either outcome it closes the stream,
     * hides the bar, deletes the temp file and clears using. A response that fails
     * BaseApi.checkData sends nothing to the page.
     */
    private void updateImgComment(final InputStream inputStream) {
        final MeiliWebContainerInterface delegate = cordova.getContainerDelegate();
        if (delegate != null) {
            delegate.performAction("showProgressbar", null);
        }
        updateImageUrl(inputStream, new ModelResponseListener<MGImageData>() {

            @Override
            public void onSuccess(MGImageData response) {
                releaseInputStream(inputStream);
                if (delegate != null) {
                    delegate.performAction("hideProgressbar",
                            null);
                }
                BitmapUtils.deleteTmpFile();
                if (BaseApi.checkData(response)) {
                    uploadImgCommentSuccess(response);
                }
                using = false;
            }

            @Override
            public void onFailure(int type, String message) {
                releaseInputStream(inputStream);
                if (delegate != null) {
                    delegate.performAction("hideProgressbar",
                            null);
                }
                BitmapUtils.deleteTmpFile();
                uploadImgCommentError(message);
                using = false;
            }
        });
    }

    /**
     * Item 0 opens the camera and item 1 the album; each starts an activity whose result returns
     * through onActivityResult with request code 288 or 320.
     */
    public void showAlertDialog() {
        String[] items = new String[] {
                cordova.getActivity().getResources().getString(
                        R.string.user_info_upload_from_camera),
                cordova.getActivity().getResources().getString(R.string.user_info_upload_from_album) };
        AlertDialog.Builder builder = new AlertDialog.Builder(cordova.getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (cordova.getActivity() != null) {
                            PermissionRequest permissionRequest = new PermissionRequest(new PermissionRequest.RequestCallback() {
                                @Override
                                public void onSuccessful() {
                                    Intent intentImg = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    intentImg.putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(BitmapUtils.getTmpFile()));
                                    cordova.startActivityForResult(ImagePlugin.this, intentImg,
                                            288);
                                }

                                @Override
                                public void onFailure() {

                                }
                            }, PermissionGroups.cameraPermissions);
                            permissionRequest.request();
                        }
                        break;
                    case 1:
                        if (cordova.getActivity() != null) {
                            // ACTION_GET_CONTENT with CATEGORY_OPENABLE lets any picker return an
                            // openable image; onActivityResult turns the returned URI into a file
                            // path.
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            cordova.startActivityForResult(ImagePlugin.this, intent,
                                    320);
                        }
                        break;
                    default:
                        break;
                }
                // dismiss() after a selection does not fire the cancel listener, so using stays
                // true until the upload ends.
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back press or a tap outside the dialog ends the flow without any reply to the
                // page.
                dialog.dismiss();
                using = false;
            }
        });
        builder.create().show();
    }

    public void handleImageFile(String imageFilePath) {
        if (mAspectRatio != -1) {
            UriNavigator.openUri(cordova.getActivity(), "mgj://crop?"+KEY_WEB_IMAGE_CROP_RATIO+"=" + mAspectRatio+"&"+KEY_WEB_IMAGE_URL_NEED_CROP + "=" + Uri.encode(imageFilePath));
        } else {
            processImgFile(imageFilePath);
        }
    }

    private void processImgFile(String imageFilePath) {
        String realPath;
        // An empty or missing path ends the flow without calling back the page.
        if (!TextUtils.isEmpty(imageFilePath) && new File(imageFilePath).exists()) {
            realPath = imageFilePath;
            Bitmap image = BitmapUtils.loadScaledBitmap(realPath, 480);
            narrowBitmap(image);
        }
    }

    private void narrowBitmap(Bitmap image) {
        if (image != null) {
            try {
                // Saves the bitmap again as tmp.jpg in the album folder with the stored quality,
                // then opens it as a stream for upload; the bitmap is recycled only after the
                // stream has been handed over.
                File photoFile = BitmapUtils.saveBitmap(image, BitmapUtils.getAlbumDir(),
                        "tmp.jpg", quality);
                if (null != photoFile && photoFile.exists()) {
                    updateImgComment(cordova.getActivity().getContentResolver()
                            .openInputStream(Uri.fromFile(photoFile)));
                    recycleBitmap(image);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Errors while saving or opening the file go straight to the page and end the
                // flow.
                uploadImgCommentError(e.getMessage());
                using = false;
            }
        }
    }

    public void uploadImgCommentError(String msg) {
        sendCallbackContextError(callbackContext, msg);
    }

    /**
     * Renames result fields for the page: {result:{path:p,url:u}} becomes
     * {result:{image:p,showImage:u}}. A missing result object or field raises JSONException, which
     * is answered with JSON_EXCEPTION status.
     */
    public void uploadImgCommentSuccess(MGImageData response) {
        try {
            JSONObject mJsonData = new JSONObject(new Gson().toJson(response));
            JSONObject mJsonResultData = mJsonData.getJSONObject("result");
            mJsonResultData.put("image", mJsonResultData.get("path"));
            mJsonResultData.put("showImage", mJsonResultData.get("url"));
            mJsonResultData.remove("path");
            mJsonResultData.remove("url");
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, mJsonData);
            sendCallbackContextResult(callbackContext, pluginResult);
        } catch (JSONException e) {
            e.printStackTrace();
            PluginResult pluginResult = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            sendCallbackContextResult(callbackContext, pluginResult);
        }
    }

    /**
     * Tolerates null and only logs close failures, so both upload outcomes can call it
     * unconditionally.
     */
    private void releaseInputStream(InputStream inputStream) {
        if (null != inputStream) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void recycleBitmap(Bitmap image) {
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
    }

    /**
     * Decodes the whole stream into a bitmap and closes it, then posts the bitmap under form field
     * "image" through BaseApi. A null stream posts a null bitmap.
     */
    public void updateImageUrl(InputStream in,
            ModelResponseListener<MGImageData> modelResV2Listener) {
        Bitmap bitmap = null;
        if (null != in) {
            bitmap = BitmapFactory.decodeStream(in);
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BaseApi.getInstance().postImage("http://media.example/image/put?appKey=YOUR_APP_KEY", "image", bitmap, 100,
                MGImageData.class, true, modelResV2Listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For 288 the photo is in the temp file; for 320 the path comes from the returned URI.
        // Result codes are not checked, and any Throwable is only logged, so a cancelled picker
        // with a null intent ends silently.
        if (requestCode == 288) {
            try {
                handleImageFile(BitmapUtils.getTmpFile().getAbsolutePath());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (requestCode == 320) {
            try {
                handleImageFile(UriUtils.getFilePath(intent.getData()));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Result of saveBitmap; onSuccess receives the full path of the written file.
     */
    interface SaveBitmapCallback {
        void onSuccess(String path);
        void onFail();
    }
    /**
     * 保存的异步task
     */
    class SaveBitmapTask extends AsyncTask<Bitmap, Void, Boolean> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background result
         * visible on the main thread.
         */
        private String imagePath = "";
        private Context context = null;
        private String filename = null;
        private SaveBitmapCallback callback = null;

        public SaveBitmapTask(Context context, String filename, SaveBitmapCallback callback) {
            this.context = context;
            this.filename = filename;
            this.callback = callback;
        }

        /**
         * Runs on the main thread after doInBackground and reports folder plus filename, the file
         * just written.
         */
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                if (null != this.callback) {
                    callback.onSuccess(imagePath + filename);
                }
            } else {
                if (null != this.callback) {
                    callback.onFail();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // A missing bitmap fails the task without touching storage.
            if (null == params) {
                return false;
            }

            Bitmap bmp = params[0];
            if (bmp == null) {
                return false;
            }

            // Fixed folder under the external storage root; mkdirs below creates it if absent.
            imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shopapp/image/";
            if (TextUtils.isEmpty(imagePath)) {
                return false;
            }

            File vDirPath = new File(imagePath);
            File file = new File(vDirPath, filename);

            FileOutputStream fout = null;
            ByteArrayOutputStream bos = null;
            boolean saved = true;
            try {
                vDirPath.mkdirs();
                bos = new ByteArrayOutputStream();
                // Encodes to PNG in memory first (PNG is lossless, so 100 has no effect), then
                // writes the bytes in one call. Any Throwable marks the save as failed.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
                fout = new FileOutputStream(file);
                fout.write(bos.toByteArray());
                fout.flush();
            } catch (Throwable e) {
                saved = false;
            } finally {
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {
                    }
                }
            }

            return saved;
        }
    }

    /**
     * 执行保存图片
     *
     * @param finalBitmap
     */
    private void saveBitmap(final Bitmap finalBitmap, final SaveBitmapCallback callback) {
        // 如果不能读写sdcard，那么直接回调失败，然后返回
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Unmounted storage fails synchronously, before any permission prompt.
            if (null != callback) {
                callback.onFail();
            }
            return;
        }
        if (null == finalBitmap) {
            if (null != callback) {
                callback.onFail();
            }
            return;
        }
        // 对文件名进行设置
        final String filename = DateFormat.format("yyyy-MM-dd_kk.mm.ss",
                System.currentTimeMillis()).toString();
        // The name is taken from the current time before the prompt. Storage permission gates the
        // background write, and a refusal reports failure through the same callback.
        PermissionRequest permissionRequest = new PermissionRequest(new PermissionRequest.RequestCallback() {
            @Override
            public void onSuccessful() {
                new SaveBitmapTask(cordova.getActivity(), filename, callback).execute(finalBitmap);
            }

            @Override
            public void onFailure() {
                if (null != callback) {
                    callback.onFail();
                }
            }
        }, PermissionGroups.storagePermissions);
        permissionRequest.request();
    }
}
