/*
 * Keeps one process-wide Android context that other utilities here read for package and display
 * lookups.
 */
package com.brivazo.mwpsdk.util;

import android.content.Context;

/**
 * 获取上下文的辅助类，保存android context
 */
public class ContextHolder {

    /**
     * Static, so a later setContext with a Context replaces it for every reader, while null or a
     * non-Context argument leaves the earlier value in place.
     */
    private static Context context;

    /**
     * 返回保存的 Context，未设置时为 null
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 仅当参数为 Context 时保存
     */
    public static void setContext(Object context) {
        if (context instanceof Context) {
            ContextHolder.context = (Context) context;
        }
    }
}
