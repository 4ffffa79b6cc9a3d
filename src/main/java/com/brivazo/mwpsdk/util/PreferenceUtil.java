/*
 * Stores and reads int values in one private shared-preferences file named by preferencesName.
 */
package com.brivazo.mwpsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    /**
     * Public and mutable: reassigning it moves every later read and write to another file.
     */
    public static String preferencesName = "mwp_preferences";

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    //没有返回-1
    public static int getInt2(Context context, String key) {
        // A stored -1 cannot be told apart from an absent key.
        return getIntOrDefault(context, key, -1);
    }

    public static int getIntOrDefault(Context context, String key, int def) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getInt(key, def);
    }


}
