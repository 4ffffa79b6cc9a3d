/*
 * The draggable live window. It adds the edge hint to PopView's behaviour: while the thumbnail is
 * past the right edge the hint sits to its left, past the left edge to its right, and it is hidden
 * again on free movement. When the off-screen animation ends it reports a dismiss to its listener.
 * Its reset also clears the hosted state view and hides the hint.
 */
package com.brivazo.floatwindow.view;

import android.app.Application;
import android.util.Log;
import android.view.ViewGroup;

public class LivePopView extends PopView {
    private static String TAG = "com.brivazo.floatwindow.view.d";
    private static Application hostApplication;
    public ViewGroup hostView;
    private int displayMode = 0;
    public QuiteHintView hintView;

    public LivePopView(Application context) {
        super(context);
        // Written to a static field, so the application of the most recently constructed instance
        // is kept.
        this.hostApplication = context;
    }

    /**
     * 设置拖出边缘时显示的提示view。
     * @param hintView
     */
    public void setLivePopHintView(QuiteHintView hintView) {
        this.hintView = hintView;
    }

    @Override
    protected void onReleased() {
        // Runs at the end of the off-screen animation. A thumbnail released more than half off
        // screen therefore ends as a dismiss through the listener.
        super.onReleased();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    protected void onFreeMove() {
        super.onFreeMove();
        hintView.hide();

    }

    @Override
    protected void onRightOverflow(float ratio) {
        super.onRightOverflow(ratio);
        hintView.moveLeft(ratio);
    }

    @Override
    protected void onLeftOverflow(float ratio) {
        super.onLeftOverflow(ratio);
        hintView.moveRight(ratio);
    }

    /**
     * 窗口位置判定，分为1~6六个区域：
     * 左半屏从上到下为1~3，右半屏从上到下为4~6。
     *
     * @return
     */
    public int getWindowLocation() {
        // Worked example: with screenHeight 1800 and screenWidth 1080, the lines are 600, 1200 and
        // 540. A centre at (800, 700) falls in the middle band of the right half, giving 2 + 3 =
        // 5. A centre exactly on a horizontal line counts as middle, and one exactly on the
        // vertical line counts as left.
        int centX = getAbsCenterX();
        int centY = getAbsCenterY();
        int topLine = screenHeight / 3;
        int bottomLine = screenHeight / 3 * 2;
        int middleLine = screenWidth / 2;
        int areaIndex = 0;

        if (centY < topLine) {
            areaIndex = 1;
        } else if (centY >= topLine && centY <= bottomLine) {
            areaIndex = 2;
        } else {
            areaIndex = 3;
        }

        if (centX > middleLine) {
            areaIndex += 3;
        }

        Log.d(TAG, "getWindowLocationArea: " + areaIndex);
        return areaIndex;
    }

    @Override
    public void reset() {

        super.reset();
        mode = MODE.EMPTY;
        clearView();
        if (hintView != null) {
            hintView.hide();
        }
    }

    /**
     * 清除控件.
     */
    public void clearView() {
        // Acts only while a hosted view is set. It empties the state layout and hides it.
        if (hostView != null) {
            displayMode = 0;
            stateLayout.removeAllViews();
            stateLayout.setVisibility(GONE);
            hostView = null;
        }
    }

}
