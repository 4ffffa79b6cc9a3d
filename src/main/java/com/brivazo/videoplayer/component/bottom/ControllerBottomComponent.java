/*
 * Older variant of the bottom control bar, whose visibility is driven by a StateController that it
 * creates and observes. Taps and player events show the bar and call schedule or hold on the
 * controller. The controller reports a state back through onStateChanged, which sets the bar's
 * visibility and opacity. Terminal player events hide the bar directly.
 */
package com.brivazo.videoplayer.component.bottom;

import com.brivazo.videoplayer.IVideo;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.ResourceIds;
import com.brivazo.videoplayer.VideoComponent;
import com.brivazo.videoplayer.component.base.ContainerComponent;
import com.brivazo.videoplayer.component.controller.StateObserver;

/**
 * 底部控制栏
 *
 * 控制底部栏的显示，显示状态由控制器回调
 */
@Deprecated
@PlayerFeatures(
        tags = {
                "GestureSubView_click",
                "GestureSubView_slideStart",
                "GestureSubView_slideEnd",
                "ClickComponent_click",
                "action_gesture_click"
        }
)
public class ControllerBottomComponent extends ContainerComponent implements StateObserver {

    // Created in the constructor with this component registered as its observer, so it exists
    // before initComponents inflates the view.
    private com.brivazo.videoplayer.component.controller.StateController controller;

    public ControllerBottomComponent(VideoComponent... components) {
        addComponents(components);

        controller = new com.brivazo.videoplayer.component.controller.StateController();
        controller.registerObserver(this);
    }

    @Override
    protected void initComponents() {
        inflateView(ResourceIds.Layout2.subview_bottom_layout);
    }

    @Override
    protected void onAction(String name, Object... params) {
        super.onAction(name, params);

        // 点击屏幕或GestureSubView_slideEnd动效结束时显示底部控制栏
        if ("GestureSubView_click".equals(name)
                || "GestureSubView_slideEnd".equals(name)
                || "ClickComponent_click".equals(name)
                || "action_gesture_click".equals(name)) {
            // Each tap shows the bar and asks the controller to schedule; unlike ComponentGroup, a
            // tap never hides the bar here.
            showBottom();
        }
        // 滑屏开始时保持底部控制栏
        else if ("GestureSubView_slideStart".equals(name)) {
            // A slide keeps the bar shown and puts the controller on hold instead of scheduling.
            holdBottom();
        }

    }

    @Override
    protected void handleEvent(IVideo.Event event, Object... args) {
        // Guards against events that arrive before initComponents has inflated the layout.
        if (view == null) {
            return;
        }

        switch (event) {
            case onPrepareStart:
                showBottom();
                break;
            case onBufferStart:
            case onBufferEnd:
                break;

            // Pause holds the controller, while prepare, resume and seek start schedule it.
            case onPause:
                holdBottom();
                break;

            case onResume:
                showBottom();
                break;

            case onSeekStart:
                showBottom();
                break;

            case onSeekComplete:
                break;
            case onPauseSeekComplete:
                break;

            // These events hide the bar directly. They do not tell the controller, and they do not
            // send the BottomLayoutComponent_gone action that the VOLUME state sends.
            case onInit:
            case onError:
            case onDestroy:
            case onComplete:
                // hide on completed
                hideView();
                break;
        }

    }

    private void showBottom() {
        showView();
        controller.schedule();
    }

    private void holdBottom() {
        showView();
        controller.hold();
    }

    // Every show sends BottomLayoutComponent_visible, including those from the NORMAL and BLUR
    // states, so listeners may receive it repeatedly while the bar is already visible.
    @Override
    protected void showView() {
        super.showView();
        // callback
        dispatchAction("BottomLayoutComponent_visible");
    }

    @Override
    public void onStateChanged(StateObserver.State state) {
        switch (state) {
            // NORMAL shows the bar at full opacity, BLUR shows it at half opacity (0.5), and
            // VOLUME hides it and reports it gone.
            case NORMAL:
                showView();
                view.setAlpha(1.0f);
                break;
            case BLUR:
                showView();
                view.setAlpha(0.5f);
                break;
            case VOLUME:
                hideView();
                // callback
                dispatchAction("BottomLayoutComponent_gone");
                break;
        }
    }
}
