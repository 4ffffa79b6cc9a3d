/*
 * Reads one value by key from the application's manifest meta-data through the package manager,
 * using the application context.
 */
package com.ixronex.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * read metaData from <application /> tag in
 * AndroidManifest.xml
 */
public class MetaDataReader {

    /**
     * Use {@link #readMetaData(String)} instead.
     */
    @Deprecated
    public static String readMetaData(Context context, String key) {
        return readMetaData(key);
    }

    /**
     * Returns the value's toString, so an integer meta-data value of 5 becomes "5". A missing
     * bundle or key fails inside the try and is logged, giving null.
     */
    public static String readMetaData(String key) {
        Context context = ApplicationContextGetter.instance().get();
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key).toString();
        } catch (Exception e) {
            LogUtils.logException("MetaDataReader", e);
            return null;
        }
    }
}
