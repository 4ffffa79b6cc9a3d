package com.brivazo.base.share;

import android.net.Uri;

/**
 * The app's share page (IM share), opened with the share's parameters in its query.
 */
public class ShareUriConstants {
    public static final Uri SHARE_URI = Uri.parse("mgjim://share");
}
