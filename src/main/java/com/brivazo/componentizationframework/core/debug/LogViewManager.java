/*
 * Keeps one set of debug overlay views, built from the AppGlobals context. There is a toolbar with
 * a component-tree button and a mock-template button, plus a text panel showing the latest log
 * lines. The show and hide methods attach these views to the WindowManager as overlays and detach
 * them again, checking each view's parent so it is attached at most once. The buttons open debug
 * activities through ViewTreeClickListener and TemplateManagerClickListener, and showText feeds
 * the panel, which only redraws while it is on screen.
 */
package com.brivazo.componentizationframework.core.debug;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronex.utils.AppGlobals;
import com.ixronex.utils.ScreenUtils;
import com.brivazo.componentizationframework.core.tools.NumberUtil;

import java.util.LinkedList;

public class LogViewManager {

    private final TextView mTextView;
    private final Button mButton;
    private final Button mScanButton;
    private final FrameLayout mFrameLayout;
    private final LinearLayout mToolbar;

    /**
     * Most recent messages for the panel; showText trims it so it never holds more than four.
     */
    private final LinkedList<String> mContentList = new LinkedList<>();

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, and JVM
     * class initialization makes that happen once even across threads.
     */
    private static class LogViewManagerHolder {
        private static final LogViewManager INSTANCE = new LogViewManager();
    }

    /**
     * Builds every view up front but attaches none, so nothing appears until showToolbar or
     * showView adds it to the window.
     */
    private LogViewManager() {
        Context context = AppGlobals.getContext();
        mToolbar = new LinearLayout(context);
        mToolbar.setOrientation(LinearLayout.HORIZONTAL);

        mButton = new Button(context);
        mButton.setText("查看组件树");
        mButton.setTextColor(Color.parseColor("#999999"));
        mButton.setTextSize(16.0f);
        mButton.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        mButton.setOnClickListener(new ViewTreeClickListener(this, context));

        mScanButton = new Button(context);
        mScanButton.setText("Mock模版");
        mScanButton.setTextColor(Color.parseColor("#999999"));
        mScanButton.setTextSize(16.0f);
        mScanButton.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        mScanButton.setOnClickListener(new TemplateManagerClickListener(this, context));

        int margin = ScreenUtils.getInstance().dpToPx(16.0f);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.leftMargin = margin;
        mToolbar.addView(mButton, buttonLayoutParams);

        LinearLayout.LayoutParams scanButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
        scanButtonLayoutParams.leftMargin = margin;
        mToolbar.addView(mScanButton, scanButtonLayoutParams);

        mTextView = new TextView(context);
        mTextView.setClickable(false);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setBackgroundColor(Color.parseColor("#A0AAAAAA"));
        mTextView.setTextSize(12.0f);
        int padding = NumberUtil.dpToPx(context, 8.0f);
        // Top padding is four times the other sides: if 8dp converts to p pixels, the top gets 4p.
        mTextView.setPadding(padding, padding * 4, padding, padding);
        mFrameLayout = new FrameLayout(context);
        mFrameLayout.setClickable(false);
        mFrameLayout.addView(mTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static LogViewManager getInstance() {
        return LogViewManagerHolder.INSTANCE;
    }

    public void showView() {
        if (mFrameLayout != null) {
            mFrameLayout.setVisibility(View.VISIBLE);
            WindowManager wm = (WindowManager) AppGlobals.getContext().getSystemService(Context.WINDOW_SERVICE);
            // From API 26 the overlay uses TYPE_APPLICATION_OVERLAY, and earlier versions use
            // TYPE_TOAST. FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE let touches and key input
            // reach whatever lies underneath the full-width panel.
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR, PixelFormat.TRANSLUCENT);
            wmParams.gravity = Gravity.TOP;
            if (wm != null) {
                // WindowManager.addView throws for a view that is already attached, so repeated
                // calls only change visibility.
                if (mFrameLayout.getParent() == null) {
                    wm.addView(mFrameLayout, wmParams);
                }
            }

        }
    }

    public void hideView() {
        if (mFrameLayout != null) {
            mFrameLayout.setVisibility(View.GONE);
            WindowManager wm = (WindowManager) AppGlobals.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                // Removal is skipped when the panel was never added or is already removed, so
                // hideView may be called any number of times.
                if (mFrameLayout.getParent() != null) {
                    wm.removeView(mFrameLayout);
                }
            }
        }
    }

    public void showToolbar() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
            WindowManager wm = (WindowManager) AppGlobals.getContext().getSystemService(Context.WINDOW_SERVICE);
            // Unlike the panel, the toolbar leaves out FLAG_NOT_TOUCHABLE so its buttons receive
            // taps, while FLAG_NOT_FOCUSABLE still leaves key input to the window below. It wraps
            // its content at the top-left corner.
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            wmParams.gravity = Gravity.TOP | Gravity.LEFT;
            if (wm != null) {
                if (mToolbar.getParent() == null) {
                    wm.addView(mToolbar, wmParams);
                }
            }
        }
    }

    public void hideToolbar() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
            WindowManager wm = (WindowManager) AppGlobals.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                if (mToolbar.getParent() != null) {
                    wm.removeView(mToolbar);
                }
            }
        }
    }

    public void showViewTreeButton() {
        if (mButton != null) {
            mButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideViewTreeButton() {
        if (mButton != null) {
            mButton.setVisibility(View.GONE);
        }
    }

    public void showScanButton() {
        if (mScanButton != null) {
            mScanButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideScanButton() {
        if (mScanButton != null) {
            mScanButton.setVisibility(View.GONE);
        }
    }

    /**
     * isShown also requires the view to be attached with all ancestors visible, so this is false
     * after hideView and before the first showView.
     */
    public boolean isViewShown() {
        return mFrameLayout != null && mFrameLayout.isShown();
    }

    public boolean isToolbarShown() {
        return mToolbar != null && mToolbar.isShown();
    }

    /**
     * Appends msg and rebuilds the whole text from the stored lines, each written as "# ", the
     * line and a newline.
     */
    public void showText(String msg) {
        if (mContentList == null) {
            return;
        }
        // Trimming to three before adding caps the list at four: with [a, b, c, d] stored, adding
        // e drops a and leaves [b, c, d, e].
        while (mContentList.size() > 3) {
            mContentList.removeFirst();
        }
        mContentList.add(msg);
        StringBuilder builder = new StringBuilder(128);
        for (String line : mContentList) {
            builder.append("# ").append(line).append('\n');
        }
        // While the panel is hidden, the message is still stored but the text is not updated; it
        // shows up with the next showText made while the panel is visible.
        if (mTextView.isShown()) {
            final StringBuilder content = builder;
            // setText is posted to the view's message queue so that it runs on the UI thread.
            mTextView.post(new Runnable() {
                @Override
                public void run() {
                    mTextView.setText(content.toString());
                }
            });
        }
    }


}
