/*
 * Shows the video's cover image while the video is not playing, loading it from a web URL or a
 * local path each time the video data changes. Playback events set its visibility, and on pause
 * the result depends on whether a floating-window preview exists. Screen-mode actions switch the
 * image between fit-center in full screen and center-crop in normal screen. Touches are consumed
 * and turned into a play call only when no preview is shown or the floating window is a video.
 */
package com.brivazo.videoplayer.component;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixronex.image.PictSelStra.ImageCalculateUtils;
import com.ixronex.image.WebImageView;
import com.ixronex.utils.AppGlobals;
import com.brivazo.floatwindow.FloatWindowType;
import com.brivazo.floatwindow.view.FloatWindowManager;
import com.brivazo.videoplayer.IVideo.Event;
import com.brivazo.videoplayer.IVideo.VideoData;
import com.brivazo.videoplayer.PlayerFeatures;
import com.brivazo.videoplayer.ResourceIds.Id;
import com.brivazo.videoplayer.ResourceIds.Layout2;
import com.brivazo.videoplayer.VideoContext;
import com.brivazo.videoplayer.component.base.BaseComponent2;

@PlayerFeatures(tags = {
        "MGVideoView_videoDataChange",
        "MGVideoView_enableAllComponent",
        "FullScreenComponent_switchFullScreen",
        "FullScreenComponent_switchNormalScreen"})
public class CoverComponent extends BaseComponent2 {
    protected WebImageView coverView;
    // Only set in its initializer, so every cover load is posted to the main handler instead of
    // running on the calling thread.
    private boolean postOnUi = true;

    @Override
    public void attach(VideoContext playerContext) {
        super.attach(playerContext);
        inflateView(Layout2.subview_cover);
        initViews();
        bindTouch();
    }


    private void bindTouch() {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Consuming the down event in this case is what lets the matching up event
                        // reach this listener; returning false lets the whole touch pass on.
                        if (!FloatWindowManager.getInstance().hasPreview() ||
                                FloatWindowManager.getInstance().getCurrentType() == FloatWindowType.video) {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!FloatWindowManager.getInstance().hasPreview() ||
                                FloatWindowManager.getInstance().getCurrentType() == FloatWindowType.video) {
                            // Under the same condition as the down event, lifting the finger
                            // starts playback; while a non-video preview is showing, the tap is
                            // left unhandled.
                            video.play();
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    protected void onAction(String action, Object... args) {
        super.onAction(action, args);
        if ("MGVideoView_videoDataChange".equals(action)) {
            VideoData videoData = video.getVideoData();
            if (videoData != null) {
                final String coverUrl = videoData.coverUrl;
                if (!TextUtils.isEmpty(coverUrl)) {
                    // The load runs as a later message on the main thread, so coverUrl is captured
                    // as a final local for the Runnable.
                    if (postOnUi) {
                        AppGlobals.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                loadCover(coverUrl);
                            }
                        });
                    } else {
                        loadCover(coverUrl);
                    }
                }
            }
        } else if ("FullScreenComponent_switchFullScreen".equals(action)) {
            coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else if ("FullScreenComponent_switchNormalScreen".equals(action)) {
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    private void loadCover(String coverUrl) {
        try {
            // Any string starting with http, https included, is treated as remote and resized for
            // the view; anything else is passed on as a local image path.
            if (coverUrl.startsWith("http")) {
                coverView.setImageUrl(buildImageUrl(coverUrl));
            } else {
                coverView.setImagePath(coverUrl);
            }
            // The cover becomes visible only if setting the source threw nothing; a failed load is
            // printed and leaves visibility as it was.
            showView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildImageUrl(String originalUrl) {
        int w = coverView.getWidth();
        int h = coverView.getHeight();
        // Before layout the view measures 0 by 0 and the URL is returned unchanged; once it is
        // laid out, for example at 1080 by 608, the URL is recalculated for those bounds with the
        // Adapt code type.
        if (w > 0 && h > 0) {
            return ImageCalculateUtils.calculateWithBounds(context, originalUrl, w, h, ImageCalculateUtils.ImageCodeType.Adapt).getUrl();
        }
        return originalUrl;
    }

    @Override
    protected void handleEvent(Event event, Object... args) {
        if (view == null) {
            return;
        }
        switch (event) {
            case onInit:
                showView();
                break;
            case onPause:
                if (!FloatWindowManager.getInstance().hasPreview()) {
                    hideView();
                } else {
                    showView();
                }
                break;
            case onResume:
                hideView();
                break;
            case onPrepareComplete:
                hideView();
                break;
            case onError:
                hideView();
                break;
            case onDestroy:
                showView();
                break;
            case onComplete:
                showView();
                break;
        }
    }

    private void initViews() {
        coverView = (WebImageView) view.findViewById(Id.cover);
    }
}
