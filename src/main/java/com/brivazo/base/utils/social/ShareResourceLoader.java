/*
 * Fetches share resources through MceRequestClient paging requests that both methods build the
 * same way, and uses only the first SHResource of the parsed list. loadShareCardIcon then
 * downloads that resource's sharecardicon image and passes the bitmap to an image LoadCallback,
 * while loadResource hands the SHResource itself to a ResourceCallback. An error, a missing or
 * empty list, or a null first item ends in the failure callback.
 */
package com.brivazo.base.utils.social;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixronex.image.ImageRequestUtils;
import com.ixronex.image.ImageRequestUtils.LoadCallback;
import com.google.gson.reflect.TypeToken;
import com.brivazo.base.data.share.SHResource;
import com.brivazo.mce_sdk_android.MceError;
import com.brivazo.mce_sdk_android.MceRequestClient;
import com.brivazo.mce_sdk_android.request.PagingCallback;
import com.brivazo.mce_sdk_android.entity.MCEBasicPagingMode;

import java.lang.reflect.Type;
import java.util.List;

public class ShareResourceLoader {
    /**
     * Result of loadResource: onSuccess2 receives the first non-null SHResource, and onFailed2
     * covers every error case.
     */
    public interface ResourceCallback<T> {
        void onSuccess2(T resource);
        void onFailed2();
    }

    public static void loadShareCardIcon(final Context context, final LoadCallback callback) {
        // TypeToken keeps the generic List<SHResource> type so the client can parse items as
        // SHResource, which the cast below relies on.
        Type type = new TypeToken<List<SHResource>>(){}.getType();
        MceRequestClient requestClient = new MceRequestClient();
        requestClient.getPagingMode("11754", type, true, "0", null, new PagingCallback() {

			@Override
			public void onResponse(String url, MCEBasicPagingMode dataMode, MceError error) {
				 if (error != null || dataMode == null || dataMode.getParsedList() == null
	                        || dataMode.getParsedList().isEmpty()) {
	                    callback.onFailed();
	                    return;
	                }
	                // Only the first entry is used; any further entries are ignored.
	                SHResource resource = (SHResource)dataMode.getParsedList().get(0);
	                if (resource == null) {
	                    callback.onFailed();
	                    return;
	                }

	                // A failed image download reaches the same callback.onFailed, so the caller
	                // cannot tell a data error from an image error.
	                ImageRequestUtils.requestBitmap(context, resource.sharecardicon, new LoadCallback() {

	                    @Override
	                    public void onSuccess(Bitmap bitmap) {
	                        callback.onSuccess(bitmap);
	                    }

	                    @Override
	                    public void onFailed() {
	                        callback.onFailed();
	                    }
	                });
			}
		});
    }

    public static void loadResource(final ResourceCallback<SHResource> callback) {
    	Type type = new TypeToken<List<SHResource>>(){}.getType();
    	 MceRequestClient requestClient = new MceRequestClient();
         requestClient.getPagingMode("11754", type, true, "0", null, new PagingCallback() {

			@Override
			public void onResponse(String url, MCEBasicPagingMode dataMode, MceError error) {
				if (error != null || dataMode == null || dataMode.getParsedList() == null
						|| dataMode.getParsedList().isEmpty()) {
					callback.onFailed2();
					return;
				}
				SHResource resource = (SHResource) dataMode.getParsedList().get(0);
				if (resource == null) {
					callback.onFailed2();
					return;
				}
				callback.onSuccess2(resource);
			}
         });
    }
}
