/*
 * Shows a draggable overlay window holding a MateFragmentLayout and manages its size, focus and
 * visibility. The constructor adds the view to the window manager at once, sized either collapsed
 * (screen width minus 26dp by a third of screen height, centred) or expanded below the status bar,
 * according to the state saved at the last destroy. Touch drags move the window vertically,
 * toggleUp switches between the two sizes, and enableFocus and disableFocus swap window flags so
 * key input can be taken. An AppStateMonitor hides the view when the host goes to the background
 * and shows it on resume.
 */
package com.brivazo.appmate.v2.floating;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brivazo.appmate.v2.base.lifecycle.AppStateMonitor;
import com.brivazo.appmate.v2.base.view.MateFragmentLayout;

/**
 * 负责浮窗的生命周期管理以及相关逻辑控制
 */

public class FloatWindow {

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View view;
    private FrameLayout contentLayout;
    private AppStateMonitor visibilityManager;


    /**
     * Flags used while the window accepts focus; NOT_TOUCH_MODAL lets touches outside the window
     * reach the windows behind it.
     */
    private int focusableFlags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

    /**
     * Default flags; NOT_FOCUSABLE keeps the window from taking key input, so the app underneath
     * keeps the keyboard and back key.
     */
    private int unfocusableFlags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;


    private int width;
    private int collapsedHeight;
    private int dragMinY;
    private int statusBarHeight;
    private int lastTouchY;
    /**
     * -1 means the window has not been dragged, so toggleUp keeps the current y when collapsing.
     */
    private int savedY = -1;
    private boolean up;

    public FloatWindow(Context context) {
        this.context = context;
        view = new MateFragmentLayout(context);
        windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        initWindow();
    }


    private void initWindow() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;  //提权限，需要在Manifest中添加权限
        layoutParams.flags = unfocusableFlags;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        width = displayMetrics.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, displayMetrics);
        collapsedHeight = displayMetrics.heightPixels / 3;
        statusBarHeight = getStatusBarHeight();

        SharedPreferences sp = context.getSharedPreferences("matefloat", Context.MODE_PRIVATE);
        up = sp.getBoolean("isup", false);
        if (up) {
            layoutParams.y = statusBarHeight;
            layoutParams.height = view.getResources().getDisplayMetrics().heightPixels - statusBarHeight;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = width;
            layoutParams.height = collapsedHeight;
        }

        // Lowest y while collapsed, computed so that the centred window's top sits at the bottom
        // of the status bar. E.g. height 1800, collapsedHeight 600, status bar 60: -((1800 - 600)
        // / 2 - 60) = -540.
        dragMinY = -((context.getResources().getDisplayMetrics().heightPixels - collapsedHeight) / 2 - statusBarHeight);

        initListeners();
        contentLayout = ((MateFragmentLayout) view).contentLayout;
        windowManager.addView(view, layoutParams);

        visibilityManager = new AppStateMonitor(context, new AppStateMonitor.Listener() {
            @Override
            public boolean isShowing() {
                return view != null && view.getVisibility() == View.VISIBLE;
            }

            @Override
            public void onHostBack() {
                if (view != null) {
                    // Hidden while the host is in the background; isShowing then reports false.
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAppResumed() {
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    public void enableFocus() {
        // Checking the flags first skips a window update when the requested state is already set.
        if (layoutParams.flags != focusableFlags) {
            layoutParams.flags = focusableFlags;
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    public void disableFocus() {
        if (layoutParams.flags != unfocusableFlags) {
            layoutParams.flags = unfocusableFlags;
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    private void initListeners() {
        ((MateFragmentLayout) view).setKeyBackListener(new MateFragmentLayout.KeyBackListener() {
            @Override
            public void onKeyBack() {
                // Back pressed inside the focused window hands focus back to the app underneath.
                disableFocus();
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates, so the window's own movement does not shift the
                        // reference point.
                        lastTouchY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        lastTouchY = -1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int currentPos = (int) event.getRawY();
                        int delta = currentPos - lastTouchY;
                        int newY = layoutParams.y + delta;
                        int minY = up ? statusBarHeight : dragMinY;
                        // Moves of 5 px or less are ignored and lastTouchY is not advanced, so
                        // slow drags build up until they pass the threshold. The window may not go
                        // above minY: the status bar offset when expanded, dragMinY when
                        // collapsed. E.g. y 0, last touch 400, touch now at 420: delta 20, y
                        // becomes 20.
                        if (Math.abs(delta) > 5 && newY >= minY) {
                            layoutParams.y = newY;
                            savedY = newY;
                            windowManager.updateViewLayout(view, layoutParams);
                            lastTouchY = currentPos;
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * 一键贴顶与复原
     */
    public boolean toggleUp() {
        // Collapsing restores the collapsed size and, if the window was dragged, the last dragged
        // y; expanding pins it below the status bar at full width. Returns the new state.
        if (up) {
            layoutParams.height = collapsedHeight;
            layoutParams.width = width;
            if (savedY != -1) {
                layoutParams.y = savedY;
            }
            windowManager.updateViewLayout(view, layoutParams);
            view.requestLayout();
        } else {
            layoutParams.y = statusBarHeight;
            layoutParams.height = view.getResources().getDisplayMetrics().heightPixels - statusBarHeight;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.updateViewLayout(view, layoutParams);
            view.requestLayout();
        }
        return up = !up;
    }


    /**
     * 通过反射获取状态栏高度，失败时返回0
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            // Reads the platform's internal status_bar_height resource id by reflection and
            // converts it to pixels; on any failure the result stays 0, which also makes the
            // expanded height the full screen height.
            Class clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int heigh = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            result = context.getResources().getDimensionPixelSize(heigh);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void destroy() {
        SharedPreferences.Editor edit = context.getSharedPreferences("matefloat", Context.MODE_PRIVATE).edit();
        edit.putBoolean("isup", up);
        // commit writes synchronously, so the state is stored before the window is removed.
        edit.commit();
        visibilityManager.release();
        windowManager.removeView(view);
        windowManager = null;
        visibilityManager = null;
    }

    public boolean isUp() {
        return up;
    }

    public void removeContentView(View view) {
        contentLayout.removeView(view);
    }

    public void addContentView(View view) {
        contentLayout.addView(view);
    }

}
