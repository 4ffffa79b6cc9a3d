package com.brivazo.base.share.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.brivazo.base.share.SnsPlatform;
import com.ixronex.utils.MGInfo;

import java.util.Set;

/**
 * Builds the links and mini program paths a share sends: the channel it was shared through goes
 * into the "f" parameter, the app's install source into "s".
 */
public class ShareLinkBuilder {

    /** The link shared through a channel of the share sheet ("1002", "copy", "1002erweima", ...). */
    public static String build(Context context, String url, String channel) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(channel)) {
            return url;
        }
        return replaceQueryParameter(url, "f", channel);
    }

    /** The mini program page shared to a platform. */
    public static String buildMiniProgramPath(Context context, String path, SnsPlatform platform) {
        return appendPlatformParams(context, path, platform);
    }

    /** Marks the link with the platform's channel and the app's source. */
    public static String appendPlatformParams(Context context, String url, SnsPlatform platform) {
        if (TextUtils.isEmpty(url) || platform == null) {
            return url;
        }
        String withChannel = replaceQueryParameter(url, "f", platform.getChannel());
        return replaceQueryParameter(withChannel, "s", MGInfo.getSource(context));
    }

    /** The url with key set to value, in place of the values it had. */
    public static String replaceQueryParameter(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon().clearQuery();
        Set<String> names = uri.getQueryParameterNames();
        boolean replaced = false;
        for (String name : names) {
            if (name.equals(key)) {
                if (!replaced && value != null) {
                    builder.appendQueryParameter(key, value);
                }
                replaced = true;
            } else {
                for (String old : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, old);
                }
            }
        }
        if (!replaced && value != null) {
            builder.appendQueryParameter(key, value);
        }
        return builder.build().toString();
    }
}
