/*
 * Receives one MCEBasicPagingMode with its page tag, or an error.
 */
package com.brivazo.mce_sdk_android.request;

import com.brivazo.mce_sdk_android.MceError;
import com.brivazo.mce_sdk_android.entity.MCEBasicPagingMode;

public interface PagingCallback {
    void onResponse(final String pageTag, final MCEBasicPagingMode pagingModel, final MceError error);
}
