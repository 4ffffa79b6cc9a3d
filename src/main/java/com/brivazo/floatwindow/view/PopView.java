/*
 * Base floating window: a RelativeLayout added directly to the WindowManager as an overlay,
 * holding a preview view in its video layer. layoutParams doubles as the attached flag. With
 * NO_GRAVITY its x and y are offsets of the window centre from the screen centre, which getAbsLeft
 * and getAbsTop turn into screen edges. A touch drag moves the window and reports edge overflow
 * and a hide ratio to subclass hooks. On release the window snaps horizontally to the side its
 * centre is on and is clamped vertically, or slides off screen when more than half is out.
 */
package com.brivazo.floatwindow.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixronex.utils.ScreenUtils;
import com.brivazo.floatwindow.R;
import com.brivazo.floatwindow.callback.FloatViewListener;

public class PopView extends RelativeLayout {

    public enum MODE {
        EMPTY, THUMBNAIL, FULL_SCREEN, HOME_MODE,
    }

    private static String TAG = "com.brivazo.floatwindow.view.PopView";

    protected WindowManager windowManager;
    protected FrameLayout videoLayer;

    protected RelativeLayout container;
    protected View preview;
    protected RelativeLayout stateLayout;

    protected FloatViewListener listener;
    public MODE mode;

    /**
     * 窗口布局参数，为空表示未添加到窗口。
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * Full screen width. screenHeight below excludes the status bar, and clampVertical keeps the
     * window within that height.
     */
    protected int screenWidth;
    //容器宽度
    public int thumbnailWidth = 450;
    //容器高度
    public int thumbnailHeight = 600;

    protected int screenHeight;

    /**
     * Current window size, used by every edge calculation. It starts at thumbnail size and only
     * updateSize changes it.
     */
    protected int width = thumbnailWidth;
    protected int height = thumbnailHeight;

    /**
     * Raw finger position and window offset captured at ACTION_DOWN. Each ACTION_MOVE adds the
     * finger's travel since then to the start offset.
     */
    private float touchStartRawX;
    private float touchStartRawY;
    private int startX;
    private int startY;
    private Context context;
    /**
     * Set on every ACTION_UP. It is true only if the finger moved less than 15 px in total, so a
     * drag is not taken as a click.
     */
    protected boolean canClick = false;
    ValueAnimator animator;
    /**
     * Share of the window width past a screen edge, recomputed on each move. Above 0.5 at release
     * in thumbnail mode, the window animates off screen.
     */
    private float ratio;

    private final int shadowOffset = 14;
    //单边阴影的宽度 右边为正 左边为负
    private int shadowWidth = shadowOffset + 1;

    private boolean absorbable = true;

    private AbsorbListener absorbListener;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public PopView(Application context) {
        super(context);
        this.context = context;
        init(context);
    }

