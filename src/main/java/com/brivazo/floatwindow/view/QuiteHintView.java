/*
 * A small hint label shown in its own overlay window beside the live window while the thumbnail is
 * dragged past a screen edge. LivePopView's overflow hooks call moveLeft or moveRight. These add
 * the hint window when it is hidden, set its opacity from the overflow ratio, and place it beside
 * the live window at the same vertical offset. hide removes the window again, and the hidden flag
 * records whether it is currently added.
 */
package com.brivazo.floatwindow.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.utils.ScreenUtils;
import com.brivazo.floatwindow.R;

public class QuiteHintView extends RelativeLayout {
    private Context context;
    private TextView textView;
    private static final String TAG = LivePopView.class.getName();
    private WindowManager windowManager;
    private RelativeLayout container;
    private int hintWidth;
    LivePopView popView;
    WindowManager.LayoutParams layoutParams;

    public QuiteHintView(Context context, WindowManager windowManager, LivePopView popView) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        this.windowManager = windowManager;
        this.popView = popView;
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        inflate(this.context, R.layout.layout_live_quite_hint, this);
        textView = (TextView) findViewById(R.id.textView);
        container = (RelativeLayout) findViewById(R.id.layout_hint_container);
    }

    /**
     * Last opacity applied by applyAlpha.
     */
    float alpha = 0;

    /**
     * Starts true because nothing is added at construction, and it is cleared by show. The flag
     * makes hide a no-op when the window is already removed, and makes the move methods re-add the
     * window only when needed.
     */
    boolean hidden = true;

    public void hide() {
        if (!hidden) {
            Log.d(TAG, "unattach: ");
            hidden = true;
            try {
                // Errors from removing a window that is not attached are ignored. hidden is
                // already true by then.
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
            }
        }
    }

    public void show(LivePopView popView) {
        Log.d(TAG, "attatch: ");
        hidden = false;
        hintWidth = popView.getWidth();
        final int width = ScreenUtils.getInstance().dpToPx(100);
        final int height = ScreenUtils.getInstance().dpToPx(41);
        // Same overlay type choice as PopView.attachToWindow.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                WindowManager.LayoutParams.TYPE_TOAST :
                WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, height, type,
                0, PixelFormat.TRANSLUCENT);
        // With NO_GRAVITY, x and y are offsets from the screen centre. That is the same frame as
        // the live window's layoutParams, so its values can be copied straight across.
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.gravity = Gravity.NO_GRAVITY;

        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        try {
            windowManager.addView(this, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reapplies the stored alpha value to the newly added window.
        applyAlpha(alpha);
    }

    public void moveRight(float ratio) {
        if (hidden) {
            show(popView);
        }

        applyAlpha(ratio);
        // edgeX is the live window's right edge as a centre offset, and half the hint's measured
        // width puts the hint's centre just beyond it. Example: live x -330 and width 450 give
        // -105, and a hint 200 px wide gives -5. The measured width may be 0 before the hint's
        // first layout pass.
        int edgeX = popView.layoutParams.x + popView.layoutParams.width / 2;
        int newX = edgeX + getMeasuredWidth() / 2;
        updatePosition(newX, ratio);
    }

    public void moveLeft(float ratio) {
        if (hidden) {
            show(popView);
        }
        applyAlpha(ratio);
        // Mirror of moveRight: the hint is centred half its own width to the left of the live
        // window's left edge.
        int edgeX = popView.layoutParams.x - popView.layoutParams.width / 2;
        int newX = edgeX - getMeasuredWidth() / 2;
        updatePosition(newX, ratio);
    }

    public void applyAlpha(float ratio) {
        // Opacity is twice the ratio, so 0.25 gives 0.5 and half the window past the edge gives
        // full opacity.
        alpha = ratio * 2;
        textView.setAlpha(alpha);
        container.setAlpha(alpha);
    }

    public void updatePosition(int x, float ratio) {
        // Vertical position always follows the live window's current y.
        int y = popView.layoutParams.y;
        layoutParams.y = y;
        layoutParams.x = x;
        try {
            // Errors are ignored, for example when the hint window is not added.
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception e) {
        }
    }

    public void setHintText(String hintText) {
        if (textView != null) {
            textView.setText(hintText);
        }
    }

}
