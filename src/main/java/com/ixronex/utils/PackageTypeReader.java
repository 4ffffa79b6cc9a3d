/*
 * Reads an int field named packageType from the app's generated BuildConfig class by reflection
 * and caches it.
 */
package com.ixronex.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class PackageTypeReader {

    private static int packageType = -1;

    public static int getPackageType(Context context) {
        try {
            if (packageType != -1) {
                return packageType;
            }

            Class<?> clz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clz.getField("packageType");
            // If the lookup fails, -1 is kept and the next call repeats the reflection.
            packageType = field.getInt(clz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageType;
    }
}
