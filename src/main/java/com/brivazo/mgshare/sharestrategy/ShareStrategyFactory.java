/*
 * Maps a share target type to its strategy: QQ and Qzone, the two Weixin targets, Sina Weibo and
 * the system image-file share. create uses the caller's params, while createByType builds params
 * that hold only the type.
 */
package com.brivazo.mgshare.sharestrategy;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivazo.mgshare.sharestrategy.params.ImageShareParams;
import com.brivazo.mgshare.sharestrategy.params.ShareParams;

public class ShareStrategyFactory {

    public static ShareStrategy create(ShareParams params, Context context) {
        ShareStrategy strategy = null;
        // A null type returns null, as does any type without a case, since the switch has no
        // default.
        if (params.targetType == null) {
            return null;
        }
        switch (params.targetType) {
            case "qq":
            case "qzone":
                strategy = new QQShareStrategy(params, context);
                break;
            case "weixinFriend":
            case "weixinFriendQuan":
                strategy = new WeixinShareStrategy(params, context);
                break;
            case "sinaWB":
                // Sina is obtained through getInstance rather than constructed, and
                // SinaAuthAndResponseAct later looks it up with peekInstance.
                strategy = SinaShareStrategy.getInstance(params, context);
                break;
            case "system":
                // The system share needs ImageShareParams; any other params throw
                // IllegalArgumentException.
                if (!(params instanceof ImageShareParams)) {
                    throw new IllegalArgumentException("should use SystemShareParams");
                }
                strategy = new ImageFileShareStrategy((ImageShareParams) params, context);
        }
        return strategy;
    }

    public static ShareStrategy createByType(String shareType, Bitmap bitmap, Context context) {
        ShareStrategy strategy = null;
        // shareType must be non-null, since switching on a null String throws
        // NullPointerException; there is no system case here, so that type yields null.
        switch (shareType) {
            case "weixinFriend":
                strategy = new WeixinShareStrategy(new ShareParams(shareType, null, null, null, null, null), context);
                break;
            case "weixinFriendQuan":
                strategy = new WeixinShareStrategy(new ShareParams(shareType, null, null, null, null, null), context);
                break;
            case "qzone":
            case "qq":
                strategy = new QQShareStrategy(new ShareParams(shareType, null, null, null, null, null), context);
                break;
            case "sinaWB":
                strategy = SinaShareStrategy.getInstance(new ShareParams(shareType, null, null, null, null, null), context);
                break;

        }
        return strategy;
    }

}