    /**
     * 清除数据
     */
    public void reset() {
        // The preview is dropped only if it has a parent. removeViewImmediate throws
        // IllegalArgumentException for a view that is not attached; that is caught here, and
        // layoutParams then keeps its value.
        mode = MODE.EMPTY;
        if (preview != null) {
            ViewGroup parent = (ViewGroup) preview.getParent();
            if (parent != null) {
                parent.removeView(preview);
                preview = null;
            }
        }

        try {
            if (windowManager != null) {
                windowManager.removeViewImmediate(this);
                layoutParams = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置预览view
     *
     * @param view
     */
    public void setPreview(View view) {
        preview = view;
    }

    /**
     * Puts the preview into the video layer and adds this view to the window at thumbnail size,
     * centred (the x and y offsets 0), as QuiteHintView adds itself. Does nothing once attached.
     */
    public void attachToWindow() {
        // The preview is added at most once, because a preview that already has a parent is
        // skipped.
        if (preview != null && preview.getParent() == null) {
            videoLayer.addView(preview, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (isAttached()) {
            return;
        }
        // The overlay type depends on the API level: TYPE_APPLICATION_OVERLAY from Android O,
        // TYPE_TOAST from KitKat, TYPE_PHONE before that. FLAG_LAYOUT_NO_LIMITS lets the window
        // extend past the screen edges, which snapping and the off-screen slide rely on.
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_TOAST
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.NO_GRAVITY;
        windowManager.addView(this, params);
        // Assigned only after addView returns, so isAttached becomes true only for a window that
        // was actually added.
        layoutParams = params;
    }

    public ViewGroup getContainter() {
        return container;
    }

    public void init(Context context) {
        this.context = context;
        inflate(context, R.layout.pop_view_layout, this);
        screenHeight = ScreenUtils.getInstance().getScreenHeight() - ScreenUtils.getInstance().getStatusBarHeight();
        screenWidth = ScreenUtils.getInstance().getScreenWidth();
        container = (RelativeLayout) findViewById(R.id.container);
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        stateLayout = (RelativeLayout) findViewById(R.id.state_layout);
        videoLayer = (FrameLayout) findViewById(R.id.av_video_layer_ui);
        mode = MODE.EMPTY;

        // Registered on attach and removed on detach. A width change, such as a rotation, re-snaps
        // the window to an edge, and a height change re-clamps it vertically.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newScreenWidth = ScreenUtils.getInstance().getScreenWidth();
                int newScreenHeight = (ScreenUtils.getInstance().getScreenHeight() - ScreenUtils.getInstance().getStatusBarHeight());
                Log.d(TAG, "onGlobalLayout: screentWidth");
                if (newScreenWidth != screenWidth) {
                    screenWidth = newScreenWidth;
                    snapToEdge();
                }
                if (newScreenHeight != screenHeight) {
                    screenHeight = newScreenHeight;
                    clampVertical();
                }
            }
        };
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    // canClick holds the value set by the most recent ACTION_UP.
                    if (canClick) {
                        listener.onClick();
                    }
                }
            }
        });
    }

    /**
     * 显示小窗
     */
    public void showThumbnail() {
        // Does nothing unless attached, and any exception is printed and swallowed. It sets
        // thumbnail mode and size and stretches the preview back to MATCH_PARENT, undoing the 0x0
        // size set by hide. It then shows the window and snaps it to an edge.
        try {
            if (isAttached()) {
                mode = MODE.THUMBNAIL;
                updateSize(thumbnailWidth, thumbnailHeight);
                if (getPreview() != null) {
                    getPreview().setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getPreview().getLayoutParams();
                    layoutParams.width = LayoutParams.MATCH_PARENT;
                    layoutParams.height = LayoutParams.MATCH_PARENT;
                    getPreview().setLayoutParams(layoutParams);
                }
                setVisibility(View.VISIBLE);
                setSubViewVisiable(View.VISIBLE);
                snapToEdge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isAttached() {
        return layoutParams != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before the detach completes, so the listener does not outlive the window.
        getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();
    }

    /**
     * 隐藏悬浮窗及预览view
     */
    public void hide() {
        // The window stays attached but GONE, and the preview shrinks to 0x0 so it draws nothing
        // until showThumbnail restores it.
        setVisibility(View.GONE);
        if (getPreview() != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getPreview().getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = 0;
            getPreview().setLayoutParams(layoutParams);
            getPreview().setVisibility(View.GONE);
            setSubViewVisiable(View.GONE);
        }
    }

    /**
     * 设置预览view中第一层子布局的首个子view的可见性
     */
    public void setSubViewVisiable(int visiable) {
        // Any other shape of preview is left unchanged.
        if (preview instanceof ViewGroup) {
            ViewGroup topChildLayout = (ViewGroup) preview;
            int childChildCount = topChildLayout.getChildCount();
            if (childChildCount > 0 && topChildLayout.getChildAt(0) instanceof ViewGroup) {
                ViewGroup containerView = (ViewGroup) topChildLayout.getChildAt(0);
                View shortVideoPlayer = containerView.getChildAt(0);
                if (shortVideoPlayer != null) {
                    shortVideoPlayer.setVisibility(visiable);
                }
            }
        }
    }

    public View getPreview()
    {
        return preview;
    }

    public void updatePosition(int x, int y) {
        // Requires an attached window, because layoutParams is dereferenced directly. An
        // IllegalArgumentException from a window that is no longer added is logged and ignored.
        try {
            Log.d(TAG, "[update] x:" + x + " y:" + y);
            layoutParams.x = x;
            layoutParams.y = y;
            layoutParams.gravity = Gravity.NO_GRAVITY;
            windowManager.updateViewLayout(this, layoutParams);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "not attach ");
            e.printStackTrace();
        }
    }


    public void updateSize(int width, int height) {
        WindowManager.LayoutParams params = layoutParams;
        // The new size is stored in width and height first, so later edge calculations use it.
        // This also requires an attached window.
        this.width = width;
        this.height = height;
        layoutParams.width = this.width;
        layoutParams.height = this.height;
        layoutParams.gravity = Gravity.NO_GRAVITY;
        windowManager.updateViewLayout(this, layoutParams);
    }

    private int getShadowWidth() {
        return shadowWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = super.dispatchTouchEvent(event);
        Log.d(TAG, "dispatchTouchEvent: result" + result);
        return result;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent runs first so that the framework's click handling sees every event.
        // In full-screen mode touches are then consumed without moving the window.
        super.onTouchEvent(event);
        int action = event.getAction();
        float viewX = event.getX();
        float viewY = event.getY();
        if (mode == MODE.FULL_SCREEN) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = layoutParams.x;
                startY = layoutParams.y;
                touchStartRawX = event.getRawX();
                touchStartRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // More than half off screen in thumbnail mode starts the slide-off animation. The
                // snap below is skipped while that animation is running.
                if (ratio > 0.5f && mode == MODE.THUMBNAIL) {
                    animateSnap();
                }

                if (animator == null || !animator.isRunning()) {
                    snapToEdge();
                    clampVertical();
                }
                int xMove = Math.abs((int) (event.getRawX() - touchStartRawX));
                int yMove = Math.abs((int) (event.getRawY() - touchStartRawY));
                // For example, moving 8 px right and 5 px down totals 13, which is still a click.
                // Moving 10 px and 5 px totals 15, which is a drag.
                if (xMove + yMove < 15) {
                    canClick = true;
                } else {
                    canClick = false;
                }
                Log.d(TAG, "onTouchEvent canClick: " + canClick + "xMove :" + xMove + " yMove:" + yMove);
                return true;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "onTouchEvent move: " + canClick + "xMove :" + layoutParams.x + " yMove:" + layoutParams.y);
                if (absorbListener != null) {
                    // Every move clears the edge tilt set by the last snap.
                    absorbListener.onAbsorbReset();
                }
                calculateRatio();
                int newX = startX + (int) (event.getRawX() - touchStartRawX);
                int newY = startY + (int) (event.getRawY() - touchStartRawY);
                // Past an edge in thumbnail mode, vertical movement is frozen because newY keeps
                // the current y, and the overflow hook receives the ratio. Inside the edges,
                // onFreeMove runs instead.
                if (mode == MODE.THUMBNAIL) {
                    if (getAbsRight() >= screenWidth + shadowWidth) {
                        newY = layoutParams.y;
                        onRightOverflow(ratio);
                    } else if (getAbsLeft() <= -shadowWidth) {
                        newY = layoutParams.y;
                        onLeftOverflow(ratio);
                    } else {
                        onFreeMove();
                    }
                }

                updatePosition(newX, newY);
                return true;
        }
        return true;
    }


    public void setmAbsorbListenner(AbsorbListener mAbsorbListenner) {
        this.absorbListener = mAbsorbListenner;
    }

    /**
     * 左右贴边逻辑，阴影部分移到屏幕外。
     */
    public void snapToEdge() {
        boolean absorbedLeft = false;
        boolean absorbedRight = false;
        int quiteDistance;
        // Example with screenWidth 1080 and width 450. For x = -100 the left edge is 215, so the
        // window moves by -215 - 15 = -230 to x = -330, leaving its left edge at -15. For x = 100
        // it moves by 230 to x = 330, and its right edge lands at 1095. An x of 0 or below means
        // the centre is in the left half.
        if (layoutParams.x <= 0) {
            int leftDisplayed = (layoutParams.x * -1) + width / 2;
            int leftRest = screenWidth / 2 - leftDisplayed;
            quiteDistance = -leftRest - getShadowWidth();
            absorbedLeft = true;
        } else {
            int rightDisplayed = layoutParams.x + width / 2;
            int rightRest = screenWidth / 2 - rightDisplayed;
            quiteDistance = rightRest + getShadowWidth();
            absorbedRight = true;
        }
        updatePosition(layoutParams.x + quiteDistance, layoutParams.y);
        if (absorbedLeft) {
            if (absorbListener != null) {
                absorbListener.onLeftAbsorb();
            }
        } else if (absorbedRight) {
            if (absorbListener != null) {
                absorbListener.onRightAbsorb();
            }
        }
    }


    /**
     * Moves the window down by the overshoot when its top is above 0, or up when its bottom passes
     * screenHeight. Example: screenHeight 1800, height 600, y = -700 gives top -100, so y becomes
     * -600 and the top sits at 0.
     */
    public void clampVertical() {
        int quiteDistance;
        if (getAbsTop() < 0) {
            quiteDistance = -getAbsTop();
        } else if (getAbsBottom() > screenHeight) {
            quiteDistance = screenHeight - getAbsBottom();
        } else {
            quiteDistance = 0;
        }
        updatePosition(layoutParams.x, layoutParams.y + quiteDistance);
    }

    /**
     * 获取控件在屏幕中的水平中心点。
     */
    public int getAbsCenterX() {
        int absCenterX = (getAbsLeft() + getAbsRight()) / 2;
        return absCenterX;
    }

    /**
     * 获取控件在屏幕中的垂直中心点。
     */
    public int getAbsCenterY() {
        return (getAbsTop() + getAbsBottom()) / 2;
    }

    public int getAbsTop() {
        // With the centre offset y, top = screenHeight / 2 + y - height / 2. For example, 1800 / 2
        // + 0 - 600 / 2 = 600.
        int top = screenHeight / 2 + layoutParams.y - (height / 2);
        Log.d("onTouchEvent", "getAbsTop: " + top);
        return top;
    }

    public int getAbsBottom() {
        // The shadow is excluded, so it may hang past the bottom edge when clamped.
        int bottom = getAbsTop() + height - shadowWidth;
        Log.d("onTouchEvent", "getAbsTop: " + bottom);
        return bottom;
    }

    /**
     * 松手之后执行一遍贴边动画，动画结束回调隐藏事件。
     */
    public void animateSnap() {
        // Clearing the ratio means a release without a new move does not start the animation
        // again.
        ratio = 0;

        final int endValue;
        // Slides x over 300 ms by just enough to clear the screen. With right edge 1230 on a 1080
        // screen, endValue is 450 - 150 = 300, so the left edge ends at 1080. With left edge -200,
        // endValue is -250, so the right edge ends at 0. thumbnailWidth equals width here, because
        // this is only reached in thumbnail mode.
        if (getAbsRight() > screenWidth) {
            endValue = thumbnailWidth - (getAbsRight() - screenWidth);
        } else if (getAbsLeft() < 0) {
            endValue = -(thumbnailWidth - Math.abs(getAbsLeft()));
        } else {
            endValue = 0;

        }
        final int animStartX = layoutParams.x;
        animator = ValueAnimator.ofInt(0, endValue);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int newPos = (int) valueAnimator.getAnimatedValue();
                // Frames after reset has cleared layoutParams are skipped.
                if (layoutParams != null) {
                    int quiteDistanceX = newPos;
                    int newX = animStartX + quiteDistanceX;
                    int newY = layoutParams.y;

                    updatePosition(newX, newY);
                }

            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The subclass hook runs first; LivePopView uses it to report a dismiss. The mode
                // then becomes EMPTY.
                onReleased();
                mode = MODE.EMPTY;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setDuration(300);
        animator.start();
    }

    public void calculateRatio() {
        float left = getAbsLeft();
        float right = getAbsRight();
        // Fraction of the width past an edge, not counting the shadow. With width 450 and left
        // edge -105, (-105 + 15) / 450 gives 0.2; the snapped rest position, 15 px out, gives 0.
        // The right edge is checked second, so it wins if both edges are out.
        ratio = 0;
        if (left < 0) {
            ratio = (left + shadowWidth) / width;
            ratio = Math.abs(ratio);
        }
        if (right > screenWidth) {
            ratio = ((right - screenWidth) - shadowWidth) / width;
            ratio = Math.abs(ratio);
        }
        Log.e(TAG, "calculateRatio:  quiteRatio left:" + left+"  right:"+ right);
        Log.d(TAG, "calculateRatio: quiteRatio:" + ratio);
    }


    /**
     * 获取控件在屏幕中的左边界。
     */
    public int getAbsLeft() {
        // Both branches reduce to screenWidth / 2 + x - width / 2, the left edge of the window.
        // The method returns 0 when the window is not attached.
        if (layoutParams != null) {
            if (layoutParams.x <= 0) {
                int leftDisplayed = (layoutParams.x * -1) + width / 2;
                int leftRest = screenWidth / 2 - leftDisplayed;
                return leftRest;
            } else {
                return screenWidth / 2 + layoutParams.x - width / 2;
            }
        } else {
            return 0;
        }
    }

    public int getAbsRight() {
        // Includes the shadow, because the full width is added.
        return getAbsLeft() + width;
    }

    public void setFloatViewListener(FloatViewListener listener) {
        this.listener = listener;
    }

    //定义一些回调 分别在好几个场景下调用。
    protected void onReleased() {

    }

    /**
     * Called on each thumbnail move past the right edge with the current ratio, and onLeftOverflow
     * likewise for the left edge. Both are empty here.
     */
    protected void onRightOverflow(float ratio) {

    }

    protected void onLeftOverflow(float ratio) {

    }

    /**
     * Called on each thumbnail move that stays inside both edges, so subclasses can hide edge
     * hints.
     */
    protected void onFreeMove() {

    }

    /**
     * Told after every snap which edge was chosen, and on every drag move to undo that edge's
     * decoration.
     */
    interface AbsorbListener {
        void onLeftAbsorb();

        void onRightAbsorb();

        void onAbsorbReset();
    }

}
