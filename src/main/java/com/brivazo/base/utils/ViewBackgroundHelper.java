/*
 * Sets a view's background and does nothing for a null view; a null drawable removes the
 * background.
 */
package com.brivazo.base.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets a view's background drawable.
 */
public class ViewBackgroundHelper {
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
