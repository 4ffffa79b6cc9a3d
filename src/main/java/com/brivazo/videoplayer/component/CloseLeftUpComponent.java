/*
 * Uses the top-left close layout but behaves like the plain close button. A press dispatches
 * CloseSubView_close for a parent component to act on. The button is shown in full screen and
 * hidden in normal screen. Playback events are ignored.
 */
package com.brivazo.videoplayer.component;

import android.view.View;
import android.widget.ImageView;

import com.brivazo.videoplayer.IVideo.Event;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.ResourceIds.Id;
import com.brivazo.videoplayer.ResourceIds.Layout2;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.base.BaseComponent2;

/**
 * 左上角的关闭按钮
 */
@PlayerFeatures(tags = {
        "BottomLayoutComponent_visible",
        "BottomLayoutComponent_gone",
        "FullScreenComponent_switchFullScreen",
        "FullScreenComponent_switchNormalScreen",
        "MGVideoView_videoDataChange",
        "MGVideoView_enableAllComponent"})
public class CloseLeftUpComponent extends BaseComponent2 {
    private ImageView closeButton;

    @Override
    public void attach(VideoContext videoContext) {
        super.attach(videoContext);
        inflateView(Layout2.subview_close_with_leftup);
        // The button lookup has to come first, because bindCloseClick dereferences closeButton and
        // would throw a null pointer exception if it ran earlier.
        initViews();
        bindCloseClick();
    }

    private void bindCloseClick() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上层组件回调关闭点击的逻辑
                dispatchAction("CloseSubView_close");
            }
        });
    }

    @Override
    protected void onAction(String action, Object... args) {
        super.onAction(action, args);
        // Only the two screen-mode actions change visibility; the other tagged actions reach just
        // the base handler through super.onAction.
        switch (action) {
            case "FullScreenComponent_switchFullScreen":
                showView();
                break;
            case "FullScreenComponent_switchNormalScreen":
                hideView();
                break;
        }
    }

    @Override
    protected void handleEvent(Event event, Object... args) {
    }

    private void initViews() {
        closeButton = (ImageView) view.findViewById(Id.close);
    }

}
