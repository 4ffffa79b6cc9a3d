/*
 * Adds itself to the window manager as a full-width overlay at the top of the screen in show, and
 * removes itself in hide. The shown flag pairs each add with a single remove.
 */
package com.brivazo.appmate.layout;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The AppMate overlay window: a frame added on top of the app (TYPE_PHONE, as the panel's
 * FloatWindow) that holds the provider dashboard.
 */
public class FloatLayout extends FrameLayout {

    private final WindowManager windowManager;
    private boolean shown;

    public FloatLayout(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show() {
        // The flag keeps the view from being added twice, since the window manager rejects a view
        // that is already attached.
        if (!shown) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.RGBA_8888);
            // FLAG_NOT_FOCUSABLE keeps key focus with the app's own windows, and Gravity.TOP pins
            // the frame to the screen's top edge.
            params.gravity = Gravity.TOP;
            windowManager.addView(this, params);
            shown = true;
        }
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(this);
            shown = false;
        }
    }
}
