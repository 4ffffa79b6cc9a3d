package com.brivazo.base.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.brivazo.base.data.share.MwpShortLinkData;
import com.brivazo.base.data.share.WXShareData;
import com.brivazo.mgshare.QrCodeUtils;
import com.brivazo.mwpsdk.api.CallbackList;
import com.brivazo.mwpsdk.api.EasyRemote;
import com.brivazo.mwpsdk.api.IRemoteContext;
import com.brivazo.mwpsdk.api.IRemoteResponse;
import com.brivazo.mwpsdk.api.MethodEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * The share gateway apis: a short link for a long one, an item's WeChat share data, and the WeChat
 * mini program code of a page.
 */
public class ShareApi {

    public static void getShortLink(String url, CallbackList.IRemoteCompletedCallback<MwpShortLinkData> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        call("mwp.socialshare.getShortLink", params, callback);
    }

    /** type "1" is an item, id its item id. */
    public static void getWXShareData(String type, String id, CallbackList.IRemoteCompletedCallback<WXShareData> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("iid", id);
        call("mwp.socialshare.getWXShareData", params, callback);
    }

    /**
     * The mini program code of path (a PNG the gateway sends as base64) at the given width; the
     * callback gets null when there is none.
     */
    public static void requestMiniProgramCode(String path, String linkUrl, int width, int scene, QrCodeUtils.BitmapCallback callback) {
        requestCode(path, linkUrl, width, scene, false, callback);
    }

    /** The same code in its unlimited form (the page path travels as a scene value). */
    public static void requestMiniProgramCodeB(String path, String linkUrl, int width, int scene, QrCodeUtils.BitmapCallback callback) {
        requestCode(path, linkUrl, width, scene, true, callback);
    }

    private static void requestCode(String path, String linkUrl, int width, int scene, boolean unlimited,
                                    final QrCodeUtils.BitmapCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("path", path);
        params.put("url", linkUrl);
        params.put("width", width);
        params.put("scene", scene);
        params.put("unlimited", unlimited);
        call("mwp.socialshare.getMiniProgramCode", params, new CallbackList.IRemoteCompletedCallback<Map<String, String>>() {
            @Override
            public void onCompleted(IRemoteContext context, IRemoteResponse<Map<String, String>> response) {
                Bitmap bitmap = null;
                if (response != null && response.isApiSuccess() && response.getData() != null
                        && response.getData().get("image") != null) {
                    byte[] png = Base64.decode(response.getData().get("image"), Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                }
                callback.onBitmapReady(bitmap);
            }
        });
    }

    private static <T> void call(String api, Map<String, Object> params, CallbackList.IRemoteCompletedCallback<T> callback) {
        EasyRemote.getRemote().method(MethodEnum.GET)
                .apiAndVersionIs(api, "1")
                .parameterIs(params)
                .asyncCall(callback);
    }
}
