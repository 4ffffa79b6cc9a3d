/*
 * Gives static access to one shared ShareService kept in a private field.
 */
package com.brivazo.base.utils;

import com.brivazo.base.share.ShareService;

public class ShareServiceHolder {

    private static ShareService shareService;

    public static ShareService getShareService() {
        return shareService;
    }

}
